// Stand-in for the game server (not served): sound categories.
package net.minecraft;

public enum class_3419 {
    field_15248
}
