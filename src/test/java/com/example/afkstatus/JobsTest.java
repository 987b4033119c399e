/*
 * Drives the mod end to end through console lines, one test per job: players join, take teams and
 * type /afk commands, then each test checks what every recipient was shown, which scoreboard team
 * a player is on, and what the JSON files under config hold. Each test starts from an empty game
 * folder, so defaults and saved files come only from the steps it runs.
 */
package com.example.afkstatus;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.server.dedicated.DedicatedServer;
import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** One test for each job of ../shared/JOBS.md, numbered as there. */
class JobsTest extends ServerTestBase {

    @Test
    void job01_startLoadsTheModAndWritesTheDefaultConfig() throws Exception {
        // Uses run() with a reader in place of start() and type(), so the console loop itself
        // carries the lines.
        server = new DedicatedServer(gameDir, shown::add);
        server.run(new BufferedReader(new StringReader("join alice\nalice /afk list\n")));
        assertEquals(List.of("[AFK-STATUS] No AFK players"), shownTo("alice"));
        // These are the defaults of a first start: 30000 ms is the 30s idle timeout that job 13
        // reports, and 300000 ms is the 300s kick timeout that job 8 reports.
        JsonObject config = JsonParser.parseString(read("AFKStatus-config.json")).getAsJsonObject();
        assertEquals(30000, config.get("idleTimeoutMs").getAsLong());
        assertFalse(config.get("kickEnabled").getAsBoolean());
        assertEquals(300000, config.get("defaultKickMs").getAsLong());
    }

    @Test
    void job02_afkTogglesTeamAndTellsEachPlayerInTheirLanguage() throws Exception {
        start();
        // bob is on red with prefix [Red] before going AFK, and alice has switched to French
        // first, so one toggle shows the same event to each player in their own language.
        type("join alice", "join bob", "team red RED [Red] bob", "alice /afk language fr", "bob /afk");
        assertEquals("[AFK-STATUS] You are now AFK", lastShownTo("bob"));
        assertEquals("[AFK-STATUS] [Red]bob est maintenant AFK", lastShownTo("alice"));
        assertEquals("AFKStatus_AFK", teamOf("bob"));
        // While AFK, bob sits on the mod's own team, whose prefix replaces [Red], yet the notice
        // to alice still names him with [Red].
        assertEquals("[AFK] ", server.getScoreboard().getPlayerTeam("AFKStatus_AFK").getPlayerPrefix().getString());
        type("bob /afk");
        assertEquals("[AFK-STATUS] You are no longer AFK", lastShownTo("bob"));
        assertEquals("[AFK-STATUS] [Red]bob n'est plus AFK", lastShownTo("alice"));
        assertEquals("red", teamOf("bob"));
        type("/afk");
        assertEquals(List.of("A player is required to run this command here"), shownTo("console"));
    }

    @Test
    void job03_idlePlayerTurnsAfkOncePerPeriod() throws Exception {
        start();
        // The console sets the idle timeout to 1s before bob joins, so 1.2s without input is past
        // it.
        type("/afk time 1", "join bob");
        waitSeconds(1.2);
        // Two more ticks follow the first AFK notice; bob's shown list holding a single line
        // proves he is not announced again while still idle.
        type("/afk list", "/afk list");
        assertEquals(List.of("[AFK-STATUS] bob is now AFK"), shownTo("bob"));
        assertEquals("AFKStatus_AFK", teamOf("bob"));
    }

    @Test
    void job04_movingOrTurningEndsAfk() throws Exception {
        start();
        // Both the move and the look end AFK with a notice that still carries [Red], and each time
        // bob is back on red.
        type("join bob", "team red RED [Red] bob", "bob /afk", "bob move");
        assertEquals("[AFK-STATUS] [Red]bob is no longer AFK", lastShownTo("bob"));
        assertEquals("red", teamOf("bob"));
        type("bob /afk", "bob look");
        assertEquals("[AFK-STATUS] [Red]bob is no longer AFK", lastShownTo("bob"));
        assertEquals("red", teamOf("bob"));
    }

    @Test
    void job05_chattingEndsAfk() throws Exception {
        start();
        type("join alice", "join bob", "team red RED [Red] bob", "bob /afk", "bob chat back");
        // The end-of-AFK notice reaches alice before bob's chat line itself.
        assertEquals(List.of("[AFK-STATUS] [Red]bob is now AFK", "[AFK-STATUS] [Red]bob is no longer AFK", "<bob> back"), shownTo("alice"));
        assertEquals("red", teamOf("bob"));
    }

    @Test
    void job06_afkPlayerIsKickedInTheirLanguage() throws Exception {
        start();
        // Kick is off by default, so the first console line turns it on and the second sets a 1s
        // default for everyone; both players then go AFK, bob in French.
        type("/afk kick", "/afk kick time 1 all", "join alice", "join bob", "bob /afk language fr", "bob /afk", "alice /afk");
        waitSeconds(1.2);
        // The disconnect reason is in each player's own language, and after the kicks no player is
        // left on the list.
        assertEquals("disconnected: [AFK-STATUS] Vous avez été déconnecté pour AFK.", lastShownTo("bob"));
        assertEquals("disconnected: [AFK-STATUS] You were disconnected for being AFK.", lastShownTo("alice"));
        assertTrue(server.getPlayerList().getPlayers().isEmpty());
    }

    @Test
    void job07_kickToggleIsEchoedToOperatorsAndSaved() throws Exception {
        start();
        // Only alice and carol are operators; bob's empty list shows that the echo goes to
        // operators only.
        type("join alice op", "join carol op", "join bob", "alice /afk kick");
        assertEquals(List.of("[AFK-STATUS] AFK kick enabled."), shownTo("alice"));
        assertEquals(List.of("[AFK-STATUS] AFK kick enabled."), shownTo("carol"));
        assertEquals(List.of(), shownTo("bob"));
        // The toggle is saved at once: the file holds true after the first call and false after
        // the second.
        assertTrue(read("AFKStatus-config.json").contains("\"kickEnabled\": true"));
        type("alice /afk kick");
        assertEquals("[AFK-STATUS] AFK kick disabled.", lastShownTo("alice"));
        assertTrue(read("AFKStatus-config.json").contains("\"kickEnabled\": false"));
    }

    @Test
    void job08_kickTimeShowsTheCallersEffectiveTimeout() throws Exception {
        start();
        // With no personal value, alice's effective timeout is the 300s default; after she sets 60
        // for herself it reads 60s (personal).
        type("join alice op", "alice /afk kick time");
        assertEquals("[AFK-STATUS] AFK kick timeout is currently 300s (default)", lastShownTo("alice"));
        type("alice /afk kick time 60 alice", "alice /afk kick time");
        assertEquals("[AFK-STATUS] AFK kick timeout is currently 60s (personal)", lastShownTo("alice"));
        // bob is no operator yet may set his own timeout; RulesTest checks that he cannot set
        // someone else's.
        type("join bob", "bob /afk kick time 50 bob", "bob /afk kick time");
        assertEquals(List.of("[AFK-STATUS] AFK kick timeout for bob set to 50s.", "[AFK-STATUS] AFK kick timeout is currently 50s (personal)"),
                shownTo("bob"));
    }

    @Test
    void job09_personalKickTimeoutIsSetRemovedOrItsPlayerNotFound() throws Exception {
        start();
        type("join alice op", "join bob", "alice /afk kick time 40 bob");
        assertEquals("[AFK-STATUS] AFK kick timeout for bob set to 40s.", lastShownTo("alice"));
        // Personal timeouts are saved in milliseconds under the player's UUID, so 40s becomes
        // 40000.
        assertTrue(read("AFKStatus-config.json").contains("\"" + uuid("bob") + "\": 40000"));
        // Zero removes the entry instead of saving 0, so bob's UUID leaves the file.
        type("alice /afk kick time 0 bob");
        assertEquals("[AFK-STATUS] Removed AFK kick timeout for bob.", lastShownTo("alice"));
        assertFalse(read("AFKStatus-config.json").contains(uuid("bob")));
        type("alice /afk kick time 5 zed");
        assertEquals("Player not found: zed", lastShownTo("alice"));
    }

    @Test
    void job10_defaultKickTimeoutIsSetOrDisabled() throws Exception {
        start();
        // The target all sets the default for everyone, saved as 45000 ms.
        type("join alice op", "alice /afk kick time 45 all");
        assertEquals("[AFK-STATUS] Default AFK kick timeout set to 45s for everyone.", lastShownTo("alice"));
        assertTrue(read("AFKStatus-config.json").contains("\"defaultKickMs\": 45000"));
        // Zero for all is saved as 0 and disables the default, unlike zero for one player, which
        // removes that player's entry.
        type("alice /afk kick time 0 all");
        assertEquals("[AFK-STATUS] Global AFK kick disabled.", lastShownTo("alice"));
        assertTrue(read("AFKStatus-config.json").contains("\"defaultKickMs\": 0"));
    }

    @Test
    void job11_helpIsInThePlayersLanguage() throws Exception {
        start();
        type("join bob", "bob /afk language de", "bob /afk help");
        // Only the first two help lines are checked; the reply is one message with line breaks.
        assertTrue(lastShownTo("bob").startsWith("[AFK-STATUS] /afk — AFK-Status umschalten\n/afk help — diese Hilfe anzeigen"));
    }

    @Test
    void job12_listShowsAfkPlayersInTheirOriginalTeamsPrefix() throws Exception {
        start();
        // With no one AFK the list says so; once bob is AFK it names him with the [Red] prefix of
        // the team he left, not the AFK team's prefix.
        type("join alice", "join bob", "team red RED [Red] bob", "alice /afk list");
        assertEquals("[AFK-STATUS] No AFK players", lastShownTo("alice"));
        type("bob /afk", "alice /afk list");
        assertEquals("[AFK-STATUS] AFK players: [Red]bob", lastShownTo("alice"));
    }

    @Test
    void job13_idleTimeoutIsShownAndSaved() throws Exception {
        start();
        type("join alice op", "alice /afk time");
        assertEquals("[AFK-STATUS] AFK timeout is currently 30s", lastShownTo("alice"));
        type("alice /afk time 90");
        assertEquals("[AFK-STATUS] AFK timeout changed to 90s", lastShownTo("alice"));
        assertTrue(read("AFKStatus-config.json").contains("\"idleTimeoutMs\": 90000"));
    }

    @Test
    void job14_languageIsShownListedAndSet() throws Exception {
        start();
        // The code JA in capitals selects japanese; from then on the confirmation and the status
        // come back in Japanese, and the choice is saved under bob's UUID.
        type("join bob", "bob /afk language", "bob /afk language list", "bob /afk language JA", "bob /afk language");
        assertEquals(List.of("[AFK-STATUS] Current language : english",
                "[AFK-STATUS] Supported languages: english, french, spanish, italian, german, portuguese, russian, japanese, korean, polish",
                "[AFK-STATUS] 言語を日本語に設定しました。",
                "[AFK-STATUS] 現在の言語 : japanese"), shownTo("bob"));
        assertTrue(read("AFKStatus-player-langs.json").contains("\"" + uuid("bob") + "\": \"japanese\""));
    }

    @Test
    void job15_notificationsAreShownAndSwitched() throws Exception {
        start();
        // bob checks the state and turns it off; he then does not see alice go AFK, since his list
        // holds only his two replies.
        type("join alice", "join bob", "bob /afk notify", "bob /afk notify off", "alice /afk");
        assertEquals(List.of("[AFK-STATUS] AFK notifications currently: enabled", "[AFK-STATUS] AFK notifications disabled"), shownTo("bob"));
        // Turning notifications off saves bob's UUID in the notifications file.
        assertTrue(read("AFKStatus-notifications.json").contains(uuid("bob")));
        // Once they are back on, bob sees alice's next toggle, which ends her AFK.
        type("bob /afk notify on", "alice /afk");
        assertEquals("[AFK-STATUS] alice is no longer AFK", lastShownTo("bob"));
    }

    @Test
    void job16_tabSuggestsTargetsAndLanguages() throws Exception {
        start();
        // The trailing space leaves an empty last word, so every choice at that point is offered:
        // all and each online name as the kick target, and every language key for bob.
        type("join alice op", "join bob", "alice tab /afk kick time 30 ", "bob tab /afk language ");
        assertEquals("suggestions: all, alice, bob", lastShownTo("alice"));
        assertTrue(lastShownTo("bob").contains("english, french, spanish, italian, german, portuguese, russian, japanese, korean, polish"));
    }

    @Test
    void job17_loginTakesAPlayerOffAnOldAfkTeam() throws Exception {
        start();
        // The AFK team and bob's place on it exist before he joins; joining takes him off it, and
        // he is put on no other team.
        type("team AFKStatus_AFK GRAY [AFK] bob", "join bob");
        assertNull(teamOf("bob"));
    }

    @Test
    void job18_logoutPutsAnAfkPlayerBackOnTheirTeam() throws Exception {
        start();
        type("join bob", "team red RED [Red] bob", "bob /afk", "bob quit");
        assertEquals("red", teamOf("bob"));
    }

    @Test
    void job19_serverStopPutsAfkPlayersBackOnTheirTeams() throws Exception {
        start();
        type("join bob", "team red RED [Red] bob", "bob /afk");
        // The check comes after stop, so the team is restored during shutdown.
        server.stop();
        assertEquals("red", teamOf("bob"));
    }

    @Test
    void job20_settingsComeBackAfterARestart() throws Exception {
        start();
        // Everything is changed before the stop: idle 5s, kick on, default 20s, bob's personal
        // 40s, bob's language French and bob's notifications off.
        type("join alice op", "join bob op", "alice /afk time 5", "alice /afk kick", "alice /afk kick time 20 all",
                "alice /afk kick time 40 bob", "bob /afk language fr", "bob /afk notify off");
        server.stop();
        // start() clears the shown lines, so the checks see only what follows the restart.
        start();
        type("join alice op", "join bob op", "alice /afk time", "alice /afk kick time", "bob /afk kick time",
                "bob /afk notify", "alice /afk", "alice /afk kick");
        assertEquals(List.of("[AFK-STATUS] AFK timeout is currently 5s", "[AFK-STATUS] AFK kick timeout is currently 20s (default)",
                "[AFK-STATUS] alice is now AFK", "[AFK-STATUS] You are now AFK", "[AFK-STATUS] AFK kick disabled."), shownTo("alice"));
        // bob gets his replies in French and, with notifications off, not alice's AFK notice,
        // while the operator echo of the kick toggle stays in English.
        assertEquals(List.of("[AFK-STATUS] Délai de kick AFK actuel : 40s (personnel)",
                "[AFK-STATUS] Notifications AFK actuellement : désactivées", "[AFK-STATUS] AFK kick disabled."), shownTo("bob"));
    }
}
