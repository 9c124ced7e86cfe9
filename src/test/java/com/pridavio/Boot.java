package com.pridavio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_3222;
import net.minecraft.server.Main;

/**
 * Starts the mod in the stand-in server as the start command does, in the given folder, with the
 * given config file (or none), and runs console lines.
 */
final class Boot {
    /** Warmups of 0, so that teleports need no waiting. */
    static final String FAST = "{\"homeWarmupSeconds\": 0, \"rtpWarmupSeconds\": 0}";

    final Main main;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    Boot(Path dir, String config, boolean luckPerms) throws Exception {
        if (config != null) {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/serverutils.json"), config);
        }
        main = new Main(dir, luckPerms, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) {
        out.reset();
        for (String line : lines) main.handle(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    class_3222 player(String name) {
        return main.server.method_3760().getPlayer(name);
    }

    static void assertHas(String output, String... parts) {
        for (String part : parts) assertTrue(output.contains(part), "expected '" + part + "' in:\n" + output);
    }
}
