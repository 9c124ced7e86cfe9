/*
 * Loads the mod's configuration, creates the per-server player data store when a server starts,
 * registers the home, tpa, rtp and back commands, and runs two per-tick schedulers. Commands leave
 * pending random-teleport and home-warmup entries in the PlayerDataManager, and the schedulers
 * finish or cancel them once their due time in wall-clock milliseconds has passed. Commands and
 * ticks reach shared state only through the two static accessors. The data manager is null until
 * SERVER_STARTING fires, so both tick handlers check for null before doing any work.
 */
package com.pridavio;

import com.pridavio.commands.BackCommand;
import com.pridavio.commands.HomeCommand;
import com.pridavio.commands.RtpCommand;
import com.pridavio.commands.TpaCommand;
import com.pridavio.config.ConfigManager;
import com.pridavio.data.PlayerDataManager;

import java.util.Collections;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

public class ServerUtils implements ModInitializer {
    public static final String MOD_ID = "serverutils";
    /**
     * Set only by the SERVER_STARTING callback, so it is null during onInitialize and until that
     * event runs.
     */
    private static PlayerDataManager playerDataManager;
    /**
     * Created and loaded once in onInitialize, before any listener is registered.
     */
    private static ConfigManager configManager;

    @Override
    public void onInitialize() {
        // Initialize config first
        configManager = new ConfigManager();
        // Loaded before the tick handlers and commands are registered, because the home scheduler
        // reads it on every tick and /home reads its warmup and cancel distance.
        configManager.load();

        // Each server start builds a fresh manager bound to that server and replaces any earlier
        // one.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> playerDataManager = new PlayerDataManager(server));

        // Commands
        CommandRegistrationCallback.EVENT.register((dispatcher, buildContext, environment) -> {
            HomeCommand.register(dispatcher);
            TpaCommand.register(dispatcher);
            RtpCommand.register(dispatcher);
            BackCommand.register(dispatcher);
        });

        // RTP scheduler tick
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Ticks can fire before the manager exists, so this handler does nothing until it is
            // set.
            PlayerDataManager mgr = getPlayerDataManager();
            if (mgr == null) return;
            long now = System.currentTimeMillis();
            // The loop clears entries as it goes, so it walks the key snapshot from the manager
            // rather than the live entries, and re-fetches each entry so keys removed since the
            // snapshot are skipped.
            for (UUID uuid : mgr.getPendingRtpKeysSnapshot()) {
                PlayerDataManager.PendingRtp pending = mgr.getPendingRtp(uuid);
                if (pending == null) continue;
                // An entry that is not yet due stays for a later tick; with dueAtMillis = now +
                // 3000 it waits about three seconds of wall-clock time.
                if (now < pending.dueAtMillis) continue;
                // Resolve player
                class_3222 player = server.method_3760().method_14602(uuid);
                // An offline player's request is dropped rather than kept for a later login.
                if (player == null) {
                    mgr.clearPendingRtp(uuid);
                    continue;
                }
                // The stored dimension is a string, so it is parsed back into an identifier; if
                // parsing gives null the request is dropped with a message.
                class_2960 id = class_2960.method_12829(pending.dimension);
                if (id == null) {
                    player.method_64398(class_2561.method_43470("§cInvalid world for pending RTP."));
                    mgr.clearPendingRtp(uuid);
                    continue;
                }
                // Builds the world key from the identifier and looks up that world; a missing
                // world also drops the request.
                class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, id);
                class_3218 world = server.method_3847(key);
                if (world == null) {
                    player.method_64398(class_2561.method_43470("§cWorld no longer available for RTP."));
                    mgr.clearPendingRtp(uuid);
                    continue;
                }
                // Coordinates are used exactly as stored; no search for a safe spot happens here.
                player.method_48105(world, pending.x, pending.y, pending.z, Collections.emptySet(), player.method_36454(), player.method_36455(), false);
                player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14879, class_3419.field_15248, 1.0f, 1.0f);
                player.method_64398(class_2561.method_43470("§aRTP complete!"));
                // The RTP timestamp is recorded only on this success path and uses the same now as
                // the due check, so failed or dropped requests never record it.
                mgr.setLastRtpAt(uuid, now);
                mgr.clearPendingRtp(uuid);
            }
        });

        // Home warmup scheduler
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            PlayerDataManager mgr = getPlayerDataManager();
            if (mgr == null) return;
            long now = System.currentTimeMillis();
            // Config is read once per tick and shared by every pending home in the loop.
            ConfigManager.ConfigData cfg = getConfig().get();
            for (UUID uuid : mgr.getPendingHomeKeysSnapshot()) {
                PlayerDataManager.PendingHome pending = mgr.getPendingHome(uuid);
                if (pending == null) continue;
                class_3222 player = server.method_3760().method_14602(uuid);
                if (player == null) {
                    mgr.clearPendingHome(uuid);
                    continue;
                }
                // Cancel on movement beyond threshold
                double dx = player.method_23317() - pending.startX;
                double dy = player.method_23318() - pending.startY;
                double dz = player.method_23321() - pending.startZ;
                double distSqr = dx * dx + dy * dy + dz * dz;
                // Squared distance is compared with the squared radius, which avoids a square
                // root; with radius 1.0, moving 0.6 on x and 0.9 on z gives 0.36 + 0.81 = 1.17 >
                // 1.0, so the warmup is cancelled. This runs before the due check, so moving on
                // the final tick still cancels.
                if (distSqr > (pending.cancelRadius * pending.cancelRadius)) {
                    player.method_64398(class_2561.method_43470("§cTeleport cancelled: you moved."));
                    mgr.clearPendingHome(uuid);
                    continue;
                }
                // Warmup countdown
                long msLeft = pending.dueAtMillis - now;
                // Remaining time is rounded up to whole seconds and clamped at zero: 2100 ms gives
                // 3, 2000 ms gives 2, and -50 ms gives 0. A message goes out only when this value
                // changes, so each second is announced once, not once per tick.
                int secLeft = (int) Math.ceil(Math.max(0, msLeft) / 1000.0);
                if (secLeft != pending.lastAnnouncedSeconds) {
                    pending.lastAnnouncedSeconds = secLeft;
                    // At zero nothing is announced; the due check below runs in the same tick.
                    if (secLeft > 0) {
                        player.method_64398(class_2561.method_43470("§eTeleporting in " + secLeft + "s. Don't move!"));
                        if (cfg.homeChimeEachSecond) {
                            player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14627, class_3419.field_15248, 0.8f, 1.0f);
                        }
                    }
                }
                // Checked after the countdown, so on the tick the countdown reaches zero the
                // teleport happens at once.
                if (now >= pending.dueAtMillis) {
                    // Execute teleport to stored world and location
                    class_2960 id = class_2960.method_12829(pending.dimension);
                    if (id == null) {
                        player.method_64398(class_2561.method_43470("§cInvalid world for pending home teleport."));
                        mgr.clearPendingHome(uuid);
                        continue;
                    }
                    class_5321<class_1937> key = class_5321.method_29179(class_7924.field_41223, id);
                    class_3218 world = server.method_3847(key);
                    if (world == null) {
                        player.method_64398(class_2561.method_43470("§cWorld no longer available for home teleport."));
                        mgr.clearPendingHome(uuid);
                        continue;
                    }
                    player.method_48105(world, pending.x, pending.y, pending.z, Collections.emptySet(), player.method_36454(), player.method_36455(), false);
                    player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14879, class_3419.field_15248, 1.0f, 1.0f);
                    player.method_64398(class_2561.method_43470("§aTeleported to home!"));
                    // No back location is written here; /home saved it when the warmup was
                    // scheduled.
                    mgr.clearPendingHome(uuid);
                }
            }
        });
    }

    /**
     * Returns null until the first server start has run.
     */
    public static PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public static ConfigManager getConfig() {
        return configManager;
    }
}
