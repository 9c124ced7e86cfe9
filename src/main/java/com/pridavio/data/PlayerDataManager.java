/*
 * Keeps per-player state keyed by UUID: homes and a last location, saved as pretty-printed JSON
 * files in a "serverutils" folder, plus memory-only state for teleport requests, random-teleport
 * times and scheduled random and home teleports. getPlayerData loads a player's file once into a
 * cache, and every home or last-location change edits that cached object and then rewrites the
 * whole file. Home names are lower-cased with Locale.ROOT on each put, get and remove, so lookups
 * ignore case. The request, time and pending maps are ConcurrentHashMaps that are never written to
 * disk. The snapshot methods hand out copies of key sets, so callers can iterate while entries are
 * added or removed.
 */
package com.pridavio.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_243;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public class PlayerDataManager {
    private final Path dataFolder;
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final Map<UUID, PlayerData> playerDataCache = new ConcurrentHashMap<>();
    private final Map<UUID, TpaRequest> tpaRequests = new ConcurrentHashMap<>();
    private final Map<UUID, Long> lastRtpAt = new ConcurrentHashMap<>();
    private final Map<UUID, PendingRtp> pendingRtp = new ConcurrentHashMap<>();
    private final Map<UUID, PendingHome> pendingHome = new ConcurrentHashMap<>();

    public PlayerDataManager(MinecraftServer server) {
        this.dataFolder = server.method_27050(class_5218.field_24188).resolve("serverutils");
        try {
            // A failure here is only printed, so the manager is still built and later saves report
            // their own errors.
            Files.createDirectories(dataFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public PlayerData getPlayerData(UUID uuid) {
        // Each UUID is loaded at most once and is never evicted here. If loadPlayerData throws,
        // computeIfAbsent stores nothing and the exception reaches the caller, so the next call
        // retries the read.
        return playerDataCache.computeIfAbsent(uuid, this::loadPlayerData);
    }

    private PlayerData loadPlayerData(UUID uuid) {
        // The name is the UUID's standard string plus ".json", the same path savePlayerData
        // writes.
        Path file = dataFolder.resolve(uuid.toString() + ".json");
        // A missing file or an empty file (Gson returns null for it) yields a fresh PlayerData with
        // no homes. A read error is thrown, so nothing is cached or later saved over the file.
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                PlayerData data = gson.fromJson(reader, PlayerData.class);
                return data != null ? data : new PlayerData();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return new PlayerData();
    }

    public void savePlayerData(UUID uuid) {
        // Only cached data is written. A UUID never read through getPlayerData has nothing to
        // save, and the call returns quietly.
        PlayerData data = playerDataCache.get(uuid);
        if (data == null) return;
        Path file = dataFolder.resolve(uuid.toString() + ".json");
        // newBufferedWriter replaces the file's contents. An IOException is printed, not thrown,
        // so the in-memory change stays while the file may keep older data.
        try (Writer writer = Files.newBufferedWriter(file)) {
            gson.toJson(data, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setHome(UUID uuid, String name, class_243 pos, String dimension) {
        PlayerData data = getPlayerData(uuid);
        // Names like "Base" and "BASE" both become key "base", so a second setHome with either
        // name replaces the first.
        data.homes.put(name.toLowerCase(Locale.ROOT), new HomeLocation(pos.field_1352, pos.field_1351, pos.field_1350, dimension));
        savePlayerData(uuid);
    }

    public HomeLocation getHome(UUID uuid, String name) {
        return getPlayerData(uuid).homes.get(name.toLowerCase(Locale.ROOT));
    }

    public void deleteHome(UUID uuid, String name) {
        PlayerData data = getPlayerData(uuid);
        data.homes.remove(name.toLowerCase(Locale.ROOT));
        savePlayerData(uuid);
    }

    public Set<String> getHomeNames(UUID uuid) {
        // Returns the live key set of the cached map, already lower-cased. Removing through it
        // changes the cache without saving.
        return getPlayerData(uuid).homes.keySet();
    }

    public int getHomesCount(UUID uuid) {
        return getPlayerData(uuid).homes.size();
    }

    public void setLastLocation(UUID uuid, class_243 pos, String dimension) {
        PlayerData data = getPlayerData(uuid);
        // Only one last location is kept per player. Each call overwrites it and saves.
        data.lastLocation = new HomeLocation(pos.field_1352, pos.field_1351, pos.field_1350, dimension);
        savePlayerData(uuid);
    }

    public HomeLocation getLastLocation(UUID uuid) {
        return getPlayerData(uuid).lastLocation;
    }

    public void addTpaRequest(UUID requester, UUID target, long timeoutMillis) {
        // Requests are keyed by target, so a new request to the same target replaces any earlier
        // one, whoever sent it.
        tpaRequests.put(target, new TpaRequest(requester, System.currentTimeMillis(), timeoutMillis));
    }

    public TpaRequest getTpaRequest(UUID target) {
        TpaRequest req = tpaRequests.get(target);
        // Expiry is checked only when the request is read, and only when the age is strictly
        // greater than the timeout. With a timestamp of 1000 and a timeout of 30000, the request
        // is still returned at 31000, but at 31001 it is removed and null is returned.
        if (req != null && System.currentTimeMillis() - req.timestamp > req.timeoutMillis) {
            tpaRequests.remove(target);
            return null;
        }
        return req;
    }

    public void removeTpaRequest(UUID target) {
        tpaRequests.remove(target);
    }

    public Long getLastRtpAt(UUID uuid) {
        // Null means no time has been recorded since startup.
        return lastRtpAt.get(uuid);
    }

    public void setLastRtpAt(UUID uuid, long millis) {
        lastRtpAt.put(uuid, millis);
    }

    public void scheduleRtp(UUID player, String dimension, double x, double y, double z, long dueAtMillis) {
        // One pending random teleport per player. Scheduling again replaces the earlier one.
        pendingRtp.put(player, new PendingRtp(player, dimension, x, y, z, dueAtMillis));
    }

    public Set<UUID> getPendingRtpKeysSnapshot() {
        return new HashSet<>(pendingRtp.keySet());
    }

    public PendingRtp getPendingRtp(UUID uuid) {
        return pendingRtp.get(uuid);
    }

    public void clearPendingRtp(UUID uuid) {
        pendingRtp.remove(uuid);
    }

    public PendingRtp popPendingRtp(UUID uuid) {
        // remove is atomic, so if two callers pop the same player, only one gets the entry and the
        // other gets null.
        return pendingRtp.remove(uuid);
    }

    public void scheduleHomeTp(UUID player, String dimension, double x, double y, double z, long dueAtMillis, double startX, double startY, double startZ, double cancelRadius) {
        // The start point and cancel radius are stored alongside the target for whatever code
        // processes the pending teleport. Rescheduling replaces the earlier entry.
        pendingHome.put(player, new PendingHome(player, dimension, x, y, z, dueAtMillis, startX, startY, startZ, cancelRadius));
    }

    public Set<UUID> getPendingHomeKeysSnapshot() {
        return new HashSet<>(pendingHome.keySet());
    }

    public PendingHome getPendingHome(UUID uuid) {
        return pendingHome.get(uuid);
    }

    public void clearPendingHome(UUID uuid) {
        pendingHome.remove(uuid);
    }

    public PendingHome popPendingHome(UUID uuid) {
        return pendingHome.remove(uuid);
    }

    /**
     * The shape written to and read from each player's JSON file. The initialized map gives a
     * fresh object an empty set of homes.
     */
    public static class PlayerData {
        public Map<String, HomeLocation> homes = new HashMap<>();
        public HomeLocation lastLocation;
    }

    public static class HomeLocation {
        public double x, y, z;
        public String dimension;
        /**
         * Gson can use this no-argument constructor to build instances when reading JSON.
         */
        public HomeLocation() {}
        public HomeLocation(double x, double y, double z, String dimension) {
            this.x = x; this.y = y; this.z = z; this.dimension = dimension;
        }
    }

    public static class TpaRequest {
        public UUID requester;
        public long timestamp;
        public long timeoutMillis;
        public TpaRequest() {}
        public TpaRequest(UUID requester, long timestamp, long timeoutMillis) {
            this.requester = requester; this.timestamp = timestamp; this.timeoutMillis = timeoutMillis;
        }
    }

    public static class PendingRtp {
        public UUID player;
        public String dimension;
        public double x, y, z;
        public long dueAtMillis;
        public PendingRtp() {}
        public PendingRtp(UUID player, String dimension, double x, double y, double z, long dueAtMillis) {
            this.player = player; this.dimension = dimension; this.x = x; this.y = y; this.z = z; this.dueAtMillis = dueAtMillis;
        }
    }

    public static class PendingHome {
        public UUID player;
        public String dimension;
        public double x, y, z;
        public long dueAtMillis;
        public double startX, startY, startZ;
        public double cancelRadius;
        /**
         * Starts at -1. Neither constructor sets it.
         */
        public int lastAnnouncedSeconds = -1;
        public PendingHome() {}
        public PendingHome(UUID player, String dimension, double x, double y, double z, long dueAtMillis, double startX, double startY, double startZ, double cancelRadius) {
            this.player = player; this.dimension = dimension; this.x = x; this.y = y; this.z = z; this.dueAtMillis = dueAtMillis;
            this.startX = startX; this.startY = startY; this.startZ = startZ; this.cancelRadius = cancelRadius;
        }
    }
}
