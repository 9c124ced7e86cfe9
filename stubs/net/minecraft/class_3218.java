// Stand-in for the game server (not served): a world of blocks: flat ground up to a set height with air above, blocks
// that can be set, a border, and chunks that count as loaded only once something loads them.
// Sounds are printed.
package net.minecraft;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_1936 {
    private final MinecraftServer server;
    private final class_5321<class_1937> key;
    private final class_2874 type;
    private final int topY, groundY;
    private final class_2784 border = new class_2784();
    private final Map<class_2338, class_2248> blocks = new ConcurrentHashMap<>();
    private final Set<String> loadedChunks = new HashSet<>();

    /** Ground fills minY up to groundY - 1; the world ends below topY. */
    public class_3218(MinecraftServer server, String id, int minY, int topY, int groundY) {
        this.server = server;
        this.key = class_5321.method_29179(class_7924.field_41223, class_2960.method_12829(id));
        this.type = new class_2874(minY);
        this.topY = topY;
        this.groundY = groundY;
    }

    public class_2680 method_8320(class_2338 pos) {
        return new class_2680(block(pos));
    }

    public class_3610 method_8316(class_2338 pos) {
        return new class_3610(!block(pos).fluid);
    }

    private class_2248 block(class_2338 pos) {
        class_2248 set = blocks.get(pos);
        if (set != null) return set;
        return pos.y() >= type.comp_651() && pos.y() < groundY ? class_2246.GROUND : class_2246.AIR;
    }

    /** Host: places a block. */
    public void setBlock(class_2338 pos, class_2248 block) {
        blocks.put(pos, block);
    }

    public void method_43128(class_3222 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        server.out.printf(Locale.ROOT, "~ sound %s at %s (%.2f, %.2f, %.2f)%n", sound.name, key.method_29177(), x, y, z);
    }

    public class_5321<class_1937> method_27983() {
        return key;
    }

    public class_2784 method_8621() {
        return border;
    }

    public class_2874 method_8597() {
        return type;
    }

    public void method_8497(int chunkX, int chunkZ) {
        loadedChunks.add(chunkX + "," + chunkZ);
    }

    public boolean method_8393(int chunkX, int chunkZ) {
        return loadedChunks.contains(chunkX + "," + chunkZ);
    }

    /** One above the top solid block of the column, or the minimum y when it has none. */
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        for (int y = topY - 1; y >= type.comp_651(); y--) {
            if (block(new class_2338(x, y, z)).solid) return y + 1;
        }
        return type.comp_651();
    }
}
