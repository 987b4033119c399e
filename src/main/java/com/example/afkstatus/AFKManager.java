/*
 * Tracks how long each player has been idle on the server, marks idle players as AFK by moving
 * them onto a dedicated scoreboard team, can disconnect players who stay AFK too long, and builds
 * all related chat text in ten languages. The per-player tick handler watches position and
 * rotation, and chat and toggleManualAfk also count as activity; the server tick handler compares
 * each Tracked record's last activity with the idle timeout and its AFK start time with the kick
 * timeout. Team changes go through applyAfkTeam and restoreOriginalTeam, which save and restore
 * the player's previous team name in the Tracked record. Settings live in two JSON files in the
 * Forge config directory; until loadConfig runs the built-in defaults apply, and each setter saves
 * immediately.
 */
package com.example.afkstatus;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod.EventBusSubscriber(modid = AFKStatusMod.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class AFKManager {

    /**
     * Idle time in milliseconds before a player is marked AFK; volatile because setIdleTimeout can
     * write it while the tick handler reads it. The default of 30000 means 30 seconds without
     * movement, rotation or chat.
     */
    private static volatile long idleTimeoutMs = 30_000;
    /**
     * Holds idleTimeoutMs, kickEnabled, defaultKickMs and the perPlayerKickMs object; it is
     * rewritten as a whole by saveConfig on every change.
     */
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("AFKStatus-config.json");
    /**
     * Holds only the players who turned notifications off, as a JSON object keyed by UUID string.
     */
    private static final Path NOTIFICATIONS_PATH = FMLPaths.CONFIGDIR.get().resolve("AFKStatus-notifications.json");

    /**
     * Scoreboard team used to mark AFK players; the name is compared against the player's current
     * team in several places to tell the AFK team from the player's own team.
     */
    private static final String AFK_TEAM_NAME = "AFKStatus_AFK";
    /**
     * Gray tag shown before the names of players on the AFK team; it is reapplied to the team each
     * time a player goes AFK.
     */
    private static final Component AFK_PREFIX = Component.literal("[AFK] ").withStyle(ChatFormatting.GRAY);

    /**
     * Activity record per online player, keyed by UUID; entries are created on login or lazily by
     * computeIfAbsent and dropped on logout.
     */
    private static final Map<UUID, Tracked> tracked = new ConcurrentHashMap<>();
    /**
     * Time in milliseconds at which a player went AFK, used only to measure the kick timeout; it
     * is cleared whenever the player leaves AFK, logs out or is kicked.
     */
    private static final Map<UUID, Long> playerAfkSince = new ConcurrentHashMap<>();

    /**
     * Languages chosen explicitly with setPlayerLanguage; these win over autoLang in
     * getPlayerLanguage.
     */
    private static final Map<UUID, String> manualLang = new ConcurrentHashMap<>();
    /**
     * Second source of a player's language, consulted by getPlayerLanguage only when no manual
     * choice exists.
     */
    private static final Map<UUID, String> autoLang = new ConcurrentHashMap<>();
    /**
     * Presence of a UUID means notifications are off; absence means on, so players with no record
     * receive broadcasts by default. The value is always true when written.
     */
    private static final Map<UUID, Boolean> notificationsDisabled = new ConcurrentHashMap<>();

    /**
     * Canonical language keys; normalizeLangKey maps every input to one of these, and
     * supportedLangsDisplay joins them for display.
     */
    private static final List<String> SUPPORTED_LANGS = List.of("english", "french", "spanish", "italian", "german", "portuguese", "russian", "japanese", "korean", "polish");

    /**
     * Runs String.format on the text, then returns a gold "[AFK-STATUS]" tag with the result
     * appended in yellow after a space; every tr method except trPlayerWentAfk and
     * trPlayerReturnedFromAfk builds its reply through this.
     */
    public static MutableComponent createAFKMessage(String messageFormat, Object... args) {
        String formattedMessage = String.format(messageFormat, args);
        return Component.literal("[AFK-STATUS]").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(" " + formattedMessage).withStyle(ChatFormatting.YELLOW));
    }

    /**
     * Finds the team whose colour and affixes should decorate the player's name, ignoring the AFK
     * team; returns null when there is no server, no team, or any scoreboard call throws.
     */
    private static PlayerTeam findRelevantTeam(ServerPlayer player, Tracked tracked) {
        if (player == null) return null;
        try {
            MinecraftServer server = player.getServer();
            if (server == null) return null;
            Scoreboard scoreboard = server.getScoreboard();

            // While the player is AFK their current team is the AFK team, so the team name saved
            // by applyAfkTeam is checked first; if that team has since been removed, the lookup
            // falls through.
            if (tracked != null && tracked.originalTeamName != null) {
                PlayerTeam orig = scoreboard.getPlayerTeam(tracked.originalTeamName);
                if (orig != null) {
                    return orig;
                }
            }

            // Used for players who are not AFK, or whose saved team no longer exists; a current
            // team equal to the AFK team is rejected so the gray AFK styling never replaces the
            // player's own.
            PlayerTeam current = scoreboard.getPlayersTeam(player.getScoreboardName());
            if (current != null && !AFK_TEAM_NAME.equals(current.getName())) {
                return current;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Builds prefix + name in team colour + suffix from the team chosen by findRelevantTeam, or
     * the plain name in white when there is none. For a team coloured red with prefix "[Red] " the
     * result reads "[Red] Steve" with "Steve" in red.
     */
    private static Component getPlayerNameWithOriginalTeamColor(ServerPlayer player, Tracked tracked) {
        if (player == null) return Component.literal("Unknown");

        String playerName = player.getScoreboardName();
        ChatFormatting teamColor = ChatFormatting.WHITE;

        PlayerTeam team = findRelevantTeam(player, tracked);
        if (team == null) {
            return Component.literal(playerName).withStyle(teamColor);
        }

        teamColor = team.getColor();

        Component prefix = team.getPlayerPrefix();
        Component suffix = team.getPlayerSuffix();

        // Construire le nom complet : prefix + nom coloré + suffix
        MutableComponent nameComponent = Component.literal(playerName).withStyle(teamColor);

        String prefixText = prefix.getString();
        if (!prefixText.isEmpty()) {
            // cloner pour placer en début
            nameComponent = prefix.copy().append(nameComponent);
        }

        // The suffix is copied before appending because append changes the receiving component,
        // and the team's own suffix object must stay unchanged; the prefix is copied for the same
        // reason.
        String suffixText = suffix.getString();
        if (!suffixText.isEmpty()) {
            nameComponent = nameComponent.append(suffix.copy());
        }

        return nameComponent;
    }

    /**
     * Sends the went-AFK or returned message to every online player who has notifications on, each
     * in that recipient's own language.
     */
    private static void broadcastAfkNotification(ServerPlayer afkPlayer, boolean wentAfk) {
        Tracked tracked = AFKManager.tracked.get(afkPlayer.getUUID());
        // The styled name is built once and shared by all recipients; only the verb phrase after
        // it varies per language.
        Component playerNameComponent = getPlayerNameWithOriginalTeamColor(afkPlayer, tracked);

        for (ServerPlayer onlinePlayer : AFKStatusServerUtils.getOnlinePlayers()) {
            UUID playerId = onlinePlayer.getUUID();

            // Players listed in notificationsDisabled are skipped, including the AFK player
            // themself if they opted out.
            if (hasNotificationsEnabled(playerId)) {
                String lang = getPlayerLanguage(playerId);
                String messageText = wentAfk
                        ? trPlayerWentAfk(lang)
                        : trPlayerReturnedFromAfk(lang);

                Component message = Component.literal("[AFK-STATUS] ").withStyle(ChatFormatting.GOLD)
                        .append(playerNameComponent)
                        .append(Component.literal(" " + messageText).withStyle(ChatFormatting.YELLOW));

                onlinePlayer.sendSystemMessage(message);
            }
        }
    }

    /**
     * Turning notifications on deletes the entry rather than storing false, so the file only ever
     * lists opted-out players; a null id changes nothing and writes nothing.
     */
    public static void setPlayerNotifications(UUID playerId, boolean enabled) {
        if (playerId == null) return;

        if (enabled) {
            notificationsDisabled.remove(playerId);
        } else {
            notificationsDisabled.put(playerId, true);
        }
        saveNotificationsConfig();
    }

    /**
     * A null id reports disabled, so callers without a player never send notifications.
     */
    public static boolean hasNotificationsEnabled(UUID playerId) {
        if (playerId == null) return false;
        return !notificationsDisabled.containsKey(playerId);
    }

    /**
     * Synchronized so concurrent saves and loads do not interleave writes to the same file. UUID
     * keys are converted to strings because JSON object keys must be strings, giving for example
     * {"<uuid>": true}.
     */
    private static synchronized void saveNotificationsConfig() {
        try {
            // Creates the config directory if needed so the first write does not fail on a missing
            // parent.
            Files.createDirectories(NOTIFICATIONS_PATH.getParent());

            Map<String, Boolean> asStrings = new HashMap<>();
            for (Map.Entry<UUID, Boolean> e : notificationsDisabled.entrySet()) {
                if (e.getKey() != null) asStrings.put(e.getKey().toString(), e.getValue());
            }

            String json = new GsonBuilder().setPrettyPrinting().create().toJson(asStrings);
            Files.writeString(NOTIFICATIONS_PATH, json);
        } catch (IOException e) {
            AFKStatusServerUtils.logError("AFKStatus: failed to save notifications config to " + NOTIFICATIONS_PATH, e);
        }
    }

    /**
     * Missing file leaves the in-memory map untouched; read or parse errors are logged and also
     * leave it as it was before the call.
     */
    private static synchronized void loadNotificationsConfig() {
        try {
            if (!Files.exists(NOTIFICATIONS_PATH)) return;
            String json = Files.readString(NOTIFICATIONS_PATH);
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            // Cleared only after the file has been read and parsed as an object, so a broken file
            // cannot wipe the current settings.
            notificationsDisabled.clear();
            for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                try {
                    UUID id = UUID.fromString(entry.getKey());
                    boolean disabled = entry.getValue().getAsBoolean();
                    // Entries set to false are treated the same as absent; keys that are not valid
                    // UUIDs are skipped one by one instead of aborting the whole load.
                    if (disabled) notificationsDisabled.put(id, true);
                } catch (IllegalArgumentException ignored) {}
            }
        } catch (IOException | JsonParseException | IllegalStateException e) {
            AFKStatusServerUtils.logError("AFKStatus: failed to load notifications config from " + NOTIFICATIONS_PATH, e);
        }
    }

    /**
     * A null key removes the manual choice so getPlayerLanguage falls back to autoLang and then
     * English; any other key is normalized, so "FR" is stored as "french" and an unknown word such
     * as "klingon" as "english".
     */
    public static void setPlayerLanguage(UUID playerId, String langKey) {
        if (playerId == null) return;
        if (langKey == null) {
            manualLang.remove(playerId);
            AFKStatusServerUtils.savePlayerLanguages(manualLang);
            return;
        }
        langKey = normalizeLangKey(langKey);
        if (!SUPPORTED_LANGS.contains(langKey)) langKey = "english";
        manualLang.put(playerId, langKey);

        // sauvegarde immédiate
        AFKStatusServerUtils.savePlayerLanguages(manualLang);
    }

    /**
     * Replaces manual languages with the stored ones only when something was loaded; a null or
     * empty result keeps the current map, and any error is logged instead of escaping to the
     * caller.
     */
    public static void loadSavedPlayerLanguages() {
        try {
            Map<UUID, String> loaded = AFKStatusServerUtils.loadPlayerLanguages();
            if (loaded != null && !loaded.isEmpty()) {
                manualLang.clear();
                manualLang.putAll(loaded);
            }
        } catch (Throwable t) {
            AFKStatusServerUtils.logError("AFKStatus: error while loading saved player languages", t);
        }
    }

    /**
     * On first run the file does not exist, so the current defaults (30 s idle, kick off, 300 s
     * default kick) are written out to create it. Notification settings are loaded afterwards in
     * both cases.
     */
    public static void loadConfig() {
        if (Files.exists(CONFIG_PATH)) {
            try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (json.has("idleTimeoutMs")) {
                    // Values are taken as read without range checks, so a zero idle timeout marks
                    // every player AFK on the next server tick.
                    idleTimeoutMs = json.get("idleTimeoutMs").getAsLong();
                }
                if (json.has("kickEnabled")) {
                    kickEnabled = json.get("kickEnabled").getAsBoolean();
                }
                if (json.has("defaultKickMs")) {
                    defaultKickMs = json.get("defaultKickMs").getAsLong();
                }
                // Per-player timeouts are cleared only when the key is present, so a file without
                // it keeps any timeouts already in memory.
                if (json.has("perPlayerKickMs")) {
                    JsonObject obj = json.getAsJsonObject("perPlayerKickMs");
                    perPlayerKickMs.clear();
                    for (Map.Entry<String, JsonElement> entry : obj.entrySet()) {
                        try {
                            UUID id = UUID.fromString(entry.getKey());
                            long val = obj.get(entry.getKey()).getAsLong();
                            // Only positive values are kept, matching setPlayerKickTimeout where
                            // zero or less means no personal timeout; malformed entries are
                            // skipped individually.
                            if (val > 0) perPlayerKickMs.put(id, val);
                        } catch (Throwable ignored) {}
                    }
                }
            } catch (IOException | JsonParseException | IllegalStateException e) {
                AFKStatusServerUtils.logError("Impossible de lire le fichier de config AFKStatus", e);
            }
        } else {
            saveConfig();
        }
        loadNotificationsConfig();
    }

    /**
     * Resolves the display language in the order manual choice, then detected language, then
     * "english"; blank strings count as missing.
     */
    public static String getPlayerLanguage(UUID playerId) {
        if (playerId == null) return "english";
        String m = manualLang.get(playerId);
        if (m != null && !m.isBlank()) return m;
        String a = autoLang.get(playerId);
        if (a != null && !a.isBlank()) return a;
        return "english";
    }

    public static List<String> getSupportedLangs() {
        return SUPPORTED_LANGS;
    }

    public static String supportedLangsDisplay() {
        return String.join(", ", SUPPORTED_LANGS);
    }

    /**
     * Trims and lower-cases with Locale.ROOT so results do not depend on the server's locale, then
     * maps codes and names to canonical keys; " DE " becomes "german", and anything unrecognised,
     * including null, becomes "english".
     */
    public static String normalizeLangKey(String input) {
        if (input == null) return "english";
        String lower = input.trim().toLowerCase(Locale.ROOT);
        return switch (lower) {
            case "en", "english" -> "english";
            case "fr", "french" -> "french";
            case "es", "spanish", "es_es" -> "spanish";
            case "it", "italian" -> "italian";
            case "de", "german" -> "german";
            case "pt", "portuguese" -> "portuguese";
            case "ru", "russian" -> "russian";
            case "ja", "japanese", "jap" -> "japanese";
            case "ko", "korean" -> "korean";
            case "pl", "polish" -> "polish";
            default -> "english";
        };
    }

    /**
     * Like the other tr methods, normalizes first so callers can pass raw codes such as "fr";
     * every unmatched key falls to the English default branch.
     */
    public static MutableComponent trNotificationsEnabled(String langKey) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> createAFKMessage("Notifications AFK activées");
            case "spanish" -> createAFKMessage("Notificaciones AFK activadas");
            case "italian" -> createAFKMessage("Notifiche AFK attivate");
            case "german" -> createAFKMessage("AFK-Benachrichtigungen aktiviert");
            case "portuguese" -> createAFKMessage("Notificações AFK ativadas");
            case "russian" -> createAFKMessage("Уведомления AFK включены");
            case "japanese" -> createAFKMessage("AFK通知が有効になりました");
            case "korean" -> createAFKMessage("AFK 알림이 활성화되었습니다");
            case "polish" -> createAFKMessage("Powiadomienia AFK włączone");
            default -> createAFKMessage("AFK notifications enabled");
        };
    }

    public static MutableComponent trNotificationsDisabled(String langKey) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> createAFKMessage("Notifications AFK désactivées");
            case "spanish" -> createAFKMessage("Notificaciones AFK desactivadas");
            case "italian" -> createAFKMessage("Notifiche AFK disattivate");
            case "german" -> createAFKMessage("AFK-Benachrichtigungen deaktiviert");
            case "portuguese" -> createAFKMessage("Notificações AFK desativadas");
            case "russian" -> createAFKMessage("Уведомления AFK отключены");
            case "japanese" -> createAFKMessage("AFK通知が無効になりました");
            case "korean" -> createAFKMessage("AFK 알림이 비활성화되었습니다");
            case "polish" -> createAFKMessage("Powiadomienia AFK wyłączone");
            default -> createAFKMessage("AFK notifications disabled");
        };
    }

    public static MutableComponent trNotificationsStatus(String langKey, boolean enabled) {
        langKey = normalizeLangKey(langKey);
        // The status word is picked by language first and then inserted into the language's
        // sentence, so "french" with enabled false yields "Notifications AFK actuellement :
        // désactivées".
        String status = enabled ? (
                langKey.equals("french") ? "activées" :
                        langKey.equals("spanish") ? "activadas" :
                                langKey.equals("italian") ? "attivate" :
                                        langKey.equals("german") ? "aktiviert" :
                                                langKey.equals("portuguese") ? "ativadas" :
                                                        langKey.equals("russian") ? "включены" :
                                                                langKey.equals("japanese") ? "有効" :
                                                                        langKey.equals("korean") ? "활성화됨" :
                                                                                langKey.equals("polish") ? "włączone" : "enabled"
        ) : (
                langKey.equals("french") ? "désactivées" :
                        langKey.equals("spanish") ? "desactivadas" :
                                langKey.equals("italian") ? "disattivate" :
                                        langKey.equals("german") ? "deaktiviert" :
                                                langKey.equals("portuguese") ? "desativadas" :
                                                        langKey.equals("russian") ? "отключены" :
                                                                langKey.equals("japanese") ? "無効" :
                                                                        langKey.equals("korean") ? "비활성화됨" :
                                                                                langKey.equals("polish") ? "wyłączone" : "disabled"
        );

        return switch (langKey) {
            case "french" -> createAFKMessage("Notifications AFK actuellement : " + status);
            case "spanish" -> createAFKMessage("Notificaciones AFK actualmente: " + status);
            case "italian" -> createAFKMessage("Notifiche AFK attualmente: " + status);
            case "german" -> createAFKMessage("AFK-Benachrichtigungen derzeit: " + status);
            case "portuguese" -> createAFKMessage("Notificações AFK atualmente: " + status);
            case "russian" -> createAFKMessage("Уведомления AFK сейчас: " + status);
            case "japanese" -> createAFKMessage("AFK通知の現在の状態: " + status);
            case "korean" -> createAFKMessage("현재 AFK 알림 상태: " + status);
            case "polish" -> createAFKMessage("Powiadomienia AFK obecnie: " + status);
            default -> createAFKMessage("AFK notifications currently: " + status);
        };
    }

    /**
     * Returns only the phrase that follows the player's name, without the tag, because
     * broadcastAfkNotification places it after the styled name; the Japanese and Korean phrases
     * therefore start with a particle.
     */
    public static String trPlayerWentAfk(String langKey) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> "est maintenant AFK";
            case "spanish" -> "ahora está AFK";
            case "italian" -> "è ora AFK";
            case "german" -> "ist jetzt AFK";
            case "portuguese" -> "agora está AFK";
            case "russian" -> "теперь AFK";
            case "japanese" -> "がAFKになりました";
            case "korean" -> "님이 AFK 상태가 되었습니다";
            case "polish" -> "jest teraz AFK";
            default -> "is now AFK";
        };
    }

    public static String trPlayerReturnedFromAfk(String langKey) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> "n'est plus AFK";
            case "spanish" -> "ya no está AFK";
            case "italian" -> "non è più AFK";
            case "german" -> "ist nicht mehr AFK";
            case "portuguese" -> "não está mais AFK";
            case "russian" -> "больше не AFK";
            case "japanese" -> "のAFK状態が解除されました";
            case "korean" -> "님이 AFK 상태에서 돌아왔습니다";
            case "polish" -> "już nie jest AFK";
            default -> "is no longer AFK";
        };
    }

    /**
     * Builds the command help as one multi-line component: the gold tag, then one yellow line per
     * command, with the admin commands under a gold heading.
     */
    public static MutableComponent getHelpText(String langKey) {
        if (langKey == null) langKey = "english";
        langKey = normalizeLangKey(langKey);

        MutableComponent helpMessage = Component.literal("[AFK-STATUS]").withStyle(ChatFormatting.GOLD);

        switch (langKey) {
            case "french":
                helpMessage.append(Component.literal(" /afk — basculer le statut AFK\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk help — afficher cette aide\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk list — liste des joueurs AFK\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language [lang] — changer/voir la langue\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language list — langues disponibles\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk notify [on/off] — gérer les notifications\n\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("Admin uniquement:\n").withStyle(ChatFormatting.GOLD))
                        .append(Component.literal("/afk time [s] — délai AFK (voir/changer)\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick — activer/désactiver l'éjection\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time [s] [joueur/all] — délai d'éjection\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time 0 [joueur/all] — désactive l'éjection").withStyle(ChatFormatting.YELLOW));
                break;
            case "spanish":
                helpMessage.append(Component.literal(" /afk — alternar estado AFK\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk help — mostrar esta ayuda\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk list — lista de jugadores AFK\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language [lang] — cambiar/ver idioma\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language list — idiomas disponibles\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk notify [on/off] — gestionar notificaciones\n\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("Solo admin:\n").withStyle(ChatFormatting.GOLD))
                        .append(Component.literal("/afk time [s] — tiempo AFK (ver/cambiar)\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick — activar/desactivar expulsión\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time [s] [jugador/all] — tiempo de expulsión\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time 0 [joueur/all] — desactivar  tiempo de expulsión").withStyle(ChatFormatting.YELLOW));
                break;
            case "italian":
                helpMessage.append(Component.literal(" /afk — cambia stato AFK\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk help — mostra questo aiuto\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk list — elenco giocatori AFK\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language [lang] — cambia/vedi lingua\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language list — lingue disponibili\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk notify [on/off] — gestire notifiche\n\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("Solo admin:\n").withStyle(ChatFormatting.GOLD))
                        .append(Component.literal("/afk time [s] — timeout AFK (vedi/cambia)\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick — attiva/disattiva espulsione\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time [s] [giocatore/all] — tempo espulsione\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time 0 [joueur/all] — disabilitare tempo espulsione").withStyle(ChatFormatting.YELLOW));
                break;
            case "german":
                helpMessage.append(Component.literal(" /afk — AFK-Status umschalten\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk help — diese Hilfe anzeigen\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk list — AFK-Spieler auflisten\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language [lang] — Sprache ändern/anzeigen\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language list — verfügbare Sprachen\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk notify [on/off] — Benachrichtigungen verwalten\n\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("Nur Admin:\n").withStyle(ChatFormatting.GOLD))
                        .append(Component.literal("/afk time [s] — AFK-Zeit (anzeigen/ändern)\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick — Rauswurf aktivieren/deaktivieren\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time [s] [spieler/all] — Rauswurf-Zeit\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time 0 [joueur/all] — deaktiviert Rauswurf-Zeit").withStyle(ChatFormatting.YELLOW));
                break;
            case "portuguese":
                helpMessage.append(Component.literal(" /afk — alternar estado AFK\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk help — mostrar esta ajuda\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk list — listar jogadores AFK\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language [lang] — mudar/ver idioma\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language list — idiomas disponíveis\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk notify [on/off] — gerenciar notificações\n\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("Apenas admin:\n").withStyle(ChatFormatting.GOLD))
                        .append(Component.literal("/afk time [s] — tempo AFK (ver/alterar)\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick — ativar/desativar expulsão\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time [s] [jogador/all] — tempo de expulsão\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time 0 [joueur/all] — desabilita  tempo de expulsão").withStyle(ChatFormatting.YELLOW));
                break;
            case "russian":
                helpMessage.append(Component.literal(" /afk — переключить статус AFK\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk help — показать эту помощь\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk list — список AFK игроков\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language [lang] — изменить/показать язык\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language list — доступные языки\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk notify [on/off] — управлять уведомлениями\n\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("Только админ:\n").withStyle(ChatFormatting.GOLD))
                        .append(Component.literal("/afk time [s] — время AFK (показать/изменить)\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick — включить/отключить кик\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time [s] [игрок/all] — время до кика\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time 0 [игрок/all] — отключает тайм-аут кика").withStyle(ChatFormatting.YELLOW));
                break;
            case "japanese":
                helpMessage.append(Component.literal(" /afk — AFK状態を切り替え\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk help — このヘルプを表示\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk list — AFKプレイヤー一覧\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language [lang] — 言語変更/表示\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language list — 利用可能な言語\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk notify [on/off] — 通知管理\n\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("管理者のみ:\n").withStyle(ChatFormatting.GOLD))
                        .append(Component.literal("/afk time [s] — AFK時間（表示/変更）\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick — キック有効/無効\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time [s] [プレイヤー/all] — キックタイムアウト\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time 0 [プレイヤー/all] — キックタイムアウトを無効にする").withStyle(ChatFormatting.YELLOW));
                break;
            case "korean":
                helpMessage.append(Component.literal(" /afk — AFK 상태 전환\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk help — 도움말 표시\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk list — AFK 플레이어 목록\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language [lang] — 언어 변경/보기\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language list — 사용 가능한 언어\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk notify [on/off] — 알림 관리\n\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("관리자만:\n").withStyle(ChatFormatting.GOLD))
                        .append(Component.literal("/afk time [s] — AFK 시간 (보기/변경)\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick — 강제종료 활성화/비활성화\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time [s] [플레이어/all] — 강제종료 시간\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time 0 [플레이어/all] — 킥 타임아웃을 비활성화합니다").withStyle(ChatFormatting.YELLOW));
                break;
            case "polish":
                helpMessage.append(Component.literal(" /afk — przełącz status AFK\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk help — pokaż tę pomoc\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk list — lista graczy AFK\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language [lang] — zmień/zobacz język\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language list — dostępne języki\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk notify [on/off] — zarządzaj powiadomieniami\n\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("Tylko admin:\n").withStyle(ChatFormatting.GOLD))
                        .append(Component.literal("/afk time [s] — czas AFK (zobacz/zmień)\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick — włącz/wyłącz wyrzucanie\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time [s] [gracz/all] — czas przed wyrzuceniem\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time 0 [gracz/all] — wyłącza limit czasu kopnięcia").withStyle(ChatFormatting.YELLOW));
                break;
            default:
                helpMessage.append(Component.literal(" /afk — toggle AFK status\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk help — show this help\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk list — list AFK players\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language [lang] — change/view language\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk language list — available languages\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk notify [on/off] — manage notifications\n\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("Admin only:\n").withStyle(ChatFormatting.GOLD))
                        .append(Component.literal("/afk time [s] — AFK timeout (view/change)\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick — enable/disable kicking\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time [s] [player/all] — kick timeout\n").withStyle(ChatFormatting.YELLOW))
                        .append(Component.literal("/afk kick time 0 [player/all] — disables kick timeout").withStyle(ChatFormatting.YELLOW));
                break;
        }
        return helpMessage;
    }

    public static MutableComponent trNowAfk(String langKey) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> createAFKMessage("Vous êtes maintenant AFK");
            case "spanish" -> createAFKMessage("Ahora estás AFK");
            case "italian" -> createAFKMessage("Sei ora AFK");
            case "german" -> createAFKMessage("Du bist jetzt AFK");
            case "portuguese" -> createAFKMessage("Você agora está AFK");
            case "russian" -> createAFKMessage("Вы теперь AFK");
            case "japanese" -> createAFKMessage("あなたはAFKになりました");
            case "korean" -> createAFKMessage("이제 AFK 상태입니다");
            case "polish" -> createAFKMessage("Jesteś teraz AFK");
            default -> createAFKMessage("You are now AFK");
        };
    }

    public static MutableComponent trNoLongerAfk(String langKey) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> createAFKMessage("Vous n'êtes plus AFK");
            case "spanish" -> createAFKMessage("Ya no estás AFK");
            case "italian" -> createAFKMessage("Non sei più AFK");
            case "german" -> createAFKMessage("Du bist nicht mehr AFK");
            case "portuguese" -> createAFKMessage("Você não está mais AFK");
            case "russian" -> createAFKMessage("Вы больше не AFK");
            case "japanese" -> createAFKMessage("AFK状態が解除されました");
            case "korean" -> createAFKMessage("더 이상 AFK 상태가 아닙니다");
            case "polish" -> createAFKMessage("Już nie jesteś AFK");
            default -> createAFKMessage("You are no longer AFK");
        };
    }

    public static MutableComponent trNoAfkPlayers(String langKey) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> createAFKMessage("Aucun joueur AFK");
            case "spanish" -> createAFKMessage("Ningún jugador AFK");
            case "italian" -> createAFKMessage("Nessun giocatore AFK");
            case "german" -> createAFKMessage("Keine AFK-Spieler");
            case "portuguese" -> createAFKMessage("Nenhum jogador AFK");
            case "russian" -> createAFKMessage("Нет AFK игроков");
            case "japanese" -> createAFKMessage("AFK プレイヤーはいません");
            case "korean" -> createAFKMessage("AFK 플레이어가 없습니다");
            case "polish" -> createAFKMessage("Brak graczy AFK");
            default -> createAFKMessage("No AFK players");
        };
    }

    /**
     * Starts with the localized "AFK players:" label and appends each name separated by yellow
     * commas; with names ["Alex", "Steve"] the text reads "[AFK-STATUS] AFK players: Alex, Steve".
     */
    public static MutableComponent trAfkPlayersList(String langKey, List<String> names) {
        langKey = normalizeLangKey(langKey);
        String prefix = switch (langKey) {
            case "french" -> "Joueurs AFK : ";
            case "spanish" -> "Jugadores AFK: ";
            case "italian" -> "Giocatori AFK: ";
            case "german" -> "AFK-Spieler: ";
            case "portuguese" -> "Jogadores AFK: ";
            case "russian" -> "AFK игроки: ";
            case "japanese" -> "AFK プレイヤー: ";
            case "korean" -> "AFK 플레이어: ";
            case "polish" -> "Gracze AFK: ";
            default -> "AFK players: ";
        };

        MutableComponent message = createAFKMessage(prefix.trim());

        // An empty list returns the bare label; callers wanting a "no AFK players" reply use
        // trNoAfkPlayers instead.
        if (names.isEmpty()) return message;

        for (int i = 0; i < names.size(); i++) {
            String playerName = names.get(i);

            // Trouver le joueur
            ServerPlayer player = null;
            // Names are matched to online players by scoreboard name through a linear scan per
            // name, so players who are online get their team colour and affixes.
            for (ServerPlayer onlinePlayer : AFKStatusServerUtils.getOnlinePlayers()) {
                if (onlinePlayer.getScoreboardName().equals(playerName)) {
                    player = onlinePlayer;
                    break;
                }
            }

            Component playerComponent;
            if (player != null) {
                // Joueur connecté - afficher avec sa couleur de team
                Tracked tracked = AFKManager.tracked.get(player.getUUID());
                playerComponent = getPlayerNameWithOriginalTeamColor(player, tracked);
            } else {
                // Joueur déconnecté - afficher en blanc
                playerComponent = Component.literal(playerName).withStyle(ChatFormatting.WHITE);
            }

            message.append(Component.literal(" ")).append(playerComponent);

            // Séparateur sauf pour le dernier
            if (i < names.size() - 1) {
                message.append(Component.literal(", ").withStyle(ChatFormatting.YELLOW));
            }
        }

        return message;
    }

    /**
     * Seconds are shown as given; callers convert from milliseconds before calling.
     */
    public static MutableComponent trIdleTimeoutChanged(String langKey, int seconds) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> createAFKMessage("Temps AFK changé à " + seconds + "s");
            case "spanish" -> createAFKMessage("Tiempo AFK cambiado a " + seconds + "s");
            case "italian" -> createAFKMessage("Timeout AFK cambiato a " + seconds + "s");
            case "german" -> createAFKMessage("AFK-Timeout geändert auf " + seconds + "s");
            case "portuguese" -> createAFKMessage("Tempo AFK alterado para " + seconds + "s");
            case "russian" -> createAFKMessage("Время AFK изменено на " + seconds + "s");
            case "japanese" -> createAFKMessage("AFK タイムアウトが " + seconds + "秒 に変更されました");
            case "korean" -> createAFKMessage("AFK 시간 제한이 " + seconds + "초로 변경되었습니다");
            case "polish" -> createAFKMessage("Czas AFK zmieniony na " + seconds + "s");
            default -> createAFKMessage("AFK timeout changed to " + seconds + "s");
        };
    }

    /**
     * The language list itself is always shown with the canonical English keys, since those are
     * what the language command accepts.
     */
    public static MutableComponent trSupportedLanguages(String langKey) {
        langKey = normalizeLangKey(langKey);
        String list = supportedLangsDisplay();
        return switch (langKey) {
            case "french" -> createAFKMessage("Langues supportées: " + list);
            case "spanish" -> createAFKMessage("Idiomas soportados: " + list);
            case "italian" -> createAFKMessage("Lingue supportate: " + list);
            case "german" -> createAFKMessage("Unterstützte Sprachen: " + list);
            case "portuguese" -> createAFKMessage("Línguas suportadas: " + list);
            case "russian" -> createAFKMessage("Поддерживаемые языки: " + list);
            case "japanese" -> createAFKMessage("サポートされている言語: " + list);
            case "korean" -> createAFKMessage("지원되는 언어: " + list);
            case "polish" -> createAFKMessage("Obsługiwane języki: " + list);
            default -> createAFKMessage("Supported languages: " + list);
        };
    }

    /**
     * Unlike the other tr methods this does not normalize its first argument, so it must already
     * be a canonical key; a null key throws NullPointerException in the switch, and unmatched keys
     * get the English text.
     */
    public static MutableComponent trCurrentLanguage(String lang, String currentLangKey) {
        return switch (lang) {
            case "french" -> createAFKMessage("Langue actuelle : " + currentLangKey);
            case "spanish" -> createAFKMessage("Idioma actual : " + currentLangKey);
            case "italian" -> createAFKMessage("Lingua attuale : " + currentLangKey);
            case "german" -> createAFKMessage("Aktuelle Sprache : " + currentLangKey);
            case "portuguese" -> createAFKMessage("Idioma atual : " + currentLangKey);
            case "russian" -> createAFKMessage("Текущий язык : " + currentLangKey);
            case "japanese" -> createAFKMessage("現在の言語 : " + currentLangKey);
            case "korean" -> createAFKMessage("현재 언어 : " + currentLangKey);
            case "polish" -> createAFKMessage("Aktualny język : " + currentLangKey);
            case "dutch" -> createAFKMessage("Huidige taal : " + currentLangKey);
            default -> createAFKMessage("Current language : " + currentLangKey);
        };
    }

    /**
     * The key is normalized again here, so passing a raw code like "ja" still confirms Japanese.
     */
    public static MutableComponent trLanguageSetConfirmation(String normalizedLangKey) {
        normalizedLangKey = normalizeLangKey(normalizedLangKey);
        return switch (normalizedLangKey) {
            case "french" -> createAFKMessage("Langue définie sur le français.");
            case "spanish" -> createAFKMessage("Idioma establecido en español.");
            case "italian" -> createAFKMessage("Lingua impostata su italiano.");
            case "german" -> createAFKMessage("Sprache auf Deutsch gesetzt.");
            case "portuguese" -> createAFKMessage("Idioma definido para português.");
            case "russian" -> createAFKMessage("Язык установлен на русский.");
            case "japanese" -> createAFKMessage("言語を日本語に設定しました。");
            case "korean" -> createAFKMessage("언어가 한국어로 설정되었습니다.");
            case "polish" -> createAFKMessage("Język ustawiony na polski.");
            default -> createAFKMessage("Language set to English.");
        };
    }

    /**
     * Chooses between the enabled and disabled messages; both helpers normalize the key themselves
     * as well.
     */
    public static MutableComponent trKickToggled(String langKey, boolean enabled) {
        langKey = normalizeLangKey(langKey);
        return enabled ? trKickEnabled(langKey) : trKickDisabled(langKey);
    }

    private static MutableComponent trKickEnabled(String langKey) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> createAFKMessage("Déconnexion AFK activée.");
            case "spanish" -> createAFKMessage("Desconexión por AFK activada.");
            case "italian" -> createAFKMessage("Disconnessione AFK attivata.");
            case "german" -> createAFKMessage("AFK-Abwurf aktiviert.");
            case "portuguese" -> createAFKMessage("Desconexão por AFK ativada.");
            case "russian" -> createAFKMessage("Автоматическое отключение AFK включено.");
            case "japanese" -> createAFKMessage("AFK キックが有効になりました。");
            case "korean" -> createAFKMessage("AFK 강제 종료가 활성화되었습니다.");
            case "polish" -> createAFKMessage("Automatyczne wyrzucanie AFK włączone.");
            default -> createAFKMessage("AFK kick enabled.");
        };
    }

    private static MutableComponent trKickDisabled(String langKey) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> createAFKMessage("Déconnexion AFK désactivée.");
            case "spanish" -> createAFKMessage("Desconexión por AFK desactivada.");
            case "italian" -> createAFKMessage("Disconnessione AFK disattivata.");
            case "german" -> createAFKMessage("AFK-Abwurf deaktiviert.");
            case "portuguese" -> createAFKMessage("Desconexão por AFK desativada.");
            case "russian" -> createAFKMessage("Автоматическое отключение AFK отключено.");
            case "japanese" -> createAFKMessage("AFK キックが無効になりました。");
            case "korean" -> createAFKMessage("AFK 강제 종료가 비활성화되었습니다.");
            case "polish" -> createAFKMessage("Automatyczne wyrzucanie AFK wyłączone.");
            default -> createAFKMessage("AFK kick disabled.");
        };
    }

    /**
     * The suffix tells whether the shown timeout is the player's own override or the server
     * default, as decided by the caller.
     */
    public static MutableComponent trCurrentKickTimeout(String langKey, int seconds, boolean isPersonal) {
        langKey = normalizeLangKey(langKey);
        String personalIndicator = isPersonal ? (
                langKey.equals("french") ? " (personnel)" :
                        langKey.equals("spanish") ? " (personal)" :
                                langKey.equals("italian") ? " (personale)" :
                                        langKey.equals("german") ? " (persönlich)" :
                                                langKey.equals("portuguese") ? " (pessoal)" :
                                                        langKey.equals("russian") ? " (личный)" :
                                                                langKey.equals("japanese") ? " (個人設定)" :
                                                                        langKey.equals("korean") ? " (개인 설정)" :
                                                                                langKey.equals("polish") ? " (osobisty)" : " (personal)"
        ) : (
                langKey.equals("french") ? " (défaut)" :
                        langKey.equals("spanish") ? " (predeterminado)" :
                                langKey.equals("italian") ? " (predefinito)" :
                                        langKey.equals("german") ? " (Standard)" :
                                                langKey.equals("portuguese") ? " (padrão)" :
                                                        langKey.equals("russian") ? " (стандартный)" :
                                                                langKey.equals("japanese") ? " (デフォルト)" :
                                                                        langKey.equals("korean") ? " (기본값)" :
                                                                                langKey.equals("polish") ? " (domyślny)" : " (default)"
        );

        return switch (langKey) {
            case "french" -> createAFKMessage("Délai de kick AFK actuel : " + seconds + "s" + personalIndicator);
            case "spanish" -> createAFKMessage("Tiempo de kick AFK actual: " + seconds + "s" + personalIndicator);
            case "italian" -> createAFKMessage("Timeout di kick AFK attuale: " + seconds + "s" + personalIndicator);
            case "german" -> createAFKMessage("Aktuelle AFK-Kick-Zeit: " + seconds + "s" + personalIndicator);
            case "portuguese" -> createAFKMessage("Tempo de kick AFK atual: " + seconds + "s" + personalIndicator);
            case "russian" -> createAFKMessage("Текущее время до кика AFK: " + seconds + "s" + personalIndicator);
            case "japanese" -> createAFKMessage("現在の AFK キックタイムアウト: " + seconds + "秒" + personalIndicator);
            case "korean" -> createAFKMessage("현재 AFK 강제 종료 시간: " + seconds + "초" + personalIndicator);
            case "polish" -> createAFKMessage("Aktualny czas przed kickiem AFK: " + seconds + "s" + personalIndicator);
            default -> createAFKMessage("AFK kick timeout is currently " + seconds + "s" + personalIndicator);
        };
    }

    /**
     * Reports a change to defaultKickMs, which applies to every player without a personal timeout.
     */
    public static MutableComponent trKickSetForAll(String langKey, int seconds) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> createAFKMessage("Délai de kick AFK par défaut défini à " + seconds + "s pour tous.");
            case "spanish" -> createAFKMessage("Tiempo de kick AFK por defecto establecido en " + seconds + "s para todos.");
            case "italian" -> createAFKMessage("Timeout di kick AFK impostato su " + seconds + "s per tutti.");
            case "german" -> createAFKMessage("Standard-AFK-Kick-Zeit auf " + seconds + "s gesetzt.");
            case "portuguese" -> createAFKMessage("Tempo de kick AFK padrão definido para " + seconds + "s para todos.");
            case "russian" -> createAFKMessage("Стандартное время до кика AFK установлено на " + seconds + "s для всех.");
            case "japanese" -> createAFKMessage("全員のデフォルトの AFK キックタイムアウトを " + seconds + "秒 に設定しました。");
            case "korean" -> createAFKMessage("모두의 기본 AFK 강제 종료 시간을 " + seconds + "초로 설정했습니다.");
            case "polish" -> createAFKMessage("Domyślny czas przed kickiem AFK ustawiony na " + seconds + "s dla wszystkich.");
            default -> createAFKMessage("Default AFK kick timeout set to " + seconds + "s for everyone.");
        };
    }

    /**
     * Reports a personal override stored in perPlayerKickMs for one player.
     */
    public static MutableComponent trKickSetForPlayer(String langKey, String playerName, int seconds) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> createAFKMessage("Délai de kick AFK de " + playerName + " défini à " + seconds + "s.");
            case "spanish" -> createAFKMessage("Tiempo de kick AFK de " + playerName + " establecido en " + seconds + "s.");
            case "italian" -> createAFKMessage("Timeout di kick AFK per " + playerName + " impostato su " + seconds + "s.");
            case "german" -> createAFKMessage("AFK-Kick-Zeit für " + playerName + " auf " + seconds + "s gesetzt.");
            case "portuguese" -> createAFKMessage("Tempo de kick AFK de " + playerName + " definido para " + seconds + "s.");
            case "russian" -> createAFKMessage("Время до кика AFK для " + playerName + " установлено на " + seconds + "s.");
            case "japanese" -> createAFKMessage(playerName + " の AFK キックタイムアウトを " + seconds + "秒 に設定しました。");
            case "korean" -> createAFKMessage(playerName + "의 AFK 강제 종료 시간을 " + seconds + "초로 설정했습니다.");
            case "polish" -> createAFKMessage("Czas przed kickiem AFK dla " + playerName + " ustawiony na " + seconds + "s.");
            default -> createAFKMessage("AFK kick timeout for " + playerName + " set to " + seconds + "s.");
        };
    }

    public static MutableComponent trKickRemovedForPlayer(String langKey, String playerName) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> createAFKMessage("Délai de kick AFK supprimé pour " + playerName + ".");
            case "spanish" -> createAFKMessage("Eliminado el tiempo de kick AFK para " + playerName + ".");
            case "italian" -> createAFKMessage("Rimosso il timeout di kick AFK per " + playerName + ".");
            case "german" -> createAFKMessage("AFK-Kick-Zeit für " + playerName + " entfernt.");
            case "portuguese" -> createAFKMessage("Removido o tempo de kick AFK para " + playerName + ".");
            case "russian" -> createAFKMessage("Время до кика AFK для " + playerName + " удалено.");
            case "japanese" -> createAFKMessage(playerName + " の AFK キックタイムアウトを削除しました。");
            case "korean" -> createAFKMessage(playerName + "의 AFK 강제 종료 시간이 제거되었습니다.");
            case "polish" -> createAFKMessage("Usunięto czas przed kickiem AFK dla " + playerName + ".");
            default -> createAFKMessage("Removed AFK kick timeout for " + playerName + ".");
        };
    }

    /**
     * Used as the disconnect reason in onServerTick, in the kicked player's own language.
     */
    public static MutableComponent trPlayerKickedMessage(String langKey) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> createAFKMessage("Vous avez été déconnecté pour AFK.");
            case "spanish" -> createAFKMessage("Has sido desconectado por AFK.");
            case "italian" -> createAFKMessage("Sei stato disconnesso per AFK.");
            case "german" -> createAFKMessage("Du wurdest wegen AFK getrennt.");
            case "portuguese" -> createAFKMessage("Você foi desconectado por estar AFK.");
            case "russian" -> createAFKMessage("Вы были отключены за AFK.");
            case "japanese" -> createAFKMessage("AFK のため切断されました。");
            case "korean" -> createAFKMessage("AFK 때문에 연결이 끊겼습니다.");
            case "polish" -> createAFKMessage("Zostałeś rozłączony z powodu AFK.");
            default -> createAFKMessage("You were disconnected for being AFK.");
        };
    }

    /**
     * Reports the current idleTimeoutMs after the caller converts it to seconds.
     */
    public static MutableComponent trCurrentIdleTimeout(String langKey, int seconds) {
        langKey = normalizeLangKey(langKey);
        return switch (langKey) {
            case "french" -> createAFKMessage("Temps AFK actuel : " + seconds + "s");
            case "spanish" -> createAFKMessage("Tiempo AFK actual: " + seconds + "s");
            case "italian" -> createAFKMessage("Timeout AFK attuale: " + seconds + "s");
            case "german" -> createAFKMessage("Aktuelles AFK-Timeout: " + seconds + "s");
            case "portuguese" -> createAFKMessage("Tempo AFK atual: " + seconds + "s");
            case "russian" -> createAFKMessage("Текущее время AFK: " + seconds + "s");
            case "japanese" -> createAFKMessage("現在の AFK タイムアウト: " + seconds + "秒");
            case "korean" -> createAFKMessage("현재 AFK 시간 제한: " + seconds + "초");
            case "polish" -> createAFKMessage("Aktualny czas AFK: " + seconds + "s");
            default -> createAFKMessage("AFK timeout is currently " + seconds + "s");
        };
    }

    /**
     * Serialises the full configuration into a fresh JSON object and overwrites the file; write
     * errors are logged and the in-memory values stay in effect.
     */
    public static void saveConfig() {
        JsonObject json = new JsonObject();
        json.addProperty("idleTimeoutMs", idleTimeoutMs);
        json.addProperty("kickEnabled", kickEnabled);
        json.addProperty("defaultKickMs", defaultKickMs);

        JsonObject per = new JsonObject();
        for (Map.Entry<UUID, Long> e : perPlayerKickMs.entrySet()) {
            // Skips null keys or values so a partial entry cannot break serialisation.
            if (e.getKey() == null || e.getValue() == null) continue;
            per.addProperty(e.getKey().toString(), e.getValue());
        }
        json.add("perPlayerKickMs", per);

        try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
            new GsonBuilder().setPrettyPrinting().create().toJson(json, writer);
        } catch (IOException e) {
            AFKStatusServerUtils.logError("Impossible d'écrire le fichier de config AFKStatus", e);
        }
    }

    /**
     * A fresh Tracked record replaces any old one, so activity counting restarts at login time.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent evt) {
        if (evt.getEntity() instanceof ServerPlayer p) {
            Tracked t = new Tracked(p);
            tracked.put(p.getUUID(), t);

            try {
                MinecraftServer server = p.getServer();
                if (server != null) {
                    Scoreboard scoreboard = server.getScoreboard();
                    PlayerTeam current = scoreboard.getPlayersTeam(p.getScoreboardName());
                    // A player can still be on the AFK team from an earlier session if teams were
                    // not restored before shutdown; because the new record has no saved team name,
                    // restoreOriginalTeam here only removes them from the AFK team.
                    if (current != null && AFK_TEAM_NAME.equals(current.getName())) {
                        restoreOriginalTeam(p, t);
                        t.isAfk = false;
                        t.lastActiveTime = System.currentTimeMillis();
                        playerAfkSince.remove(p.getUUID());
                    }
                }
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Removes the activity record and, for AFK players, takes them off the AFK team so the
     * scoreboard does not keep them marked while offline; the AFK start time is cleared in either
     * case.
     */
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent evt) {
        if (evt.getEntity() instanceof ServerPlayer p) {
            Tracked t = tracked.remove(p.getUUID());
            if (t != null && t.isAfk) {
                restoreOriginalTeam(p, t);
                playerAfkSince.remove(p.getUUID());
            } else {
                playerAfkSince.remove(p.getUUID());
            }
        }
    }

    /**
     * Chat counts as activity: it refreshes the last activity time and ends AFK, with a broadcast,
     * if the player was AFK.
     */
    @SubscribeEvent
    public static void onPlayerChat(ServerChatEvent evt) {
        if (!(evt.getPlayer() instanceof ServerPlayer)) return;
        ServerPlayer p = evt.getPlayer();
        // Creates a record if none exists yet, for example when chat arrives before the login
        // handler has run.
        Tracked t = tracked.computeIfAbsent(p.getUUID(), k -> new Tracked(p));

        t.lastActiveTime = System.currentTimeMillis();

        if (t.isAfk) {
            t.isAfk = false;
            restoreOriginalTeam(p, t);
            playerAfkSince.remove(p.getUUID());
            broadcastAfkNotification(p, false);
        }
    }

    /**
     * Runs on the server side in the END phase only, so each player is checked once per tick
     * against the position saved in Tracked.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent evt) {
        if (evt.side.isClient()) return;
        if (evt.phase != TickEvent.Phase.END) return;
        if (evt.player instanceof ServerPlayer p) {
            Tracked t = tracked.computeIfAbsent(p.getUUID(), k -> new Tracked(p));
            // Movement counts above 0.001 blocks on any axis and rotation above 0.5 degrees on
            // either angle, so tiny drifts do not count as activity. A step from x 10.000 to
            // 10.002 counts; 10.0005 does not.
            boolean moved = Math.abs(p.getX() - t.lastX) > 0.001
                    || Math.abs(p.getY() - t.lastY) > 0.001
                    || Math.abs(p.getZ() - t.lastZ) > 0.001;
            boolean rotated = Math.abs(p.getYRot() - t.lastYaw) > 0.5
                    || Math.abs(p.getXRot() - t.lastPitch) > 0.5;
            if (moved || rotated) {
                // updateFrom saves the new position and also refreshes lastActiveTime, so the AFK
                // branch below needs no separate timestamp.
                t.updateFrom(p);
                if (t.isAfk) {
                    t.isAfk = false;
                    restoreOriginalTeam(p, t);
                    playerAfkSince.remove(p.getUUID());
                    broadcastAfkNotification(p, false);
                } else {
                    t.lastActiveTime = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Once per server tick, marks players idle for at least idleTimeoutMs as AFK and, when kicking
     * is on, disconnects those AFK longer than their effective kick timeout.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent evt) {
        if (evt.phase != TickEvent.Phase.END) return;
        long now = System.currentTimeMillis();
        // Iterates over a copy because disconnecting a player can fire the logout handler, which
        // removes entries from tracked during the loop.
        for (Map.Entry<UUID, Tracked> e : new ArrayList<>(tracked.entrySet())) {
            UUID id = e.getKey();
            Tracked t = e.getValue();
            ServerPlayer p = AFKStatusServerUtils.getPlayerByUUID(id);
            if (p == null) continue;

            // With lastActiveTime 10000 and the default 30000 timeout, the player becomes AFK on
            // the first tick where now is at least 40000.
            if (!t.isAfk && now - t.lastActiveTime >= idleTimeoutMs) {
                t.isAfk = true;
                applyAfkTeam(p, t);
                broadcastAfkNotification(p, true);
            }

            if (t.isAfk && kickEnabled) {
                Long afkStart = playerAfkSince.get(id);
                // applyAfkTeam normally records the AFK start; when it did not, such as after a
                // failed team join, the timer starts on this tick instead.
                if (afkStart == null) {
                    playerAfkSince.put(id, System.currentTimeMillis());
                    afkStart = playerAfkSince.get(id);
                }
                // The kick timer runs from the AFK start, not from the last activity, so with the
                // defaults a player is disconnected about 30 s + 300 s = 330 s after their last
                // movement. A threshold of zero or less disables kicking for that player.
                long threshold = getEffectiveKickTimeoutMs(id);
                if (threshold > 0 && (now - afkStart) >= threshold) {
                    try {
                        String lang = getPlayerLanguage(id);
                        MutableComponent reason = trPlayerKickedMessage(lang);
                        // If the normal disconnect throws, the player is removed from the server's
                        // player list directly; any further error is swallowed so one player
                        // cannot stop the loop.
                        try {
                            p.connection.disconnect(reason);
                        } catch (Throwable ex) {
                            try {
                                Objects.requireNonNull(p.getServer()).getPlayerList().remove(p);
                            } catch (Throwable ignore) {}
                        }
                    } catch (Throwable ignore) {}
                    // Cleared after the attempt so the same player is not kicked again on the next
                    // tick if they are still listed.
                    playerAfkSince.remove(id);
                }
            }
        }
    }

    /**
     * Before shutdown, each online AFK player is put back on their saved team so the stopped
     * server's scoreboard does not keep them on the AFK team; errors are swallowed per player and
     * for the whole loop.
     */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent evt) {
        try {
            for (Map.Entry<UUID, Tracked> e : new ArrayList<>(tracked.entrySet())) {
                UUID id = e.getKey();
                Tracked t = e.getValue();
                if (t == null) continue;
                if (t.isAfk) {
                    ServerPlayer p = AFKStatusServerUtils.getPlayerByUUID(id);
                    if (p != null) {
                        try {
                            restoreOriginalTeam(p, t);
                            t.isAfk = false;
                            playerAfkSince.remove(id);
                        } catch (Throwable ignored) {}
                    }
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Stores the value in milliseconds and saves the config at once; no range check is made.
     */
    public static void setIdleTimeout(long ms) {
        idleTimeoutMs = ms;
        saveConfig();
    }

    public static long getIdleTimeout() {
        return idleTimeoutMs;
    }

    /**
     * A positive personal timeout wins over the default; otherwise the default applies. With
     * personal 60000 the player is kicked after 60 s of AFK, and with none after the default
     * 300000.
     */
    public static long getEffectiveKickTimeoutMs(UUID playerId) {
        if (playerId == null) return defaultKickMs;
        Long personalTimeout = perPlayerKickMs.get(playerId);
        return (personalTimeout != null && personalTimeout > 0) ? personalTimeout : defaultKickMs;
    }

    /**
     * Flips AFK state and returns the new state; leaving AFK refreshes activity so the player is
     * not marked AFK again on the next server tick.
     */
    public static boolean toggleManualAfk(ServerPlayer p) {
        Tracked t = tracked.computeIfAbsent(p.getUUID(), k -> new Tracked(p));
        if (t.isAfk) {
            t.isAfk = false;
            restoreOriginalTeam(p, t);
            t.lastActiveTime = System.currentTimeMillis();
            playerAfkSince.remove(p.getUUID());
            broadcastAfkNotification(p, false);
            return false;
        } else {
            // Manual AFK leaves lastActiveTime unchanged, and any later movement, rotation or chat
            // ends it through the tick and chat handlers.
            t.isAfk = true;
            applyAfkTeam(p, t);
            broadcastAfkNotification(p, true);
            return true;
        }
    }

    /**
     * Collects display names of AFK players from their Tracked records, falling back to the live
     * scoreboard name and then the UUID string when no name was saved.
     */
    public static List<String> getAfkNames() {
        List<String> names = new ArrayList<>();
        for (Map.Entry<UUID, Tracked> e : tracked.entrySet()) {
            if (e.getValue().isAfk) {
                String name = e.getValue().lastName;
                if (name == null) {
                    ServerPlayer p = AFKStatusServerUtils.getPlayerByUUID(e.getKey());
                    if (p != null) name = p.getScoreboardName();
                    else name = e.getKey().toString();
                }
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Global switch for AFK kicking, off by default; onServerTick only measures kick timeouts
     * while this is true.
     */
    private static boolean kickEnabled = false;
    /**
     * Kick timeout in milliseconds for players without a personal value; 300000 is five minutes.
     */
    private static long defaultKickMs = 300_000;
    /**
     * Personal kick timeouts in milliseconds; only positive values are stored, both here and when
     * loading the file.
     */
    private static final Map<UUID, Long> perPlayerKickMs = new ConcurrentHashMap<>();

    public static boolean isKickEnabled() {
        return kickEnabled;
    }

    /**
     * Toggling saves immediately; AFK start times are only recorded while kicking is enabled or
     * when a player joins the AFK team.
     */
    public static void setKickEnabled(boolean enabled) {
        kickEnabled = enabled;
        saveConfig();
    }

    /**
     * Accepts any value; zero or less makes getEffectiveKickTimeoutMs return a threshold that
     * onServerTick treats as no kick for players without a personal timeout.
     */
    public static void setDefaultKickTimeoutMs(long ms) {
        defaultKickMs = ms;
        saveConfig();
    }

    /**
     * Null or non-positive values remove the personal timeout so the default applies again; each
     * change is saved at once.
     */
    public static void setPlayerKickTimeout(UUID playerId, Long ms) {
        if (playerId == null) return;
        if (ms == null || ms <= 0) perPlayerKickMs.remove(playerId);
        else perPlayerKickMs.put(playerId, ms);
        saveConfig();
    }

    /**
     * Returns only the personal override, or null when none is set; use getEffectiveKickTimeoutMs
     * for the value actually applied.
     */
    public static Long getPlayerKickTimeoutMs(UUID playerId) {
        if (playerId == null) return null;
        return perPlayerKickMs.get(playerId);
    }

    /**
     * Saves the player's current team name, moves them onto the AFK team and records when they
     * went AFK; nothing happens without a server.
     */
    private static void applyAfkTeam(ServerPlayer player, Tracked t) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        Scoreboard scoreboard = server.getScoreboard();

        PlayerTeam currentTeam = scoreboard.getPlayersTeam(player.getScoreboardName());
        // Must be read before the move below, since afterwards the player's current team is the
        // AFK team; null means the player had no team.
        t.originalTeamName = currentTeam != null ? currentTeam.getName() : null;

        PlayerTeam afkTeam = scoreboard.getPlayerTeam(AFK_TEAM_NAME);
        // The AFK team is created on first use with a gray colour, an "AFK" display name and the
        // prefix; for an existing team only the prefix is reapplied.
        if (afkTeam == null) {
            afkTeam = scoreboard.addPlayerTeam(AFK_TEAM_NAME);
            try { afkTeam.setDisplayName(Component.literal("AFK")); } catch (Throwable ignored) {}
            try { afkTeam.setColor(ChatFormatting.GRAY); } catch (Throwable ignored) {}
            try { afkTeam.setPlayerPrefix(AFK_PREFIX); } catch (Throwable ignored) {}
        } else {
            try { afkTeam.setPlayerPrefix(AFK_PREFIX); } catch (Throwable ignored) {}
        }
        // The AFK start is recorded only if joining the team succeeded; on failure the player gets
        // a message and onServerTick starts the kick timer later.
        try {
            scoreboard.addPlayerToTeam(player.getScoreboardName(), afkTeam);
            playerAfkSince.put(player.getUUID(), System.currentTimeMillis());
        } catch (Throwable ex) {
            player.sendSystemMessage(Component.literal("[AFKStatus] Impossible d'ajouter à la team AFK"));
        }
    }

    /**
     * Reverses applyAfkTeam: removes the player from the AFK team, re-adds them to their saved
     * team if it still exists, and clears the saved team name and AFK start time.
     */
    private static void restoreOriginalTeam(ServerPlayer player, Tracked t) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        Scoreboard scoreboard = server.getScoreboard();
        try {
            PlayerTeam afkTeam = scoreboard.getPlayerTeam(AFK_TEAM_NAME);
            if (afkTeam != null) {
                PlayerTeam current = scoreboard.getPlayersTeam(player.getScoreboardName());
                // Removal is attempted only when the player is actually on the AFK team, so a
                // player already moved elsewhere is not affected.
                if (current != null && AFK_TEAM_NAME.equals(current.getName())) {
                    scoreboard.removePlayerFromTeam(player.getScoreboardName(), afkTeam);
                }
            }
        } catch (Throwable ignored) {}
        // With no saved team, or when that team has since been deleted, the player is simply left
        // without a team.
        if (t.originalTeamName != null) {
            try {
                PlayerTeam orig = scoreboard.getPlayerTeam(t.originalTeamName);
                if (orig != null) scoreboard.addPlayerToTeam(player.getScoreboardName(), orig);
            } catch (Throwable ignored) {}
        }
        // Cleared so a later applyAfkTeam records a fresh team name rather than reusing this one.
        t.originalTeamName = null;
        playerAfkSince.remove(player.getUUID());
    }

    /**
     * Mutable per-player snapshot: last known position and rotation for movement checks, last
     * activity time, AFK flag, the team to restore, and a display name.
     */
    static final class Tracked {
        final UUID uuid;
        double lastX, lastY, lastZ;
        float lastYaw, lastPitch;
        long lastActiveTime;
        boolean isAfk = false;
        String originalTeamName = null;
        String lastName = null;

        /**
         * Taking the initial snapshot from the player means a new record counts as active from the
         * moment it is created.
         */
        Tracked(ServerPlayer p) {
            this.uuid = p.getUUID();
            updateFrom(p);
        }

        /**
         * Refreshes position, rotation and activity time together, so any caller that records
         * movement also resets the idle timer.
         */
        void updateFrom(ServerPlayer p) {
            lastX = p.getX();
            lastY = p.getY();
            lastZ = p.getZ();
            lastYaw = p.getYRot();
            lastPitch = p.getXRot();
            lastActiveTime = System.currentTimeMillis();
            // Falls back from scoreboard name to display name to UUID string, so lastName is
            // non-null after any completed update.
            try { lastName = p.getScoreboardName(); } catch (Throwable ignored) {
                try { lastName = p.getName().getString(); } catch (Throwable ignore) { lastName = uuid.toString(); }
            }
        }
    }
}
