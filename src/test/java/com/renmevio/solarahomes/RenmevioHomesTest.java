/*
 * Drives the whole plug-in end to end. Each test may write a config.yml, then starts StandInServer
 * on a temporary plugins folder, feeds it console lines as a player or the console would type
 * them, and compares the plain text printed back. Most assertions look for substrings, so the
 * lines around them can change without failing a test.
 */
package com.renmevio.solarahomes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.StandInServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in as the stand-in server loads it (plugin.yml, onEnable, its listeners, command and
 * scheduler), driven by console lines as a person would type them.
 */
class RenmevioHomesTest {

    /**
     * This is what the 99 ticks after a teleport request print under the default delay; the
     * teleport itself comes on the 100th tick.
     */
    private static final String COUNTDOWN = "[Alex] Teleporting in 5s...\n[Alex] Teleporting in 4s...\n"
            + "[Alex] Teleporting in 3s...\n[Alex] Teleporting in 2s...\n[Alex] Teleporting in 1s...\n";

    /**
     * JUnit gives each test a fresh folder, and every start within one test reuses it, so a
     * restarted server finds the homes saved before.
     */
    @TempDir
    File plugins;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    /**
     * A non-null config is written before the server is built, so the plug-in reads it on enable.
     * A null config leaves the plug-in to write its own file.
     */
    private void start(String config) throws Exception {
        if (config != null) {
            Files.createDirectories(plugins.toPath().resolve("RenmevioHomes"));
            Files.writeString(plugins.toPath().resolve("RenmevioHomes/config.yml"), config);
        }
        server = new StandInServer(plugins, new PrintStream(output, true, StandardCharsets.UTF_8));
    }

    /** Runs console lines and returns what they printed. */
    private String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.run(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    /**
     * Uses the same offline-mode UUID as StandInServer.join to find that player's saved file; it
     * throws if no file exists yet.
     */
    private String homesFile(String name) throws IOException {
        UUID playerId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return Files.readString(plugins.toPath().resolve("RenmevioHomes/homes/" + playerId + ".yml"));
    }

    @Test
    void homeOpensPageOneForPlayersOnly() throws Exception {
        start(null);
        // Traced default layout: slots 19 to 25 hold Home-1 to Home-7, slots 28 to 34 hold their
        // Set buttons, 45 and 53 turn pages, and 49 shows page 1 of 2.
        String menu = run("join Alex world 0 64 0", "Alex /home");

        assertTrue(new File(plugins, "RenmevioHomes/config.yml").isFile());
        assertTrue(menu.contains("[Alex] opens Your Homes [Page 1]\n  19 Home-1 (LIGHT_GRAY_BED x1)\n"), menu);
        assertTrue(menu.contains("  25 Home-7 (LIGHT_GRAY_BED x1)\n  28 Set Home-1 (GRAY_DYE x1)\n"), menu);
        assertTrue(menu.contains("  34 Set Home-7 (GRAY_DYE x1)\n  45 Previous Page (ARROW x1)\n  49 Page 1 / 2 (PAPER x1)\n  53 Next Page (ARROW x1)\n[Alex] hears BLOCK_CHEST_OPEN\n"), menu);
        assertEquals("[console] Only players can use this command.\n", run("/home"));
    }

    @Test
    void settingAHomeStoresItAndReopensWithItsButtons() throws Exception {
        start(null);
        // The home keeps x 1.5, y 64 and z -2 as doubles, with yaw and pitch 0 because join always
        // starts players facing that way.
        String set = run("join Alex world 1.5 64 -2", "Alex /home", "Alex click 28");

        assertTrue(set.contains("[Alex] Home set!\n[Alex] opens Your Homes [Page 1]\n  19 Home-1 (BLUE_BED x1)\n"), set);
        assertTrue(set.contains("  28 Teleport Home-1 (GREEN_DYE x1)\n") && set.contains("  37 Delete Home-1 (RED_DYE x1)\n"), set);
        assertTrue(homesFile("Alex").contains("homes:\n  home-1:\n    world: world\n    x: 1.5\n    y: 64.0\n    z: -2.0\n    yaw: 0.0\n    pitch: 0.0\n"));
    }

    @Test
    void teleportCountsDownThenMovesThePlayer() throws Exception {
        start(null);
        run("join Alex world 0 64 0", "Alex /home", "Alex click 28", "Alex move 10 64 10");

        assertTrue(run("Alex /home", "Alex click 28").contains("[Alex] closes the inventory\n"));
        assertEquals(COUNTDOWN, run("tick 99"));
        assertEquals("[Alex] teleported to world 0.0 64.0 0.0\n[Alex] hears ENTITY_ENDERMAN_TELEPORT\n", run("tick"));
    }

    @Test
    void walkingCancelsTheCountdownButTurningAndANewRequestDoNot() throws Exception {
        start(null);
        run("join Alex world 0 64 0", "Alex /home", "Alex click 28", "Alex move 10 64 10", "Alex /home", "Alex click 28");

        // The same position with yaw 90 and pitch 45 is a pure turn, which leaves the pending
        // teleport alone.
        assertEquals("[Alex] move 10 64 10 90 45: allowed\n", run("Alex move 10 64 10 90 45"));
        run("tick 40", "Alex /home");
        assertEquals("[Alex] closes the inventory\n[Alex] click 28: cancelled\n", run("Alex click 28"));
        // A new request forty ticks into the first countdown restarted it. The next 99 ticks print
        // all five lines, so the teleport comes 100 ticks after the second click, not 60.
        assertEquals(COUNTDOWN, run("tick 99"));
        assertTrue(run("tick").contains("teleported to"));

        run("Alex /home", "Alex click 28", "tick 30");
        // From 0 64 0, one block along z is real walking, so the countdown ends before the move
        // itself is allowed.
        assertEquals("[Alex] Teleport cancelled!\n[Alex] move 0 64 1: allowed\n", run("Alex move 0 64 1"));
        assertEquals("", run("tick 200"));
    }

    @Test
    void deleteRemovesASetHomeAndIgnoresAnEmptySlot() throws Exception {
        start(null);
        run("join Alex world 0 64 0", "Alex /home", "Alex click 28");

        String deleted = run("Alex click 37");
        assertTrue(deleted.contains("[Alex] Home deleted!\n[Alex] opens Your Homes [Page 1]\n") && deleted.contains("28 Set Home-1"), deleted);
        assertFalse(homesFile("Alex").contains("home-1"));
        // Slot 37 is now empty, so the click is only cancelled, with no message and no reopened
        // menu.
        assertEquals("[Alex] click 37: cancelled\n", run("Alex click 37"));
    }

    @Test
    void pagesTurnWithinTheirBoundsAndMapSlotsToTheirHomes() throws Exception {
        start(null);
        run("join Alex world 0 64 0", "Alex /home");

        assertEquals("[Alex] click 45: cancelled\n", run("Alex click 45"));
        // Page 2 maps slots 19 to 25 to Home-8 through Home-14, so slot 28 there sets home-8. The
        // paper stack holds 2 to show the page number.
        String second = run("Alex click 53");
        assertTrue(second.contains("[Alex] opens Your Homes [Page 2]\n  19 Home-8 (LIGHT_GRAY_BED x1)\n"), second);
        assertTrue(second.contains("  25 Home-14 (LIGHT_GRAY_BED x1)\n") && second.contains("  49 Page 2 / 2 (PAPER x2)\n"), second);
        assertTrue(run("Alex click 28").contains("  28 Teleport Home-8 (GREEN_DYE x1)\n"));
        assertTrue(homesFile("Alex").contains("home-8:"));
        assertEquals("[Alex] click 53: cancelled\n", run("Alex click 53"));
        assertTrue(run("Alex click 45").contains("[Alex] opens Your Homes [Page 1]\n"));
    }

    @Test
    void onlyTheHomesMenuIsProtected() throws Exception {
        start(null);
        run("join Alex world 0 64 0", "Alex /home");

        // Raw slot 60 lies in the player's own inventory under the menu, yet any click in the view
        // is cancelled while the menu is open.
        assertEquals("[Alex] click 60: cancelled\n", run("Alex click 60"));
        // A drag is stopped only when it touches a menu slot: 60 and 61 pass, while 20 and 60 do
        // not.
        assertEquals("[Alex] drag 60 61: allowed\n", run("Alex drag 60 61"));
        assertEquals("[Alex] drag 20 60: cancelled\n", run("Alex drag 20 60"));
        // Teleporting closes the menu, leaving the player's own inventory.
        run("Alex click 28", "Alex click 28");
        assertEquals("[Alex] click 2: allowed\n", run("Alex click 2"));
        assertEquals("[Alex] drag 1 2: allowed\n", run("Alex drag 1 2"));
    }

    @Test
    void homesOutlastQuittingAndRestartingButNeedTheirWorld() throws Exception {
        start(null);
        run("join Alex world 0 64 0", "Alex /home", "Alex click 28", "Alex move 5 64 5", "Alex /home", "Alex click 28");

        // Quitting mid-countdown ends it: the next 200 ticks print nothing.
        assertEquals("", run("Alex quit", "tick 200"));
        assertEquals("RenmevioHomes disabled\n", run("stop"));
        start(null);
        assertTrue(run("join Alex world 0 64 0", "Alex /home").contains("  28 Teleport Home-1 (GREEN_DYE x1)\n"));

        start(null);
        // This fresh server only has the nether, made by this join. The saved home's world is
        // therefore not loaded, and clicking the home reports that no home is set.
        String unloaded = run("join Alex nether 0 64 0", "Alex /home", "Alex click 28");
        assertTrue(unloaded.contains("[Alex] No home set!\n[Alex] opens Your Homes [Page 1]\n"), unloaded);
    }

    @Test
    void configurationSetsTitlePagesDelayMessagesAndSounds() throws Exception {
        // Captures records sent to the RenmevioHomes logger so the single sound warning can be
        // checked exactly.
        List<String> warnings = new ArrayList<>();
        Logger logger = Logger.getLogger("RenmevioHomes");
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                warnings.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        start("max-pages: 0\ngui-title: '&6Homes %page%'\nteleport-delay: 0\nmessages:\n  set-home: '&bSaved'\n"
                + "sounds:\n  open: nope\n  teleport: block_chest_open\n");

        String menu = run("join Alex world 0 64 0", "Alex /home");
        // A max-pages of 0 still gives one page, the &6 code is stripped from the title, and the
        // unknown open sound falls back to the chest sound.
        assertTrue(menu.contains("[Alex] opens Homes 1\n") && menu.contains("  49 Page 1 / 1 (PAPER x1)\n") && menu.endsWith("[Alex] hears BLOCK_CHEST_OPEN\n"), menu);
        assertEquals(List.of("Invalid sound in config at sounds.open: nope"), warnings);
        assertEquals("[Alex] click 53: cancelled\n", run("Alex click 53"));
        assertTrue(run("Alex click 28").startsWith("[Alex] Saved\n"));
        // With no delay, the teleport happens during the click. The lower-case teleport sound name
        // is accepted, but the sound is heard only on the next tick.
        assertTrue(run("Alex move 5 64 5", "Alex /home", "Alex click 28").contains("[Alex] closes the inventory\n[Alex] teleported to world 0.0 64.0 0.0\n"));
        assertEquals("[Alex] hears BLOCK_CHEST_OPEN\n", run("tick"));
    }
}
