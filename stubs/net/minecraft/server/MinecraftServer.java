// Stand-in for the game server (not served): the server with its two worlds, the
// overworld and the nether, its online players and its save folder under the run folder.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5218;
import net.minecraft.class_5321;

public class MinecraftServer {
    /** Where the server's console output goes. */
    public final PrintStream out;
    private final Path saveDir;
    private final class_3324 players = new class_3324();
    private final Map<String, class_3218> worlds = new LinkedHashMap<>();

    public MinecraftServer(Path runDir, PrintStream out) {
        this.out = out;
        this.saveDir = runDir.resolve("world");
        for (class_3218 world : new class_3218[] {
                new class_3218(this, "minecraft:overworld", -64, 320, 64),
                new class_3218(this, "minecraft:the_nether", 0, 256, 32)}) {
            worlds.put(world.method_27983().method_29177().toString(), world);
        }
    }

    public class_3324 method_3760() {
        return players;
    }

    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key.method_29177().toString());
    }

    public Path method_27050(class_5218 path) {
        return saveDir.resolve(path.path).normalize();
    }

    /** Host: every world, for the console's border command. */
    public Collection<class_3218> getWorlds() {
        return worlds.values();
    }
}
