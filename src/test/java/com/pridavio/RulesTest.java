/*
 * Tests the rules behind the features: how the home limit is chosen, the warmup countdown and its
 * cancel radius, request expiry, the random teleport's world, cooldown, safety, border and chunk
 * checks, pending actions aimed at missing worlds, and the console as sender. Each test boots its
 * own server in a temporary folder.
 */
package com.pridavio;

import static com.pridavio.Boot.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridavio.data.PlayerDataManager;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules, branches and error paths that the jobs rest on. */
class RulesTest {
    @TempDir
    Path dir;

    // Home limit

    @Test
    void metaSetsTheHomeLimitWhichAppliesToNewNamesOnly() throws Exception {
        // LuckPerms is enabled here, so the limit of 2 comes from the player's meta.
        Boot boot = new Boot(dir, null, true);
        boot.run("join carol", "lp carol meta set serverutils.homes.max 2", "carol /sethome a", "carol /sethome b");
        // A third new name is refused once two homes exist, answering 0, while overwriting an
        // existing name still works.
        assertHas(boot.run("carol /sethome c"), "You have reached your homes limit (2).", "returned 0");
        assertHas(boot.run("carol /sethome a"), "Home updated: a");
        assertHas(boot.run("carol /homes"), "Your homes (2/2):");
    }

    @Test
    void withoutUsableMetaTheHighestNumberedNodeSetsTheLimit() throws Exception {
        Boot boot = new Boot(dir, null, true);
        // The meta value lots is not a number, so the limit falls back to the nodes, and of .3 and
        // .5 the higher wins.
        assertHas(boot.run("join dave", "lp dave meta set serverutils.homes.max lots", "lp dave permission set serverutils.homes.max.3",
            "lp dave permission set serverutils.homes.max.5", "dave /homes"), "Limit: 5");
    }

    @Test
    void theUnlimitedNodeCountsOnlyWhenAllowed() throws Exception {
        Boot luckPerms = new Boot(dir.resolve("lp"), null, true);
        assertHas(luckPerms.run("join erin", "lp erin permission set serverutils.homes.unlimited true", "erin /sethome a", "erin /homes"),
            "Your homes (1/∞):");

        Boot notAllowed = new Boot(dir.resolve("off"), "{\"allowUnlimitedHomesPermission\": false}", false);
        // With the unlimited permission turned off, an operator is held to a number instead, here
        // 10.
        assertHas(notAllowed.run("join alice", "op alice", "alice /homes"), "Limit: 10");
    }

    // Home warmup

    @Test
    void theWarmupCountsDownOncePerSecondWithAChime() throws Exception {
        Boot boot = new Boot(dir, "{\"homeWarmupSeconds\": 2}", false);
        boot.run("join alice", "alice /sethome base", "alice /home base");
        String output = boot.run("wait 2.3");
        assertEquals(1, count(output, "Teleporting in 2s"));
        assertEquals(1, count(output, "Teleporting in 1s"));
        // Each countdown step also plays the chime sound, so two steps give two sound lines.
        assertEquals(2, count(output, "sound field_14627"));
        assertHas(output, "Teleported to home!");
    }

    @Test
    void movingBeyondTheRadiusCancelsAndAMoveOnItDoesNot() throws Exception {
        // With a cancel radius of 5, the move from 0.5, 64, 0.5 to 3.5, 64, 4.5 is exactly 5
        // blocks (3 across, 4 along) and keeps the teleport.
        Boot boot = new Boot(dir, "{\"homeWarmupSeconds\": 1, \"homeCancelMoveDistance\": 5}", false);
        boot.run("join alice", "alice /sethome base", "alice /home base", "move alice 3.5 64 4.5");
        assertHas(boot.run("wait 1.2"), "Teleported to home!");
        // The second move, to 7, 64, 1, is about 6.5 blocks off and cancels.
        boot.run("alice /home base", "move alice 7 64 1");
        assertHas(boot.run("wait 0.1"), "Teleport cancelled: you moved.");
        assertFalse(boot.run("wait 1.1").contains("Teleported"));
    }

    // Teleport requests

    @Test
    void tpaRefusesYourselfAndUnknownPlayers() throws Exception {
        Boot boot = new Boot(dir, null, false);
        assertHas(boot.run("join alice", "alice /tpa alice"), "You cannot teleport to yourself!", "returned 0");
        assertHas(boot.run("alice /tpa nobody"), "Player not found!", "returned 0");
    }

    @Test
    void aRequestExpiresAfterTheTimeout() throws Exception {
        // A timeout of 0 lets the request lapse within the 0.1-second wait.
        Boot boot = new Boot(dir, "{\"tpaTimeoutSeconds\": 0}", false);
        boot.run("join alice", "join bob", "bob /tpa alice", "wait 0.1");
        assertHas(boot.run("alice /tpaccept"), "You have no pending teleport requests!");
    }

    @Test
    void acceptingWhenTheRequesterLeftDropsTheRequest() throws Exception {
        Boot boot = new Boot(dir, null, false);
        boot.run("join alice", "join bob", "bob /tpa alice", "leave bob");
        // Accepting while bob is offline answers 0 and removes the request, so it is gone after
        // bob rejoins.
        assertHas(boot.run("alice /tpaccept"), "The player is no longer online!", "returned 0");
        assertHas(boot.run("join bob", "alice /tpaccept"), "You have no pending teleport requests!");
    }

    // Random teleport

    @Test
    void rtpIsRefusedInAWorldNotAllowedAndOnCooldownButNotForOperators() throws Exception {
        Boot boot = new Boot(dir, Boot.FAST, false);
        // The nether is not in the default allowed-world list, which holds only the overworld.
        assertHas(boot.run("join alice 0 32 0 minecraft:the_nether", "alice /rtp"), "RTP is disabled in this world.", "returned 0");
        assertHas(boot.run("join bob", "bob /rtp", "wait 0.1"), "RTP complete!");
        // The default cooldown is 30 seconds; just after a use the test expects 29s remaining.
        assertHas(boot.run("bob /rtp"), "You must wait 29s before using /rtp again.", "returned 0");
        // An operator skips the cooldown: the second /rtp starts at once with Teleporting... and
        // returns 1.
        assertHas(boot.run("join carol", "op carol", "carol /rtp", "wait 0.1", "carol /rtp"), "RTP complete!", "Teleporting...", "returned 1");
    }

    @Test
    void noSafeSpotWhenTheOnlyColumnIsAHazardOrWater() throws Exception {
        // Minimum and maximum distance of 0 leave the column at 0, 0 as the only candidate.
        Boot boot = new Boot(dir, "{\"rtpWarmupSeconds\": 0, \"rtpMinDistance\": 0, \"rtpMaxDistance\": 0}", false);
        boot.run("join alice", "op alice");
        class_3218 world = boot.player("alice").method_51469();
        class_2338 top = new class_2338(0, 63, 0);
        for (class_2248 block : List.of(class_2246.field_10029, class_2246.field_10092, class_2246.field_17350,
                class_2246.field_10036, class_2246.field_23860, class_2246.field_16999, class_2246.WATER)) {
            world.setBlock(top, block);
            // Each listed block, water included, must make the search fail with 0.
            assertHas(boot.run("alice /rtp"), "Couldn't find a safe location. Try again.", "returned 0");
        }
        world.setBlock(top, class_2246.GROUND);
        // On plain ground the player lands centred on top of the block at y 63, at 0.50, 64.00,
        // 0.50.
        assertHas(boot.run("alice /rtp", "wait 0.1"), "RTP complete!", "alice is now at minecraft:overworld (0.50, 64.00, 0.50)");
    }

    @Test
    void theBorderMarginAndTheHardMaximumKeepTheSpotInside() throws Exception {
        Boot boot = new Boot(dir, Boot.FAST, false);
        // With a border of 100 and the default 16-block margin, each of five landings must stay
        // within 35 blocks of the origin on both axes.
        boot.run("join alice", "op alice", "border 100");
        class_3222 alice = boot.player("alice");
        for (int i = 0; i < 5; i++) {
            assertHas(boot.run("alice /rtp", "wait 0.1"), "RTP complete!");
            assertTrue(Math.abs(alice.method_23317()) <= 35 && Math.abs(alice.method_23321()) <= 35, alice.where());
        }
        // A hard maximum radius of 10 is set live and the border widened, so the radius alone
        // bounds the spot: within 11 blocks on both axes.
        ServerUtils.getConfig().get().rtpHardMaxRadius = 10;
        boot.run("border 60000000");
        for (int i = 0; i < 5; i++) {
            assertHas(boot.run("alice /rtp", "wait 0.1"), "RTP complete!");
            assertTrue(Math.abs(alice.method_23317()) <= 11 && Math.abs(alice.method_23321()) <= 11, alice.where());
        }
    }

    @Test
    void unloadedChunksAreSkippedWhenLoadingIsOff() throws Exception {
        Boot boot = new Boot(dir, "{\"rtpLoadChunks\": false}", false);
        // With chunk loading off, the test expects no spot to be found.
        assertHas(boot.run("join alice", "alice /rtp"), "Couldn't find a safe location. Try again.");
    }

    // Missing worlds and the console

    @Test
    void aPendingHomeRtpOrBackIntoAMissingOrInvalidWorldIsDropped() throws Exception {
        Boot boot = new Boot(dir, "{\"homeWarmupSeconds\": 1}", false);
        boot.run("join alice", "join bob");
        // The data manager is used directly to plant homes, random teleports and last locations in
        // the end, which the server lacks, and in a name that is no valid world id.
        PlayerDataManager data = ServerUtils.getPlayerDataManager();
        UUID alice = Main.uuidOf("alice"), bob = Main.uuidOf("bob");
        class_243 spot = new class_243(5, 64, 5);
        data.setHome(alice, "gone", spot, "minecraft:the_end");
        data.setHome(bob, "bad", spot, "Bad World");
        assertHas(boot.run("alice /home gone", "bob /home bad", "wait 1.2"),
            "[alice] World no longer available for home teleport.", "[bob] Invalid world for pending home teleport.");

        data.scheduleRtp(alice, "minecraft:the_end", 5, 64, 5, 0);
        data.scheduleRtp(bob, "Bad World", 5, 64, 5, 0);
        assertHas(boot.run("wait 0.1"), "[alice] World no longer available for RTP.", "[bob] Invalid world for pending RTP.");
        // Both failing pending teleports are removed, leaving no pending keys.
        assertTrue(data.getPendingRtpKeysSnapshot().isEmpty());

        data.setLastLocation(alice, spot, "minecraft:the_end");
        data.setLastLocation(bob, spot, "Bad World");
        // A missing world answers 1 with a message, while an invalid name answers 0.
        assertHas(boot.run("alice /back"), "World not found!", "returned 1");
        assertHas(boot.run("bob /back"), "Invalid world for previous location.", "returned 0");
    }

    @Test
    void theConsoleGetsZero() throws Exception {
        Boot boot = new Boot(dir, null, false);
        // The console is not a player, so each of these player commands answers 0.
        for (String command : List.of("/home", "/sethome", "/homes", "/tpaccept", "/rtp", "/back")) {
            assertHas(boot.run("console " + command), "returned 0");
        }
    }

    private static int count(String text, String part) {
        // Splitting on the quoted text with limit -1 keeps trailing empty parts, so X in aXbX
        // gives a, b and an empty part: 3 parts, 2 matches.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}
