// Stand-in for the Fabric Loader (not served): reads each fabric.mod.json on the class path,
// creates its main entry points and calls onInitialize, and tells which mods are loaded and
// where the config folder is.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final Set<String> mods = new HashSet<>();
    private Path configDir;

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }

    public Path getConfigDir() {
        return configDir;
    }

    /** Host: loads the mods found on the class path, plus the ids of mods that the host provides. */
    public void load(Path gameDir, Set<String> providedMods) throws IOException, ReflectiveOperationException {
        mods.clear();
        mods.addAll(providedMods);
        configDir = Files.createDirectories(gameDir.resolve("config"));
        List<ModInitializer> entryPoints = new ArrayList<>();
        for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                mods.add(mod.get("id").getAsString());
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has("main")) continue;
                for (JsonElement main : entrypoints.getAsJsonArray("main")) {
                    entryPoints.add((ModInitializer) Class.forName(main.getAsString()).getDeclaredConstructor().newInstance());
                }
            }
        }
        for (ModInitializer entryPoint : entryPoints) entryPoint.onInitialize();
    }
}
