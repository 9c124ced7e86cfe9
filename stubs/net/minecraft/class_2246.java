// Stand-in for the game server (not served): the blocks of the stand-in worlds: air, the ground, water and the six blocks that the
// random teleport refuses to land on (solid here, so that only that refusal keeps a player off them).
package net.minecraft;

public final class class_2246 {
    public static final class_2248 AIR = new class_2248(false, false);
    public static final class_2248 GROUND = new class_2248(true, false);
    public static final class_2248 WATER = new class_2248(false, true);
    public static final class_2248 field_10029 = new class_2248(true, false);
    public static final class_2248 field_10092 = new class_2248(true, false);
    public static final class_2248 field_17350 = new class_2248(true, false);
    public static final class_2248 field_10036 = new class_2248(true, false);
    public static final class_2248 field_23860 = new class_2248(true, false);
    public static final class_2248 field_16999 = new class_2248(true, false);
}
