// Stand-in for the game server (not served): the state of the block at a position.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) {
        this.block = block;
    }

    public boolean method_26215() {
        return block == class_2246.AIR;
    }

    public class_265 method_26220(class_1936 world, class_2338 pos) {
        return new class_265(!block.solid);
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }
}
