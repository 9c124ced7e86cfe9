/*
 * Fills one shared ConfigData from a pretty-printed JSON file through Gson, or writes the defaults
 * out when that file is absent. Until load runs, or when reading fails, get returns the built-in
 * defaults; since the same object is always returned, a change to one of its fields is seen at
 * once by every reader.
 */
package com.pridavio.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pridavio.ServerUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Reads serverutils.json from the loader's config folder. A missing file is written with the
 * defaults; keys missing from an existing file keep their defaults.
 */
public class ConfigManager {
    private final Path file = FabricLoader.getInstance().getConfigDir().resolve(ServerUtils.MOD_ID + ".json");
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private ConfigData data = new ConfigData();

    public void load() {
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                // Gson builds ConfigData through its no-argument constructor, which is why absent
                // keys keep their initial values; a syntax error arrives as Gson's unchecked
                // JsonSyntaxException, which this catch does not handle.
                ConfigData loaded = gson.fromJson(reader, ConfigData.class);
                // An empty file makes fromJson return null, so the defaults are kept then.
                if (loaded != null) data = loaded;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An existing file is left as it is, even when it lacks keys.
            return;
        }
        try (Writer writer = Files.newBufferedWriter(file)) {
            gson.toJson(data, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ConfigData get() {
        return data;
    }

    public static class ConfigData {
        public int homeWarmupSeconds = 5;
        public double homeCancelMoveDistance = 0.5;
        public boolean homeChimeEachSecond = true;

        public boolean allowUnlimitedHomesPermission = true;
        public boolean useLuckPermsMetaForMaxHomes = true;
        public int permissionMaxHomesScanCeil = 10;
        public int defaultMaxHomes = 3;

        public int rtpDefaultCooldownSeconds = 30;
        public List<String> rtpAllowedWorlds = new ArrayList<>(List.of("minecraft:overworld"));
        public int rtpWarmupSeconds = 3;
        public int rtpMaxAttempts = 20;
        public double rtpMinDistance = 100;
        public double rtpMaxDistance = 2000;
        public boolean rtpRespectWorldBorder = true;
        public double rtpWorldBorderMargin = 16;
        public boolean rtpClampToHardMax = true;
        public int rtpHardMaxRadius = 5000;
        public boolean rtpLoadChunks = true;

        public int tpaTimeoutSeconds = 60;
    }
}
