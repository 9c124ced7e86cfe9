// Stand-in for the game server (not served): heightmaps; the one type here answers one above the top solid block.
package net.minecraft;

public class class_2902 {
    public enum class_2903 {
        field_13203
    }
}
