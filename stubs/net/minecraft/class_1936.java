// Stand-in for the game server (not served): read access to a world's blocks and fluids.
package net.minecraft;

public interface class_1936 {
    class_2680 method_8320(class_2338 pos);

    class_3610 method_8316(class_2338 pos);
}
