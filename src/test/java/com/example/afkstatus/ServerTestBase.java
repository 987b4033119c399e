/*
 * Gives each test its own empty game folder with a config directory, starts a DedicatedServer
 * whose output lines all go into one list, feeds it console lines, and reads back what each
 * recipient saw and what the config files hold.
 */
package com.example.afkstatus;

import net.minecraft.server.dedicated.DedicatedServer;
import net.minecraft.world.scores.PlayerTeam;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

/** Starts the mod in the stand-in server, on a game folder of the test's own under target/. */
abstract class ServerTestBase {
    Path gameDir;
    DedicatedServer server;
    /**
     * Each entry starts with its recipient in brackets, as in "[bob] hi"; shownTo relies on that
     * form.
     */
    final List<String> shown = new ArrayList<>();

    @BeforeEach
    void emptyGameFolder(TestInfo info) throws IOException {
        // The folder is named after the class and the test method, so no two tests share saved
        // files.
        gameDir = Path.of("target", "test-servers", getClass().getSimpleName() + "-" + info.getTestMethod().get().getName());
        if (Files.exists(gameDir)) {
            try (Stream<Path> files = Files.walk(gameDir)) {
                // Reverse order deletes files before the folders that hold them.
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(file);
            }
        }
        Files.createDirectories(gameDir.resolve("config"));
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
    }

    void start() throws Exception {
        // Cleared on every start, so after a restart only new lines are read.
        shown.clear();
        server = new DedicatedServer(gameDir, shown::add);
        server.start();
    }

    /** Console lines, each followed by a tick, as the server's console carries them out. */
    void type(String... lines) {
        for (String line : lines) {
            server.execute(line);
            // The tick after each line runs the per-tick checks, such as movement, before the next
            // line.
            server.tick();
        }
    }

    void waitSeconds(double seconds) throws InterruptedException {
        // Real time must pass because the timeouts are measured in milliseconds; the tick
        // afterwards lets them take effect.
        Thread.sleep((long) (seconds * 1000));
        server.tick();
    }

    /** What NAME was shown, oldest first. */
    List<String> shownTo(String name) {
        // The prefix "[", name and "] " is the name's length plus 3 characters, so "[bob] hi"
        // gives "hi".
        return shown.stream().filter(l -> l.startsWith("[" + name + "] ")).map(l -> l.substring(name.length() + 3)).toList();
    }

    String lastShownTo(String name) {
        List<String> lines = shownTo(name);
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }

    String teamOf(String name) {
        PlayerTeam team = server.getScoreboard().getPlayersTeam(name);
        return team == null ? null : team.getName();
    }

    Path config(String file) {
        return gameDir.resolve("config").resolve(file);
    }

    String read(String file) throws IOException {
        return Files.readString(config(file));
    }

    void write(String file, String text) throws IOException {
        Files.writeString(config(file), text);
    }

    static String uuid(String name) {
        // This is the UUID Minecraft gives an offline player, built from "OfflinePlayer:" and the
        // name.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
