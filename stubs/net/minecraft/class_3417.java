// Stand-in for the game server (not served): the sounds the mod plays, named by their field.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_14879 = new class_3414("field_14879");
    public static final class_3414 field_14627 = new class_3414("field_14627");
}
