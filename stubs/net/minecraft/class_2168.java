// Stand-in for the game server (not served): who runs a command: a player, or the console when there is none.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final class_3218 world;

    public class_2168(MinecraftServer server, class_3222 player, class_3218 world) {
        this.server = server;
        this.player = player;
        this.world = world;
    }

    public class_1297 method_9228() {
        return player;
    }

    /** The console has the highest level, 4. */
    public boolean method_9259(int level) {
        return player != null ? player.method_64475(level) : level <= 4;
    }

    public class_3222 method_44023() {
        return player;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3218 method_9225() {
        return world;
    }
}
