/*
 * Registers /home with its /suhome alias, /sethome, /delhome and /homes, all keyed by the player's
 * UUID in PlayerDataManager. /sethome stores lower-cased names and applies the permission-based
 * home limit only when the name is new. /home either lists homes or schedules a warmup teleport
 * that the ServerUtils tick carries out, or teleports at once when the warmup is zero. Names are
 * single words, and /home, /suhome and /delhome tab-complete from the player's stored names.
 */
package com.pridavio.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.pridavio.ServerUtils;
import com.pridavio.data.PlayerDataManager;
import com.pridavio.perm.PermissionUtil;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public class HomeCommand {
    /**
     * /home and /suhome are built as identical trees, so a change to one belongs in both. /delhome
     * has no bare form and always needs a name, while bare /sethome saves under the name home.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("home")
            .requires(source -> PermissionUtil.has(source, "serverutils.command.home", true))
            .executes(ctx -> executeHome(ctx, null))
            .then(class_2170.method_9244("name", StringArgumentType.word())
                .suggests(HomeCommand::suggestHomes)
                .executes(ctx -> executeHome(ctx, StringArgumentType.getString(ctx, "name")))));

        // suhome alias
        dispatcher.register(class_2170.method_9247("suhome")
            .requires(source -> PermissionUtil.has(source, "serverutils.command.home", true))
            .executes(ctx -> executeHome(ctx, null))
            .then(class_2170.method_9244("name", StringArgumentType.word())
                .suggests(HomeCommand::suggestHomes)
                .executes(ctx -> executeHome(ctx, StringArgumentType.getString(ctx, "name")))));

        // sethome with optional name
        dispatcher.register(class_2170.method_9247("sethome")
            .requires(source -> PermissionUtil.has(source, "serverutils.command.sethome", true))
            .executes(ctx -> executeSetHome(ctx, "home"))
            .then(class_2170.method_9244("name", StringArgumentType.word())
                .executes(ctx -> executeSetHome(ctx, StringArgumentType.getString(ctx, "name")))));

        // delhome <name>
        dispatcher.register(class_2170.method_9247("delhome")
            .requires(source -> PermissionUtil.has(source, "serverutils.command.delhome", true))
            .then(class_2170.method_9244("name", StringArgumentType.word())
                .suggests(HomeCommand::suggestHomes)
                .executes(ctx -> executeDelHome(ctx, StringArgumentType.getString(ctx, "name")))));

        // homes -> list homes
        dispatcher.register(class_2170.method_9247("homes")
                .requires(source -> PermissionUtil.has(source, "serverutils.command.homes", true))
                .executes(HomeCommand::executeHomes));
    }

    /**
     * Any exception is swallowed and the builder is still returned, so completion never fails; a
     * non-player source gets an empty list.
     */
    private static CompletableFuture<Suggestions> suggestHomes(CommandContext<class_2168> ctx, SuggestionsBuilder builder) {
        try {
            class_3222 player = ctx.getSource().method_44023();
            if (player != null) {
                PlayerDataManager manager = ServerUtils.getPlayerDataManager();
                Set<String> names = manager.getHomeNames(player.method_5667());
                for (String n : names) {
                    builder.suggest(n);
                }
            }
        } catch (Exception ignored) {}
        return builder.buildFuture();
    }

    private static int executeSetHome(CommandContext<class_2168> ctx, String name) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        PlayerDataManager manager = ServerUtils.getPlayerDataManager();
        // Names are stored lower-cased with Locale.ROOT, so "Base" and "base" save to the same
        // home regardless of the server locale.
        String key = name.toLowerCase(Locale.ROOT);
        // Overwriting an existing name skips the limit: with a limit of 3 and 3 homes, /sethome
        // base on an existing base succeeds, while a fourth new name is refused.
        boolean replacing = manager.getHome(player.method_5667(), key) != null;
        if (!replacing) {
            int current = manager.getHomesCount(player.method_5667());
            int limit = PermissionUtil.getMaxHomes(player);
            if (current >= limit) {
                // A limit of Integer.MAX_VALUE is printed as "unlimited" rather than as the
                // number.
                player.method_64398(class_2561.method_43470("§cYou have reached your homes limit (" + (limit == Integer.MAX_VALUE ? "unlimited" : limit) + ")."));
                return 0;
            }
        }
        // The dimension is stored as its identifier string, which /home parses back later.
        manager.setHome(player.method_5667(), key, player.method_73189(), player.method_51469().method_27983().method_29177().toString());
        player.method_64398(class_2561.method_43470((replacing ? "§eHome updated: " : "§aHome set: ") + key));
        return 1;
    }

    private static int executeHome(CommandContext<class_2168> ctx, String name) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        PlayerDataManager manager = ServerUtils.getPlayerDataManager();

        // A bare /home or /suhome passes a null name and lists each home with its dimension,
        // showing "?" when a lookup returns nothing.
        if (name == null) {
            // list homes
            Set<String> names = manager.getHomeNames(player.method_5667());
            if (names.isEmpty()) {
                player.method_64398(class_2561.method_43470("§eYou have no homes. Use §a/sethome [name]"));
            } else {
                player.method_64398(class_2561.method_43470("§aYour homes:"));
                for (String n : names) {
                    PlayerDataManager.HomeLocation h = manager.getHome(player.method_5667(), n);
                    String dim = h != null ? h.dimension : "?";
                    player.method_64398(class_2561.method_43470(" - §f" + n + " §7(" + dim + ")"));
                }
                player.method_64398(class_2561.method_43470("§7Use §a/home <name>§7 or press TAB to autocomplete."));
            }
            return 1;
        }

        PlayerDataManager.HomeLocation home = manager.getHome(player.method_5667(), name);
        if (home == null) {
            player.method_64398(class_2561.method_43470("§cHome '" + name + "' not found!"));
            return 0;
        }

        // Warm-up and move-cancel
        int warmup = Math.max(0, ServerUtils.getConfig().get().homeWarmupSeconds);
        // Save current as last location before scheduling/teleporting
        manager.setLastLocation(player.method_5667(), player.method_73189(), player.method_51469().method_27983().method_29177().toString());
        // The multiplication is done in long: a warmup of 3 gives a due time of now + 3000 ms.
        long due = System.currentTimeMillis() + warmup * 1000L;
        // Any configured distance of 0 or below becomes 0.1, a squared threshold of 0.01 in the
        // tick's movement check.
        double cancelRadius = Math.max(0.1, ServerUtils.getConfig().get().homeCancelMoveDistance);
        // The last location was saved above whatever happens next, so /back points here even if
        // the warmup is cancelled or the world lookup fails. The home is the exact position saved
        // by /sethome, as in the immediate path below, so both routes aim at the same spot.
        manager.scheduleHomeTp(player.method_5667(), home.dimension, home.x, home.y, home.z, due, player.method_23317(), player.method_23318(), player.method_23321(), cancelRadius);
        // With no warmup the teleport is carried out right here in the command instead, and the
        // scheduled entry is dropped, so the tick does not take the jump for a move.
        if (warmup > 0) {
            player.method_64398(class_2561.method_43470("§eTeleporting to §a" + name + " §ein " + warmup + "s. Don't move!"));
        } else {
            // Immediate teleport path for 0 warmup: execute now
            manager.clearPendingHome(player.method_5667());
            // Returning 0 here leaves the pending entry already cleared and the last location
            // already saved.
            class_2960 id = class_2960.method_12829(home.dimension);
            if (id == null) {
                player.method_64398(class_2561.method_43470("§cInvalid dimension for home."));
                return 0;
            }
            class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, id);
            class_3218 world = ctx.getSource().method_9211().method_3847(key);
            if (world == null) {
                player.method_64398(class_2561.method_43470("§cWorld not found for home."));
                return 0;
            }
            // Same teleport as the tick path, with the home's coordinates used exactly as stored.
            player.method_48105(world, home.x, home.y, home.z, Collections.emptySet(), player.method_36454(), player.method_36455(), false);
            player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14879, class_3419.field_15248, 1.0f, 1.0f);
            player.method_64398(class_2561.method_43470("§aTeleported to home '" + name + "'."));
        }
        return 1;
    }

    private static int executeDelHome(CommandContext<class_2168> ctx, String name) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        PlayerDataManager manager = ServerUtils.getPlayerDataManager();
        // Existence is checked first, so a missing name reports "not found" instead of calling
        // deleteHome.
        if (manager.getHome(player.method_5667(), name) == null) {
            player.method_64398(class_2561.method_43470("§cHome '" + name + "' not found!"));
            return 0;
        }
        manager.deleteHome(player.method_5667(), name);
        player.method_64398(class_2561.method_43470("§aHome '" + name + "' deleted."));
        return 1;
    }

    /**
     * Same listing as bare /home, with the count and the permission limit added in the header.
     */
    private static int executeHomes(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        if (player == null) return 0;
        PlayerDataManager manager = ServerUtils.getPlayerDataManager();
        Set<String> homes = manager.getHomeNames(player.method_5667());
        int limit = PermissionUtil.getMaxHomes(player);
        if (homes.isEmpty()) {
            player.method_64398(class_2561.method_43470("§eYou have no homes. Limit: §f" + (limit == Integer.MAX_VALUE ? "unlimited" : limit)));
        } else {
            // With 2 homes and a limit of 5 the header reads "(2/5)"; an unlimited limit is shown
            // as ∞ here, but as "unlimited" in the empty case above.
            player.method_64398(class_2561.method_43470("§aYour homes (" + homes.size() + "/" + (limit == Integer.MAX_VALUE ? "∞" : limit) + "):"));
            for (String n : homes) {
                PlayerDataManager.HomeLocation h = manager.getHome(player.method_5667(), n);
                String dim = h != null ? h.dimension : "?";
                player.method_64398(class_2561.method_43470(" - §f" + n + " §7(" + dim + ")"));
            }
        }
        return 1;
    }

}
