// Stand-in for the dedicated server's start (the host program, not served). It loads the mods on
// the class path through the loader stand-in, starts a server in the run folder, fires server
// start and command registration, then reads console lines:
//   join NAME [X Y Z [WORLD]] | leave NAME | op NAME | move NAME X Y Z | border SIZE
//   NAME /COMMAND ... | console /COMMAND ... | tab NAME /PARTIAL | wait SECONDS
//   lp NAME permission set NODE [true|false] | lp NAME meta set KEY VALUE   (with --luckperms)
// A player's UUID is derived from its name, so its data survives a restart.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPermsStandIn;
import net.minecraft.class_2168;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public class Main {
    public final MinecraftServer server;
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final LuckPermsStandIn luckPerms;
    private final PrintStream out;

    public static void main(String[] args) throws Exception {
        Main main = new Main(Path.of("run"), List.of(args).contains("--luckperms"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) main.handle(line);
        System.out.println("Server stopped");
    }

    public Main(Path runDir, boolean withLuckPerms, PrintStream out) throws Exception {
        this.out = out;
        luckPerms = withLuckPerms ? LuckPermsStandIn.install() : null;
        // Fabric's events cannot drop listeners; this host clears them so that a second start in
        // the same JVM does not keep the listeners of the first start's mods.
        ServerLifecycleEvents.SERVER_STARTING.clear();
        ServerTickEvents.END_SERVER_TICK.clear();
        CommandRegistrationCallback.EVENT.clear();
        FabricLoader.getInstance().load(runDir, withLuckPerms ? Set.of("luckperms") : Set.of());
        server = new MinecraftServer(runDir, out);
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        // Fabric hands listeners a real registry access and environment; here both are null.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        out.println("Server started in " + runDir + (withLuckPerms ? " with LuckPerms" : ""));
    }

    /** Runs one console line; what goes wrong is printed. */
    public void handle(String line) {
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> join(words);
                case "leave" -> server.method_3760().remove(player(words[1]));
                // Always level 4 here; the game's op gives the op-permission-level from
                // server.properties, which is 4 by default.
                case "op" -> player(words[1]).setPermissionLevel(4);
                case "move" -> player(words[1]).setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "border" -> server.getWorlds().forEach(world -> world.method_8621().setSize(Double.parseDouble(words[1])));
                case "wait" -> {
                    // Ticks run only while a wait line runs, one per 50 ms sleep, so 1.5 seconds
                    // gives 30 ticks; the game ticks all the time at 20 per second.
                    for (long tick = Math.round(Double.parseDouble(words[1]) * 20); tick > 0; tick--) {
                        Thread.sleep(50);
                        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
                    }
                }
                case "tab" -> out.println("completions: " + String.join(" ", dispatcher.complete(command(line, 2), source(words[1]))));
                case "lp" -> luckPerms(words);
                default -> out.println("(" + line.trim() + " returned " + dispatcher.execute(command(line, 1), source(words[0])) + ")");
            }
        } catch (Exception e) {
            out.println("error: " + e.getMessage());
        }
    }

    /** The slash command after the first words of the line, without its slash. */
    private static String command(String line, int words) {
        String[] parts = line.stripLeading().split(" +", words + 1);
        if (parts.length <= words || !parts[words].startsWith("/")) throw new IllegalArgumentException("expected a /command in: " + line);
        return parts[words].substring(1);
    }

    private void join(String[] words) {
        class_3218 world = words.length > 5 ? world(words[5]) : world("minecraft:overworld");
        boolean at = words.length > 4;
        double x = at ? Double.parseDouble(words[2]) : 0.5, z = at ? Double.parseDouble(words[4]) : 0.5;
        double y = at ? Double.parseDouble(words[3]) : world.method_8624(class_2902.class_2903.field_13203, 0, 0);
        class_3222 player = new class_3222(server, uuidOf(words[1]), words[1], world, x, y, z);
        server.method_3760().add(player);
        out.println(words[1] + " joined at " + player.where());
    }

    private class_3218 world(String name) {
        class_2960 id = class_2960.method_12829(name);
        class_3218 world = id == null ? null : server.method_3847(class_5321.method_29179(class_7924.field_41223, id));
        if (world == null) throw new IllegalArgumentException("no world " + name);
        return world;
    }

    private class_3222 player(String name) {
        class_3222 player = server.method_3760().getPlayer(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private class_2168 source(String name) {
        if (name.equals("console")) return new class_2168(server, null, world("minecraft:overworld"));
        class_3222 player = player(name);
        return new class_2168(server, player, player.method_51469());
    }

    private void luckPerms(String[] words) {
        if (luckPerms == null) throw new IllegalStateException("LuckPerms is not installed (start with --luckperms)");
        if (words.length >= 5 && words[2].equals("permission") && words[3].equals("set")) {
            luckPerms.setPermission(uuidOf(words[1]), words[4], words.length < 6 || Boolean.parseBoolean(words[5]));
        } else if (words.length >= 6 && words[2].equals("meta") && words[3].equals("set")) {
            luckPerms.setMeta(uuidOf(words[1]), words[4], words[5]);
        } else {
            throw new IllegalArgumentException("usage: lp NAME permission set NODE [true|false] | lp NAME meta set KEY VALUE");
        }
        out.println("LuckPerms: " + String.join(" ", words).substring(3));
    }

    /** The offline-mode UUID of a name. */
    public static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
