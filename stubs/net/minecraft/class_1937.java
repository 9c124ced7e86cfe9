// Stand-in for the game server (not served): a world.
package net.minecraft;

public abstract class class_1937 {
}
