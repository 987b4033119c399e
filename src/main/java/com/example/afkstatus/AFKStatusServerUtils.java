/*
 * Provides server-side helpers built on ServerLifecycleHooks, and stores a map from player UUID to
 * language name as pretty-printed JSON in the Forge config directory. The player lookups return an
 * empty collection or null when no server is running, so callers can use them before startup or
 * after shutdown. Saving and loading are the two halves of one round trip: save writes each UUID
 * as a string, and load parses it back and drops any key that is not a valid UUID. Both methods
 * are synchronized on the class, so a save and a load never interleave. Read, write and parse
 * failures are logged rather than thrown.
 */
package com.example.afkstatus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Server helper utilities:
 * - safe server accessor
 * - persistent storage for player-language mappings (JSON)
 */
public class AFKStatusServerUtils {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * The path is resolved once, when the class loads, to a fixed file name inside the config
     * directory.
     */
    private static final Path LANG_FILE = FMLPaths.CONFIGDIR.get().resolve("AFKStatus-player-langs.json");

    public static Collection<ServerPlayer> getOnlinePlayers() {
        var server = ServerLifecycleHooks.getCurrentServer();
        // When no server is running, List.of() returns an immutable empty list, so callers can
        // iterate without a null check.
        return server != null ? server.getPlayerList().getPlayers() : List.of();
    }

    public static ServerPlayer getPlayerByUUID(UUID uuid) {
        var server = ServerLifecycleHooks.getCurrentServer();
        // Returns null in two cases: when no server is running, and when no online player has that
        // UUID.
        if (server == null) return null;
        return server.getPlayerList().getPlayer(uuid);
    }

    public static void logError(String msg, Throwable t) {
        LOGGER.error(msg, t);
    }

    /**
     * Save player language mapping to JSON file in config dir.
     */
    public static synchronized void savePlayerLanguages(java.util.Map<UUID, String> map) {
        try {
            // Creating the parent directory first lets the write succeed on a fresh install where
            // the config directory does not exist yet.
            Files.createDirectories(LANG_FILE.getParent());
            java.util.Map<String, String> asStrings = new HashMap<>();
            for (var e : map.entrySet()) {
                // Entries with a null key or a null value are skipped, so the JSON holds only UUID
                // strings mapped to language names.
                if (e.getKey() == null || e.getValue() == null) continue;
                asStrings.put(e.getKey().toString(), e.getValue());
            }
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String json = gson.toJson(asStrings);
            // writeString replaces any existing file, so each save writes out the whole map rather
            // than merging with earlier contents.
            Files.writeString(LANG_FILE, json, StandardCharsets.UTF_8);
        } catch (IOException e) {
            logError("AFKStatus: failed to save player languages to " + LANG_FILE, e);
        }
    }

    /**
     * Load player language mapping from JSON file in config dir.
     */
    public static synchronized java.util.Map<UUID, String> loadPlayerLanguages() {
        java.util.Map<UUID, String> out = new HashMap<>();
        try {
            // A missing file is a normal first run, so it yields an empty map without logging
            // anything.
            if (!Files.exists(LANG_FILE)) return out;
            String json = Files.readString(LANG_FILE, StandardCharsets.UTF_8);
            Type type = new TypeToken<java.util.Map<String, String>>() {}.getType();
            java.util.Map<String, String> asStrings = new Gson().fromJson(json, type);
            // Gson returns null for an empty file, and that case is treated the same as having no
            // saved data.
            if (asStrings == null) return out;
            for (var e : asStrings.entrySet()) {
                try {
                    // UUID.fromString throws IllegalArgumentException for a malformed key; only
                    // that entry is skipped and the rest of the file is kept.
                    UUID id = UUID.fromString(e.getKey());
                    out.put(id, e.getValue());
                } catch (IllegalArgumentException ignore) {}
            }
        } catch (IOException | JsonParseException e) {
            // Both the read and the parse happen before any entry is added, so on failure the
            // error is logged and an empty map is returned.
            logError("AFKStatus: failed to load player languages from " + LANG_FILE, e);
        }
        return out;
    }
}
