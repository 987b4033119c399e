/*
 * Registers the /afk command tree with Brigadier when Forge fires the command-registration event,
 * and turns each subcommand into calls on AFKManager. Most branches look up the executor's
 * language and pass that key to AFKManager's tr helpers, so replies come back localized; the
 * branches that also accept the console fall back to "english". AFK flags, kick settings, the idle
 * timeout, languages and notification choices all live in AFKManager. This class only parses
 * arguments, checks permission level 2 where needed and reports the outcome. Executors return 1 on
 * success and 0 after sending a failure message.
 */
package com.example.afkstatus;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribing on the FORGE bus is what delivers RegisterCommandsEvent to the static handler below,
 * so no manual listener registration is needed.
 */
@Mod.EventBusSubscriber(modid = AFKStatusMod.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CommandHandler {

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();

        // This is the root literal: bare /afk toggles the caller's manual AFK state, and every
        // subcommand is attached to it with then().
        dispatcher.register(Commands.literal("afk")
                .executes(ctx -> {
                    // getPlayerOrException throws CommandSyntaxException for a source that is not
                    // a player, so the console cannot use bare /afk; Brigadier reports that as a
                    // command error.
                    ServerPlayer p = ctx.getSource().getPlayerOrException();
                    String lang = AFKManager.getPlayerLanguage(p.getUUID());
                    // toggleManualAfk returns the new state, and that state picks between the "now
                    // AFK" and "no longer AFK" replies.
                    boolean nowAfk = AFKManager.toggleManualAfk(p);
                    if (nowAfk) {
                        p.sendSystemMessage(AFKManager.trNowAfk(lang));
                    } else {
                        p.sendSystemMessage(AFKManager.trNoLongerAfk(lang));
                    }
                    // Returning 1 reports one successful execution to Brigadier; the failure
                    // branches below return 0.
                    return 1;
                })
                .then(Commands.literal("kick")
                        // toggle sans argument
                        .executes(ctx -> {
                            // The permission check is done inside the executor instead of with
                            // requires(). The subcommand therefore stays visible to everyone, but
                            // only sources at level 2 can toggle it; the console passes this
                            // check.
                            if (!ctx.getSource().hasPermission(2)) {
                                ctx.getSource().sendFailure(Component.literal("Permission denied."));
                                return 0;
                            }
                            // The new value is the negation of the current one, so repeated /afk
                            // kick calls alternate between on and off.
                            boolean newState = !AFKManager.isKickEnabled();
                            AFKManager.setKickEnabled(newState);
                            String lang;
                            // The console has no player, so the exception is swallowed and the
                            // language falls back to english.
                            try {
                                ServerPlayer p = ctx.getSource().getPlayerOrException();
                                lang = AFKManager.getPlayerLanguage(p.getUUID());
                            } catch (Exception ignored) {
                                lang = "english";
                            }
                            // Lambdas can only capture effectively final variables, and lang is
                            // assigned in two places, hence the copy into finalLang.
                            String finalLang = lang;
                            // The message is built by a supplier, and the true flag marks it for
                            // broadcast to operators, as with the other commands that change
                            // settings.
                            ctx.getSource().sendSuccess(() -> AFKManager.trKickToggled(finalLang, newState), true);
                            return 1;
                        })
                                .then(Commands.literal("time")
                                .executes(ctx -> {
                                    // détermination de la langue pour le joueur exécutant
                                    String lang = "english";
                                    // executorUuid stays null when the console runs the query;
                                    // that null is passed as-is to both AFKManager lookups below.
                                    UUID executorUuid = null;
                                    try {
                                        ServerPlayer exec = ctx.getSource().getPlayerOrException();
                                        executorUuid = exec.getUUID();
                                        lang = AFKManager.getPlayerLanguage(executorUuid);
                                    } catch (CommandSyntaxException ignored) {
                                    }
                                    // timeout effectif (prend en compte le réglage par joueur)
                                    long effectiveMs = AFKManager.getEffectiveKickTimeoutMs(executorUuid);
                                    // A non-null personal value means the executor has an override
                                    // of their own, and the reply marks the timeout as personal in
                                    // that case.
                                    Long personalMs = AFKManager.getPlayerKickTimeoutMs(executorUuid);
                                    boolean isPersonal = (personalMs != null);
                                    String finalLang = lang;
                                    // Integer division drops the milliseconds, so 90500 ms is
                                    // reported as 90 seconds.
                                    int finalSeconds = (int)(effectiveMs / 1000L);
                                    ctx.getSource().sendSuccess(() -> AFKManager.trCurrentKickTimeout(finalLang, finalSeconds, isPersonal), false);
                                    return 1;
                                })
                                .then(Commands.argument("seconds", IntegerArgumentType.integer(-1))
                                .then(Commands.argument("target", StringArgumentType.word())
                                        .suggests((context, builder) -> {
                                            // Suggestions offer the keyword all followed by every
                                            // online player's scoreboard name. They are only
                                            // hints: the word parser accepts any single word.
                                            builder.suggest("all");
                                            for (var p : AFKStatusServerUtils.getOnlinePlayers()) {
                                                builder.suggest(p.getScoreboardName());
                                            }
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            // The argument type bounds seconds below at -1, and 0
                                            // and -1 both mean "remove" through the seconds <= 0
                                            // checks. The seconds node has no executor of its own,
                                            // so a target word must follow it.
                                            int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
                                            String target = StringArgumentType.getString(ctx, "target");

                                            // Déterminer l'exécuteur (peut être console)
                                            UUID executorUuid = null;
                                            // The only source that fails getPlayerOrException is a
                                            // non-player such as the console, and it keeps the
                                            // operator default; for players, the real level-2
                                            // check replaces it.
                                            boolean isOp = true; // console consideré op
                                            try {
                                                ServerPlayer exec = ctx.getSource().getPlayerOrException();
                                                executorUuid = exec.getUUID();
                                                isOp = ctx.getSource().hasPermission(2);
                                            } catch (CommandSyntaxException ignored) {
                                                // console -> OK
                                            }

                                            // Cible : player spécifique ou 'all'
                                            if (!("@all".equalsIgnoreCase(target) || "all".equalsIgnoreCase(target))) {
                                                // Cas cible = joueur en ligne précis (autoriser self si non-op, sinon op peut éditer)
                                                ServerPlayer targetPlayer = AFKStatusServerUtils.getOnlinePlayers().stream()
                                                        .filter(sp -> sp.getScoreboardName().equalsIgnoreCase(target)
                                                                || sp.getName().getString().equalsIgnoreCase(target))
                                                        .findFirst().orElse(null);
                                                // The lookup above searches only online players. It
                                                // compares the target case-insensitively with both
                                                // the scoreboard name and the display name and keeps
                                                // the first match, so offline or misspelled names
                                                // end up here.
                                                if (targetPlayer == null) {
                                                    ctx.getSource().sendFailure(Component.literal("Player not found: " + target));
                                                    return 0;
                                                }
                                                // permission check: op or self
                                                if (!isOp) {
                                                    // Reaching this point means the executor is a player
                                                    // below level 2, so executorUuid is set and must
                                                    // equal the target's UUID.
                                                    if (!Objects.equals(executorUuid, targetPlayer.getUUID())) {
                                                        ctx.getSource().sendFailure(Component.literal("You can only change your own kick timeout."));
                                                        return 0;
                                                    }
                                                }
                                                // The reply goes to the executor, so it uses the
                                                // executor's language rather than the target's; the
                                                // console gets English.
                                                String lang = (executorUuid != null) ? AFKManager.getPlayerLanguage(executorUuid) : "english";
                                                // Zero or -1 passes null to setPlayerKickTimeout,
                                                // and the reply reports the target's override as
                                                // removed.
                                                if (seconds <= 0) {
                                                    AFKManager.setPlayerKickTimeout(targetPlayer.getUUID(), null);
                                                    ctx.getSource().sendSuccess(() -> AFKManager.trKickRemovedForPlayer(lang, targetPlayer.getScoreboardName()), true);
                                                } else {
                                                    // seconds is widened to long before multiplying, so
                                                    // 300 becomes 300000 ms, and even 2147483647 gives
                                                    // 2147483647000 without int overflow.
                                                    AFKManager.setPlayerKickTimeout(targetPlayer.getUUID(), seconds * 1000L);
                                                    ctx.getSource().sendSuccess(() -> AFKManager.trKickSetForPlayer(lang, targetPlayer.getScoreboardName(), seconds), true);
                                                }
                                                return 1;
                                            } else {
                                                // ciblé 'all' -> require operator
                                                if (!isOp) {
                                                    // Changing the default for everyone requires level
                                                    // 2; the console passes because isOp keeps its
                                                    // default of true.
                                                    ctx.getSource().sendFailure(Component.literal("Permission denied."));
                                                    return 0;
                                                }
                                                // op: set default for all
                                                if (seconds <= 0) {
                                                    // A non-positive value stores a default of 0 ms, and
                                                    // the reply describes this as global AFK kick
                                                    // disabled.
                                                    AFKManager.setDefaultKickTimeoutMs(0L);
                                                    String lang = (executorUuid != null) ? AFKManager.getPlayerLanguage(executorUuid) : "english";
                                                    // This message is localized inline by a switch on
                                                    // the language key instead of a tr helper. Any key
                                                    // not listed, including english, falls through to
                                                    // the English text.
                                                    ctx.getSource().sendSuccess(() -> {
                                                        switch (lang) {
                                                            case "french":
                                                                return AFKManager.createAFKMessage("Kick AFK global désactivé.");
                                                            case "spanish":
                                                                return AFKManager.createAFKMessage("Kick AFK global desactivado.");
                                                            case "italian":
                                                                return AFKManager.createAFKMessage("Kick AFK globale disattivato.");
                                                            case "german":
                                                                return AFKManager.createAFKMessage("Globaler AFK-Kick deaktiviert.");
                                                            case "portuguese":
                                                                return AFKManager.createAFKMessage("Kick AFK global desativado.");
                                                            case "russian":
                                                                return AFKManager.createAFKMessage("Глобальный AFK кик отключен.");
                                                            case "japanese":
                                                                return AFKManager.createAFKMessage("グローバル AFK キックが無効になりました。");
                                                            case "korean":
                                                                return AFKManager.createAFKMessage("전역 AFK 킥이 비활성화되었습니다.");
                                                            case "polish":
                                                                return AFKManager.createAFKMessage("Globalny kick AFK wyłączony.");
                                                            default:
                                                                return AFKManager.createAFKMessage("Global AFK kick disabled.");
                                                        }
                                                    }, true);
                                                } else {
                                                    // Positive seconds become the default kick timeout
                                                    // in milliseconds for all players; for example, 600
                                                    // is stored as 600000.
                                                    AFKManager.setDefaultKickTimeoutMs(seconds * 1000L);
                                                    String lang = (executorUuid != null) ? AFKManager.getPlayerLanguage(executorUuid) : "english";
                                                    ctx.getSource().sendSuccess(() -> AFKManager.trKickSetForAll(lang, seconds), true);
                                                }
                                                return 1;
                                            }
                                        })))))
                .then(Commands.literal("help")
                        .executes(ctx -> {
                            // Help is player-only: from the console, getPlayerOrException turns
                            // the command into an error.
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            String lang = AFKManager.getPlayerLanguage(player.getUUID());
                            MutableComponent helpMessage = AFKManager.getHelpText(lang);
                            player.sendSystemMessage(helpMessage);
                            return 1;
                        })
                )
                .then(Commands.literal("list")
                        .executes(ctx -> {
                            CommandSourceStack src = ctx.getSource();
                            String senderLang;
                            try {
                                ServerPlayer p = ctx.getSource().getPlayerOrException();
                                senderLang = AFKManager.getPlayerLanguage(p.getUUID());
                            } catch (CommandSyntaxException ignored) {
                                senderLang = "english";
                            }

                            String lang = senderLang; // now definitely initialized

                            // Names are fetched from AFKManager at execution time, and an empty
                            // list gets a dedicated "no AFK players" message instead of an empty
                            // list line.
                            List<String> afks = AFKManager.getAfkNames();
                            if (afks.isEmpty()) {
                                src.sendSuccess(() -> AFKManager.trNoAfkPlayers(lang), false);
                            } else {
                                // The list component is built once before the supplier, so the
                                // lambda captures a finished message.
                                MutableComponent listMessage = AFKManager.trAfkPlayersList(lang, afks);
                                src.sendSuccess(() -> listMessage, false);
                            }
                            return 1;
                        })
                )
                .then(Commands.literal("time")
                        .executes(ctx -> {
                            // Query
                            String senderLang;
                            // requires() is chained after this executor but restricts the whole
                            // time node, so even the query form is hidden from sources below
                            // permission level 2.
                            try {
                                ServerPlayer p = ctx.getSource().getPlayerOrException();
                                senderLang = AFKManager.getPlayerLanguage(p.getUUID());
                            } catch (CommandSyntaxException ignored) {
                                senderLang = "english";
                            }

                            String lang = senderLang;

                            long ms = AFKManager.getIdleTimeout();
                            // The idle timeout is held in milliseconds and shown in whole seconds
                            // by integer division; for example, 300000 ms is shown as 300.
                            int seconds = (int) (ms / 1000L);
                            // Queries pass false, so the reply is not broadcast to operators; the
                            // commands that change settings pass true.
                            ctx.getSource().sendSuccess(() -> AFKManager.trCurrentIdleTimeout(lang, seconds), false);
                            return 1;
                        })
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("seconds", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    String senderLang;
                                    try {
                                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                                        senderLang = AFKManager.getPlayerLanguage(p.getUUID());
                                    } catch (CommandSyntaxException ignored) {
                                        senderLang = "english";
                                    }

                                    String lang = senderLang;

                                    // The argument type rejects values below 1, so this command
                                    // cannot set the idle timeout to zero or below. seconds *
                                    // 1000L is computed in long; for example, 120 becomes 120000.
                                    int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
                                    AFKManager.setIdleTimeout(seconds * 1000L);
                                    ctx.getSource().sendSuccess(() -> AFKManager.trIdleTimeoutChanged(lang, seconds), true);
                                    return 1;
                                })
                        )
                )
                .then(Commands.literal("language")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            String playerLang = AFKManager.getPlayerLanguage(player.getUUID());
                            // The player's language is passed twice: once to choose the language
                            // of the reply, and once as the language the reply names.
                            player.sendSystemMessage(AFKManager.trCurrentLanguage(playerLang, playerLang));
                            return 1;
                        })
                        .then(Commands.literal("list")
                                .executes(ctx -> {
                                    String senderLang;
                                    try {
                                        ServerPlayer p = ctx.getSource().getPlayerOrException();
                                        senderLang = AFKManager.getPlayerLanguage(p.getUUID());
                                    } catch (CommandSyntaxException ignored) {
                                        senderLang = "english";
                                    }
                                    String lang = senderLang;
                                    // Lists the supported languages in the sender's language, or
                                    // in English when the console asks.
                                    ctx.getSource().sendSuccess(() -> AFKManager.trSupportedLanguages(lang), false);
                                    return 1;
                                })
                        )
                        .then(Commands.argument("lang", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Suggestions come straight from AFKManager's supported list.
                                    // Typed values outside that list are still accepted by the
                                    // word parser and are rejected below.
                                    for (String s : AFKManager.getSupportedLangs()) {
                                        builder.suggest(s);
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    // Lowercasing with Locale.ROOT keeps the key independent of
                                    // the server's default locale, which could otherwise change
                                    // letters such as I.
                                    String input = StringArgumentType.getString(ctx, "lang").toLowerCase(Locale.ROOT);

                                    // normalise la clé de langue saisie
                                    String normalized = AFKManager.normalizeLangKey(input);
                                    // A key is stored only if it appears in the supported list
                                    // after normalization. Otherwise the player is shown the
                                    // supported languages in their current language, and the
                                    // command returns 0 without changing anything.
                                    if (!AFKManager.getSupportedLangs().contains(normalized)) {
                                        String lang = AFKManager.getPlayerLanguage(player.getUUID());
                                        player.sendSystemMessage(AFKManager.trSupportedLanguages(lang));
                                        return 0;
                                    }

                                    AFKManager.setPlayerLanguage(player.getUUID(), normalized);
                                    // The confirmation is rendered in the newly chosen language,
                                    // so the player sees the switch at once.
                                    player.sendSystemMessage(AFKManager.trLanguageSetConfirmation(normalized));
                                    return 1;
                                })
                        )
                )
                .then(Commands.literal("notify")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().getPlayerOrException();
                            String lang = AFKManager.getPlayerLanguage(player.getUUID());
                            // Without on or off, notify only reports the player's current
                            // notification setting in their language.
                            boolean enabled = AFKManager.hasNotificationsEnabled(player.getUUID());
                            player.sendSystemMessage(AFKManager.trNotificationsStatus(lang, enabled));
                            return 1;
                        })
                        .then(Commands.literal("on")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String lang = AFKManager.getPlayerLanguage(player.getUUID());
                                    // on and off set the flag explicitly instead of toggling it,
                                    // so repeating either one leaves the same state.
                                    AFKManager.setPlayerNotifications(player.getUUID(), true);
                                    player.sendSystemMessage(AFKManager.trNotificationsEnabled(lang));
                                    return 1;
                                })
                        )
                        .then(Commands.literal("off")
                                .executes(ctx -> {
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    String lang = AFKManager.getPlayerLanguage(player.getUUID());
                                    AFKManager.setPlayerNotifications(player.getUUID(), false);
                                    player.sendSystemMessage(AFKManager.trNotificationsDisabled(lang));
                                    return 1;
                                })
                        )
                )
        );
    }
}
