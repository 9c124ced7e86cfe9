// Stand-in for the game server (not served): a block kind; solid ones have collision, fluid ones hold a fluid.
package net.minecraft;

public class class_2248 {
    final boolean solid, fluid;

    public class_2248(boolean solid, boolean fluid) {
        this.solid = solid;
        this.fluid = fluid;
    }
}
