/*
 * Checks the rules the jobs rest on: how language keys map, which kick timeout applies, who may
 * run what, the number bounds, how saved files load, how small movements count, and what happens
 * when a player's original team disappears.
 */
package com.example.afkstatus;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules the jobs rest on. */
class RulesTest extends ServerTestBase {

    @Test
    void languageKeys_acceptCodesCaseAndSpaces_andFallBackToEnglish() throws Exception {
        // Codes, case, spaces and a locale form all map to a key; an unknown code or null gives
        // english.
        assertEquals("french", AFKManager.normalizeLangKey(" FR "));
        assertEquals("spanish", AFKManager.normalizeLangKey("es_es"));
        assertEquals("japanese", AFKManager.normalizeLangKey("Jap"));
        assertEquals("english", AFKManager.normalizeLangKey("xx"));
        assertEquals("english", AFKManager.normalizeLangKey(null));
        start();
        type("join bob", "bob /afk", "bob /afk language De", "bob /afk");
        // The lines naming bob are the broadcast notices; filtering them out leaves bob's own
        // replies, which switch from English to German with the key De.
        assertEquals(List.of("[AFK-STATUS] You are now AFK", "[AFK-STATUS] Sprache auf Deutsch gesetzt.",
                "[AFK-STATUS] Du bist nicht mehr AFK"), shownTo("bob").stream().filter(l -> !l.contains("bob")).toList());
    }

    @Test
    void kickTimeout_personalAboveZeroOverridesTheDefault_andZeroNeverKicks() throws Exception {
        start();
        // The default kick timeout is 0 and only bob has a personal 1s, so after 1.2s bob is
        // kicked while carol, also AFK, stays, showing that 0 never kicks.
        type("/afk kick", "/afk kick time 0 all", "join bob", "join carol", "/afk kick time 1 bob", "bob /afk", "carol /afk");
        waitSeconds(1.2);
        type("/afk list");
        assertEquals("disconnected: [AFK-STATUS] You were disconnected for being AFK.", lastShownTo("bob"));
        assertEquals("[AFK-STATUS] AFK players: carol", lastShownTo("console"));
    }

    @Test
    void permissions_keepOperatorCommandsFromPlayers_andConsoleNeedsAPlayerExceptForList() throws Exception {
        start();
        // bob is no operator: kick is refused, time is hidden so it does not parse and Tab leaves
        // it out, he may not target alice, and all is refused.
        type("join alice", "join bob", "bob /afk kick", "bob /afk time", "bob tab /afk ", "bob /afk kick time 30 alice",
                "bob /afk kick time 30 all");
        assertEquals(List.of("Permission denied.", "Unknown or incomplete command", "suggestions: kick, help, list, language, notify",
                "You can only change your own kick timeout.", "Permission denied."), shownTo("bob"));
        String saved = read("AFKStatus-config.json");
        // None of bob's attempts reached the saved config.
        assertTrue(saved.contains("\"kickEnabled\": false") && !saved.contains(uuid("alice")));
        type("/afk help", "/afk list");
        assertEquals(List.of("A player is required to run this command here", "[AFK-STATUS] No AFK players"), shownTo("console"));
    }

    @Test
    void bounds_idleTimeoutFromOne_kickTimeFromMinusOne() throws Exception {
        start();
        // 0 is below the idle minimum of 1 and -2 below the kick minimum of -1, so the parser
        // rejects both before any command runs; -1 is taken as disabling the default, like 0.
        type("join alice op", "alice /afk time 0", "alice /afk kick time -2 all", "alice /afk kick time -1 all");
        List<String> replies = shownTo("alice");
        assertTrue(replies.get(0).contains("less than 1"));
        assertTrue(replies.get(1).contains("less than -1"));
        assertEquals("[AFK-STATUS] Global AFK kick disabled.", replies.get(2));
        // The rejected 0 left the saved idle timeout at its 30000 default.
        assertTrue(read("AFKStatus-config.json").contains("\"idleTimeoutMs\": 30000"));
    }

    @Test
    void loadingTheConfig_changesOnlyPresentKeys_andDropsBadPersonalEntries() throws Exception {
        // Only two keys are present, and perPlayerKickMs holds a key that is no UUID, a zero for
        // bob and 7000 for alice.
        write("AFKStatus-config.json", "{\"idleTimeoutMs\": 5000, \"perPlayerKickMs\": {\"not-a-uuid\": 9000, \""
                + uuid("bob") + "\": 0, \"" + uuid("alice") + "\": 7000}}");
        start();
        type("join alice op", "join bob op", "alice /afk time", "alice /afk kick time", "bob /afk kick time", "alice /afk time 6");
        assertEquals(List.of("[AFK-STATUS] AFK timeout is currently 5s", "[AFK-STATUS] AFK kick timeout is currently 7s (personal)",
                "[AFK-STATUS] AFK timeout changed to 6s"), shownTo("alice"));
        // bob's zero entry was dropped, so the 300s default applies to him.
        assertEquals("[AFK-STATUS] AFK kick timeout is currently 300s (default)", shownTo("bob").get(0));
        // Setting 6s saves the file: the absent kickEnabled is written with its default false, and
        // the dropped entries are gone.
        String saved = read("AFKStatus-config.json");
        assertTrue(saved.contains("\"kickEnabled\": false"));
        assertFalse(saved.contains("not-a-uuid") || saved.contains(uuid("bob")));
    }

    @Test
    void savedFiles_skipKeysThatAreNotUuids_andEmptyFilesLoadNothing() throws Exception {
        write("AFKStatus-player-langs.json", "{\"not-a-uuid\": \"french\", \"" + uuid("bob") + "\": \"german\"}");
        // A true entry turns notifications off, since carol sees nothing when bob goes AFK.
        write("AFKStatus-notifications.json", "{\"not-a-uuid\": true, \"" + uuid("carol") + "\": true}");
        start();
        type("join bob", "join carol", "bob /afk");
        assertEquals(List.of("[AFK-STATUS] bob ist jetzt AFK", "[AFK-STATUS] Du bist jetzt AFK"), shownTo("bob"));
        assertEquals(List.of(), shownTo("carol"));
        server.stop();
        // Empty files load nothing, so bob falls back to English.
        write("AFKStatus-player-langs.json", "");
        write("AFKStatus-notifications.json", "");
        start();
        type("join bob", "bob /afk");
        assertEquals("[AFK-STATUS] You are now AFK", lastShownTo("bob"));
    }

    @Test
    void movementBelowTheThresholds_isNotActivity_butDriftAddsUp() throws Exception {
        start();
        type("join bob", "bob /afk");
        ServerPlayer bob = server.getPlayerList().getPlayerByName("bob");
        // A shift of 0.0008 and a turn of 0.4 degrees are each too small to count as activity.
        bob.setPos(0.0008, 0, 0);
        bob.setYRot(0.4f);
        server.tick();
        assertEquals("AFKStatus_AFK", teamOf("bob"));
        // This step is again only 0.0008, yet it ends AFK, so movement is measured from a point
        // that did not follow the first small step.
        bob.setPos(0.0016, 0, 0);
        server.tick();
        assertNull(teamOf("bob"));
    }

    @Test
    void originalTeamDeletedWhileAfk_leavesThePlayerWithoutATeam() throws Exception {
        start();
        type("join bob", "team red RED [Red] bob", "bob /afk");
        // Deleting red while bob is AFK leaves no team to return to; when his AFK ends he has
        // none, and the notice carries no prefix.
        server.getScoreboard().removePlayerTeam(server.getScoreboard().getPlayerTeam("red"));
        type("bob move");
        assertNull(teamOf("bob"));
        assertEquals("[AFK-STATUS] bob is no longer AFK", lastShownTo("bob"));
    }
}
