// Stand-in for the game server (not served): a sound.
package net.minecraft;

public class class_3414 {
    final String name;

    public class_3414(String name) {
        this.name = name;
    }
}
