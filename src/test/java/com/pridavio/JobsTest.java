/*
 * Checks each player-facing feature end to end: every test boots a fresh server in its own
 * temporary folder, feeds it console lines such as joins, moves, waits and player commands, and
 * searches the printed text. Positions are checked through the printed "is now at" lines, and
 * "returned N" is the number a command gave back.
 */
package com.pridavio;

import static com.pridavio.Boot.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_3222;
import net.minecraft.server.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, each through the console as a server owner and players would use it. */
class JobsTest {
    /**
     * A fresh folder per test keeps the config and the player files one test writes away from the
     * next.
     */
    @TempDir
    Path dir;

    @Test
    void startWritesTheDefaultConfigAndAChangedValueTakesEffect() throws Exception {
        // No config is passed, so the start must create the file, and /homes shows the default
        // limit of 3.
        String homes = new Boot(dir, null, false).run("join alice", "alice /homes");
        Path file = dir.resolve("config/serverutils.json");
        String config = Files.readString(file);
        assertHas(config, "\"homeWarmupSeconds\": 5", "\"tpaTimeoutSeconds\": 60");
        assertHas(homes, "You have no homes. Limit: 3", "returned 1");

        // The second boot reads the edited file at start, so the limit shown moves from 3 to 7.
        Files.writeString(file, config.replace("\"defaultMaxHomes\": 3", "\"defaultMaxHomes\": 7"));
        assertHas(new Boot(dir, null, false).run("join alice", "alice /homes"), "Limit: 7");
    }

    @Test
    void sethomeSavesNewHomesAndUpdatesAnExistingName() throws Exception {
        Boot boot = new Boot(dir, null, false);
        // A bare /sethome saves under the name home, and Base and base count as one name, so the
        // third call updates.
        assertHas(boot.run("join alice", "alice /sethome", "move alice 5 64 5", "alice /sethome Base", "alice /sethome base"),
            "Home set: home", "Home set: base", "Home updated: base");
        // Two homes against the default limit of 3 show as 2/3.
        assertHas(boot.run("alice /homes"), "Your homes (2/3)", "- home (minecraft:overworld)", "- base (minecraft:overworld)");
    }

    @Test
    void homeAndSuhomeWithoutANameListTheHomes() throws Exception {
        Boot boot = new Boot(dir, null, false);
        assertHas(boot.run("join alice", "alice /home"), "You have no homes.");
        boot.run("alice /sethome base", "alice /sethome mine");
        for (String command : new String[] {"alice /home", "alice /suhome"}) {
            assertHas(boot.run(command), "Your homes:", "- base (minecraft:overworld)", "- mine (minecraft:overworld)");
        }
    }

    @Test
    void homeTeleportsAfterTheWarmupAndSuhomeAtOnceWithoutOne() throws Exception {
        // A one-second warmup makes the countdown visible; the home is saved at the join spot,
        // 0.50, 64.00, 0.50.
        Boot boot = new Boot(dir, "{\"homeWarmupSeconds\": 1}", false);
        boot.run("join alice", "alice /sethome base", "move alice 20 64 20");
        assertHas(boot.run("alice /home base"), "Teleporting to base in 1s");
        // Waiting 1.3 seconds covers one countdown step and then the teleport itself.
        assertHas(boot.run("wait 1.3"), "Teleporting in 1s", "alice is now at minecraft:overworld (0.50, 64.00, 0.50)", "Teleported to home!");
        // /back returns to 20, 64, 20, the spot left by the home teleport.
        assertHas(boot.run("alice /back"), "alice is now at minecraft:overworld (20.00, 64.00, 20.00)");

        ServerUtils.getConfig().get().homeWarmupSeconds = 0;
        assertHas(boot.run("alice /suhome base"), "alice is now at minecraft:overworld (0.50, 64.00, 0.50)", "Teleported to home 'base'.");
        assertFalse(boot.run("wait 0.1").contains("cancelled"));
    }

    @Test
    void delhomeDeletesOneHome() throws Exception {
        Boot boot = new Boot(dir, null, false);
        boot.run("join alice", "alice /sethome base", "alice /sethome mine");
        // Deleting answers 1 once and 0 on the second try, when the name is gone.
        assertHas(boot.run("alice /delhome base"), "Home 'base' deleted.", "returned 1");
        assertHas(boot.run("alice /delhome base"), "Home 'base' not found!", "returned 0");
        String homes = boot.run("alice /homes");
        assertHas(homes, "Your homes (1/3)", "- mine");
        assertFalse(homes.contains("- base"));
    }

    @Test
    void homesShowsTheCountAndTheLimit() throws Exception {
        Boot boot = new Boot(dir, null, false);
        assertHas(boot.run("join alice", "alice /sethome a", "alice /sethome b", "alice /homes"), "Your homes (2/3):", "- a (", "- b (");
    }

    @Test
    void tabCompletesHomeNames() throws Exception {
        Boot boot = new Boot(dir, null, false);
        boot.run("join alice", "alice /sethome base", "alice /sethome bed", "alice /sethome mine");
        // Only names starting with the typed prefix are offered, in sorted order, for all three
        // home commands.
        assertEquals("completions: base bed", boot.run("tab alice /home b").trim());
        assertEquals("completions: mine", boot.run("tab alice /suhome m").trim());
        assertEquals("completions: bed", boot.run("tab alice /delhome be").trim());
    }

    @Test
    void tpaSendsARequestToTheTarget() throws Exception {
        Boot boot = new Boot(dir, null, false);
        assertHas(boot.run("join alice", "join bob 100 64 100", "bob /tpa alice"),
            "[bob] Teleport request sent to alice", "[alice] bob wants to teleport to you!");
    }

    @Test
    void tpacceptMovesTheRequesterToTheTarget() throws Exception {
        Boot boot = new Boot(dir, null, false);
        // Different join spots show who moved: bob goes from 100, 64, 100 to alice at 10, 64, 10.
        boot.run("join alice 10 64 10", "join bob 100 64 100", "bob /tpa alice");
        assertHas(boot.run("alice /tpaccept"), "bob is now at minecraft:overworld (10.00, 64.00, 10.00)",
            "[alice] Teleport request accepted.", "[bob] Teleporting to alice.");
        assertHas(boot.run("alice /tpaccept"), "You have no pending teleport requests!");
        // The requester's /back leads to where he stood before the request was accepted.
        assertHas(boot.run("bob /back"), "bob is now at minecraft:overworld (100.00, 64.00, 100.00)");
    }

    @Test
    void tpdenyDropsTheRequest() throws Exception {
        Boot boot = new Boot(dir, null, false);
        boot.run("join alice", "join bob 100 64 100", "bob /tpa alice");
        assertHas(boot.run("alice /tpdeny"), "[bob] alice denied your teleport request.", "[alice] Teleport request denied.");
        // A denied request is gone, so a later accept finds nothing and answers 0.
        assertHas(boot.run("alice /tpaccept"), "You have no pending teleport requests!", "returned 0");
    }

    @Test
    void rtpLandsOnTheGroundInsideTheRing() throws Exception {
        Boot boot = new Boot(dir, "{\"rtpWarmupSeconds\": 1}", false);
        // The default ring is 100 to 2000 blocks; the distance check allows one block of slack
        // either way.
        assertHas(boot.run("join alice", "alice /rtp"), "Searching for a safe location...", "RTP in 1s");
        assertHas(boot.run("wait 1.2"), "RTP complete!");
        class_3222 alice = boot.player("alice");
        double distance = Math.hypot(alice.method_23317(), alice.method_23321());
        assertTrue(distance >= 99 && distance <= 2001, "distance " + distance);
        // The spot must be on the ground, at height 64.
        assertEquals(64.0, alice.method_23318());
        // The position before the random teleport is the join spot, 0.50, 64.00, 0.50.
        assertHas(boot.run("alice /back"), "alice is now at minecraft:overworld (0.50, 64.00, 0.50)");
    }

    @Test
    void backSwapsTheLastLocationWithTheCurrentOne() throws Exception {
        Boot boot = new Boot(dir, Boot.FAST, false);
        // A player with no saved last location gets 0 from /back.
        assertHas(boot.run("join alice", "alice /back"), "No previous location found!", "returned 0");
        boot.run("alice /sethome base", "move alice 30 64 30", "alice /home base");
        // Each /back swaps: the first returns to 30, 64, 30, the second back to the home.
        assertHas(boot.run("alice /back"), "alice is now at minecraft:overworld (30.00, 64.00, 30.00)");
        assertHas(boot.run("alice /back"), "alice is now at minecraft:overworld (0.50, 64.00, 0.50)");
    }

    @Test
    void permissionsComeFromLuckPermsAndElseFromTheOperatorLevel() throws Exception {
        Boot plain = new Boot(dir.resolve("plain"), null, false);
        assertHas(plain.run("join alice", "alice /homes"), "Limit: 3");
        // Without LuckPerms, operator status alone lifts the limit to unlimited.
        assertHas(plain.run("op alice", "alice /homes"), "Limit: unlimited");

        Boot withLuckPerms = new Boot(dir.resolve("lp"), null, true);
        // With LuckPerms present, the homes.max meta value of 2 sets the limit.
        assertHas(withLuckPerms.run("join bob", "lp bob meta set serverutils.homes.max 2", "bob /homes"), "Limit: 2");
    }

    @Test
    void homesAndLastLocationAreKeptPerPlayerAcrossRestarts() throws Exception {
        new Boot(dir, Boot.FAST, false).run("join alice", "alice /sethome base", "move alice 7 64 7", "alice /home base");
        // Player data lives in one JSON file per player, named by the UUID under
        // world/serverutils.
        Path file = dir.resolve("world/serverutils/" + Main.uuidOf("alice") + ".json");
        assertHas(Files.readString(file), "\"base\"", "\"lastLocation\"");

        Boot again = new Boot(dir, Boot.FAST, false);
        // A socket in the file's place cannot be opened, even by root: a read error that passes.
        Files.move(file, dir.resolve("aside.json"));
        try (ServerSocketChannel socket = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
            socket.bind(UnixDomainSocketAddress.of(file));
            // The unreadable file shows up as an error line in the output.
            assertHas(again.run("join alice", "alice /sethome spare"), "error:");
        }
        Files.delete(file);
        // With the file back in place, the homes and last location written by the first boot are
        // read again.
        Files.move(dir.resolve("aside.json"), file);
        assertHas(again.run("alice /homes"), "Your homes (1/3)", "- base");
        // 7, 64, 7 is where alice stood before the home teleport of the first boot.
        assertHas(again.run("alice /back"), "alice is now at minecraft:overworld (7.00, 64.00, 7.00)");
    }
}
