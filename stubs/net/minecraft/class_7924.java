// Stand-in for the game server (not served): registry keys; the one here is that of the worlds.
package net.minecraft;

public final class class_7924 {
    public static final class_5321<?> field_41223 = class_5321.method_29179(null, class_2960.method_12829("dimension"));
}
