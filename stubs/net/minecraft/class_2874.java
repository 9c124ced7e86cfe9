// Stand-in for the game server (not served): a dimension type, of which only the minimum y is read.
package net.minecraft;

public record class_2874(int comp_651) {
}
