// Stand-in for the game server (not served): an entity.
package net.minecraft;

public abstract class class_1297 {
}
