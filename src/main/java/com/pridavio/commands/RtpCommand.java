package com.pridavio.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.pridavio.ServerUtils;
import com.pridavio.config.ConfigManager;
import com.pridavio.perm.PermissionUtil;

import java.util.Random;

import net.minecraft.class_1936;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2784;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Handles /rtp. It checks the world and cooldown, picks a spot right away, and only queues the
 * teleport, so the player is never moved inside this class.
 */
public class RtpCommand {
    /**
     * One shared generator supplies both the radius and the angle draws for every call.
     */
    private static final Random RANDOM = new Random();

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(
            class_2170.method_9247("rtp")
                .requires(source -> PermissionUtil.has(source, "serverutils.command.rtp", true))
                .executes(RtpCommand::executeRtp)
        );
    }

    private static int executeRtp(CommandContext<class_2168> ctx) {
        class_3222 player = ctx.getSource().method_44023();
        // Only player sources can run /rtp. Any other source gets 0 and no message.
        if (player == null) return 0;

        ConfigManager.ConfigData cfg = ServerUtils.getConfig().get();

        // Allowed worlds precheck
        String dimId = player.method_51469().method_27983().method_29177().toString();
        if (!cfg.rtpAllowedWorlds.contains(dimId)) {
            player.method_64398(class_2561.method_43470("§cRTP is disabled in this world."));
            return 0;
        }

        // Cooldown precheck (avoid warmup if on cooldown)
    int cd = Math.max(0, PermissionUtil.getRtpCooldownSeconds(player));
        long now = System.currentTimeMillis();
        Long last = ServerUtils.getPlayerDataManager().getLastRtpAt(player.method_5667());
    // A cooldown of 0 or less turns the check off, and a player with no recorded /rtp is never
    // blocked. Example: cd 30 and last use 10 s ago gives left = 20000 ms.
    if (cd > 0 && last != null) {
            long left = (last + cd * 1000L) - now;
            if (left > 0) {
                // Integer division floors the wait, so 1500 ms left is shown as "1s".
                player.method_64398(class_2561.method_43470("§cYou must wait " + (left/1000) + "s before using /rtp again."));
                return 0;
            }
        }

        class_3218 world = ctx.getSource().method_9225();

        // Perform a safe RTP search and then schedule teleport after optional warmup.
        player.method_64398(class_2561.method_43470("§eSearching for a safe location..."));
        // The whole search runs inside this command call. A null result means every attempt was
        // rejected.
        class_2338 safePos = findSafeLocation(world, cfg);

        if (safePos == null) {
            player.method_64398(class_2561.method_43470("§cCouldn't find a safe location. Try again."));
            return 0;
        }

        // Save last location for /back
        ServerUtils.getPlayerDataManager().setLastLocation(player.method_5667(), player.method_73189(), ctx.getSource().method_9225().method_27983().method_29177().toString());

        // Schedule the teleport after configured warmup seconds (minimum 0)
        int warmup = Math.max(0, cfg.rtpWarmupSeconds);
        // The due time counts from the cooldown check's now, not from the end of the search.
        // Example: warmup 3 gives now + 3000.
        long due = now + warmup * 1000L;

        // Store a pending rtp entry; teleport will be executed by the tick loop
        ServerUtils.getPlayerDataManager().scheduleRtp(player.method_5667(), world.method_27983().method_29177().toString(), safePos.method_10263() + 0.5, safePos.method_10264(), safePos.method_10260() + 0.5, due);

        if (warmup > 0) {
            player.method_64398(class_2561.method_43470("§aRTP in " + warmup + "s. Don’t log out!"));
        } else {
            player.method_64398(class_2561.method_43470("§aTeleporting..."));
        }

        // Returning 1 only means the teleport was queued. The /back location was saved at command
        // time, not at teleport time.
        return 1;
    }

    /**
     * The radius is drawn uniformly, so hits are denser per block near the inner edge of the ring
     * than near the outer edge.
     */
    private static class_2338 findSafeLocation(class_3218 world, ConfigManager.ConfigData cfg) {
        // At least one attempt is made even when the config gives 0 or less.
        int attempts = Math.max(1, cfg.rtpMaxAttempts);
        double minDist = Math.max(0, cfg.rtpMinDistance);
        // maxDist never drops below minDist, so a reversed range collapses to minDist.
        double maxDist = Math.max(minDist, cfg.rtpMaxDistance);

        // Determine center and effective radius (respect world border if enabled)
        double centerX = 0.0, centerZ = 0.0;
        double effectiveMax = maxDist;
        if (cfg.rtpRespectWorldBorder) {
            class_2784 border = world.method_8621();
            double size = border.method_11965(); // full size (diameter)
            double half = size / 2.0;
            double margin = Math.max(0, cfg.rtpWorldBorderMargin);
            centerX = border.method_11964();
            centerZ = border.method_11980();
            // Compute max radius allowed by border (half minus margin)
            double borderLimitedMax = Math.max(0.0, half - margin);
            // Example: border size 1000 with margin 16 gives half 500 and a limit of 484, so a
            // maxDist of 2000 becomes 484.
            effectiveMax = Math.min(maxDist, borderLimitedMax);
        }

        // If hard-max clamp is enabled further limit the effective radius
        if (cfg.rtpClampToHardMax) {
            // A hard max of 0 or less pins effectiveMax to 0, and every attempt then lands on the
            // center.
            effectiveMax = Math.min(effectiveMax, Math.max(0, cfg.rtpHardMaxRadius));
        }

        // Ensure min distance is no greater than effective max
        if (minDist > effectiveMax) {
            // If min is too large for the constrained area, clamp it down to effectiveMax
            minDist = Math.max(0.0, Math.min(minDist, effectiveMax));
        }

        int minYWorld = world.method_8597().comp_651();

        for (int i = 0; i < attempts; i++) {
            double radius = randomDouble(minDist, effectiveMax);
            double theta = RANDOM.nextDouble() * Math.PI * 2;

            int x = (int) Math.round(centerX + radius * Math.cos(theta));
            int z = (int) Math.round(centerZ + radius * Math.sin(theta));

            // If hard clamp is requested, clamp to hard max around the center (0,0 or border center)
            if (cfg.rtpClampToHardMax && cfg.rtpHardMaxRadius > 0) {
                int hard = cfg.rtpHardMaxRadius;
                // clamp relative to centerX/centerZ
                x = clampToRange(x, (int)Math.floor(centerX) - hard, (int)Math.ceil(centerX) + hard);
                z = clampToRange(z, (int)Math.floor(centerZ) - hard, (int)Math.ceil(centerZ) + hard);
            }

            // Ensure chunk is loaded (optionally) and validate before querying heightmap
            if (cfg.rtpLoadChunks) {
                try {
                    // The arithmetic shift maps negative coordinates to the right chunk, e.g. -1
                    // >> 4 is -1. Any error from this call is swallowed and the attempt goes on.
                    world.method_8497(x >> 4, z >> 4);
                } catch (Throwable t) {
                    // ignore loading failures and continue
                }
            } else {
                // If we are not loading chunks, skip attempts in unloaded chunks
                if (!world.method_8393(x >> 4, z >> 4)) continue;
            }

            // Find top solid block
            int yTop = world.method_8624(class_2902.class_2903.field_13203, x, z);
            // Columns with nothing above the world floor are skipped.
            if (yTop <= minYWorld) continue;

            // Scan downwards from the heightmap-provided Y (which is one-above the top solid block)
            class_2338 candidate = scanDownForSafe(world, new class_2338(x, yTop, z), 16, minYWorld);
            // Only 16 positions below the starting Y are tried, so deeper open spaces are never
            // reached.
            if (candidate != null) {
                // If respecting world border, double-check the candidate is inside the border
                if (cfg.rtpRespectWorldBorder) {
                    // The rounded block position can sit past the border edge even when the ring
                    // point does not, so it is checked again here.
                    if (!world.method_8621().method_11952(candidate)) continue;
                }
                return candidate;
            }
        }

        return null;
    }

    /**
     * Inclusive clamp. Callers pass min <= max.
     */
    private static int clampToRange(int val, int min, int max) {
        if (val < min) return min;
        if (val > max) return max;
        return val;
    }

    /**
     * Walks down one block per step for at most maxDepth steps, and stops once pos is no longer
     * above minYWorld + 2. Returns the feet position, or null.
     */
    private static class_2338 scanDownForSafe(class_3218 world, class_2338 start, int maxDepth, int minYWorld) {
        class_2338 pos = start.method_10062();
        int minY = minYWorld + 2;
        for (int i = 0; i < maxDepth && pos.method_10264() > minY; i++, pos = pos.method_10074()) {
            // pos = feet position. Check air at pos and pos.up(); block below pos is pos.down()
            if (!isAir(world, pos)) continue;
            if (!isAir(world, pos.method_10084())) continue;
            class_2338 below = pos.method_10074();
            if (!isSolid(world, below)) continue;
            if (isHazard(world, below)) continue;
            if (isFluid(world, pos) || isFluid(world, pos.method_10084())) continue;
            return pos;
        }
        return null;
    }

    private static boolean isAir(class_1936 world, class_2338 pos) {
        return world.method_8320(pos).method_26215();
    }

    private static boolean isSolid(class_1936 world, class_2338 pos) {
        return !world.method_8320(pos).method_26220(world, pos).method_1110();
    }

    private static boolean isFluid(class_1936 world, class_2338 pos) {
        return !world.method_8316(pos).method_15769();
    }

    /**
     * A fixed set of six block types under the feet rejects the spot.
     */
    private static boolean isHazard(class_1936 world, class_2338 below) {
        class_2680 bs = world.method_8320(below);

        return bs.method_27852(class_2246.field_10029) || bs.method_27852(class_2246.field_10092)
                || bs.method_27852(class_2246.field_17350) || bs.method_27852(class_2246.field_10036)
                || bs.method_27852(class_2246.field_23860) || bs.method_27852(class_2246.field_16999);
    }

    private static double randomDouble(double min, double max) {
        // An empty or reversed range returns min, so minDist equal to effectiveMax gives a fixed
        // radius.
        if (max <= min) return min;
        return min + RANDOM.nextDouble() * (max - min);
    }
}
