/*
 * Answers permission checks and per-player limits, asking LuckPerms when that mod is loaded and
 * otherwise falling back to a level-2 check or the caller's default. getMaxHomes and
 * getRtpCooldownSeconds try, in order, a bypass permission, a LuckPerms meta value, numbered
 * permission nodes scanned from the highest down, and finally a config default. Any Throwable from
 * the LuckPerms calls is swallowed, and the next step is tried.
 */
package com.pridavio.perm;

import com.pridavio.ServerUtils;
import com.pridavio.config.ConfigManager;

import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.user.User;
import net.minecraft.class_2168;
import net.minecraft.class_3222;

public class PermissionUtil {
    public static boolean has(class_2168 source, String node, boolean def) {
        // A source with no entity is always allowed.
        if (source.method_9228() == null) return true;
        if (source.method_9228() instanceof class_3222 player) {
            return has(player, node, def);
        }
        // An entity that isn't a class_3222 passes on method_9259(2) or the default.
        return source.method_9259(2) || def;
    }

    public static boolean has(class_3222 player, String node, boolean def) {
        if (FabricLoader.getInstance().isModLoaded("luckperms")) {
            try {
                LuckPerms lp = LuckPermsProvider.get();
                User user = lp.getUserManager().getUser(player.method_5667());
                if (user != null) {
                    boolean allowed = user.getCachedData().getPermissionData().checkPermission(node).asBoolean();
                    // A LuckPerms deny or undefined result doesn't end the check. The player can
                    // still pass through method_64475(2) or def, so LuckPerms can only grant here.
                    if (allowed) return true;
                }
            } catch (Throwable t) {
                // fallback to op level check below
            }
        }
        return player.method_64475(2) || def;
    }

    public static int getMaxHomes(class_3222 player) {
        ConfigManager.ConfigData cfg = ServerUtils.getConfig().get();
        // The unlimited permission counts only when the config flag is on.
        if (cfg.allowUnlimitedHomesPermission && has(player, "serverutils.homes.unlimited", false)) {
            return Integer.MAX_VALUE;
        }
        if (cfg.useLuckPermsMetaForMaxHomes && FabricLoader.getInstance().isModLoaded("luckperms")) {
            try {
                LuckPerms lp = LuckPermsProvider.get();
                User user = lp.getUserManager().getUser(player.method_5667());
                if (user != null) {
                    CachedMetaData meta = user.getCachedData().getMetaData();
                    String value = meta.getMetaValue("serverutils.homes.max");
                    if (value != null) {
                        try {
                            int parsed = Integer.parseInt(value);
                            // Negative or non-numeric meta falls through to the node scan. For
                            // example, "5" returns 5, while "-1" or "five" goes on to the scan.
                            if (parsed >= 0) return parsed;
                        } catch (NumberFormatException ignored) {}
                    }
                }
            } catch (Throwable ignored) {}
        }
        // The scan starts at the top, so the highest granted node wins. With a ceiling of 10 and
        // nodes max.3 and max.7, it returns 7. A player passing method_64475(2) gets the ceiling
        // at the first step.
        int ceil = Math.max(1, cfg.permissionMaxHomesScanCeil);
        for (int i = ceil; i >= 1; i--) {
            if (has(player, "serverutils.homes.max." + i, false)) {
                return i;
            }
        }
        // A negative config default is clamped to 0.
        return Math.max(0, cfg.defaultMaxHomes);
    }

    public static int getRtpCooldownSeconds(class_3222 player) {
        ConfigManager.ConfigData cfg = ServerUtils.getConfig().get();
        // A player passing method_64475(2) also passes here and gets 0, so the later scan only
        // matters for other players.
        if (has(player, "serverutils.rtp.bypasscooldown", false)) return 0;
        if (FabricLoader.getInstance().isModLoaded("luckperms")) {
            try {
                LuckPerms lp = LuckPermsProvider.get();
                User user = lp.getUserManager().getUser(player.method_5667());
                if (user != null) {
                    CachedMetaData meta = user.getCachedData().getMetaData();
                    String value = meta.getMetaValue("serverutils.rtp.cooldown");
                    if (value != null) {
                        try {
                            int parsed = Integer.parseInt(value);
                            if (parsed >= 0) return parsed;
                        } catch (NumberFormatException ignored) {}
                    }
                }
            } catch (Throwable ignored) {}
        }
        // This can take up to 3601 checks. The highest granted value wins, so holding cooldown.60
        // and cooldown.300 gives 300.
        for (int s = 3600; s >= 0; s--) {
            if (has(player, "serverutils.rtp.cooldown." + s, false)) return s;
        }
        return Math.max(0, cfg.rtpDefaultCooldownSeconds);
    }
}
