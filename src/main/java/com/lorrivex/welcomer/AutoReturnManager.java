/*
 * Tracks whether the client is in a hub or in the Survival server, using chat text and the local
 * player's position and hotbar, and sends a configured command to go back to Survival after
 * landing in the hub. handleChatMessage sorts each folded chat line into one category and calls a
 * mark method, and the mark methods update the static state that every method here shares. onJoin
 * arms a pending instant return. tick, called repeatedly, turns hub signals into hub state,
 * settles that pending return, and fires an attempt only when the schedule, the in-progress
 * window, the attempt limit and the cooldown all allow it. Restart, outage and transfer messages
 * push the next attempt later, while markSurvival clears the counters and the schedule.
 */
package com.lorrivex.welcomer;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;

public final class AutoReturnManager {
    private static final Pattern DIACRITICS = Pattern.compile("\\p{M}+");
    /**
     * After an attempt or a transfer message, onJoin and tick refuse to arm or keep an instant
     * return for this long, so the join caused by the command just sent is not treated as a fresh
     * hub join.
     */
    private static final long INSTANT_JOIN_SUPPRESSION_MILLIS = 15_000L;

    private static boolean inHub;
    private static boolean inSurvival;
    private static boolean survivalDown;
    private static boolean restartDetected;
    /**
     * When autoReturnOnlyIfPreviouslyInSurvival is set, tick sends nothing unless this is true.
     */
    private static boolean wasInSurvivalBeforeHub;
    private static long hubDetectedMillis;
    private static long restartDetectedMillis;
    private static long nonHubAfterReturnDetectedMillis;
    /**
     * Zero means nothing is scheduled yet, and tick then schedules the first attempt itself.
     */
    private static long nextAttemptMillis;
    private static long lastAttemptMillis;
    /**
     * While the current time is before this, tick holds attempts back and onJoin does not arm an
     * instant return.
     */
    private static long connectionAttemptInProgressUntilMillis;
    private static long instantJoinSuppressedUntilMillis;
    private static long instantJoinReturnFallbackAtMillis;
    private static boolean instantJoinReturnPending;
    /**
     * Commands sent since the last confirmed Survival entry. The count is compared against the
     * attempt limit, and a value above zero enables the check that treats lost hub signals as
     * having arrived in Survival.
     */
    private static int attempts;
    private static int failedAttempts;

    private AutoReturnManager() {
    }

    /**
     * The order of checks matters: each branch returns, so a line is handled by the first category
     * it matches, and hub text is tested last.
     */
    public static void handleChatMessage(String rawMessage) {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        if (config == null || rawMessage == null || rawMessage.isBlank()) {
            return;
        }

        // For example, "[CHAT] Informações da Loja" becomes "informacoes da loja" before any
        // phrase is compared.
        String folded = fold(stripChatLogPrefix(rawMessage));
        if (config.autoReturnDetectRestartChat && isRestartWarning(folded)) {
            markRestart(config);
            return;
        }

        // Setting survivalDown and wasInSurvivalBeforeHub here makes the next hub landing qualify
        // for a return and use the longer post-restart delay.
        if (config.autoReturnDetectKickRestart && isKickRestart(folded)) {
            restartDetected = true;
            survivalDown = true;
            inSurvival = false;
            wasInSurvivalBeforeHub = true;
            restartDetectedMillis = System.currentTimeMillis();
            pauseAfterRestart(config);
            if (config.autoReturnShowRestartWarnings) {
                BoasVindasButtonClient.showFeedback("Restart do Survival detetado. Auto Return pausado temporariamente.");
            }
            return;
        }

        if (config.autoReturnDetectSurvivalDown && isSurvivalDown(folded)) {
            markSurvivalDown(config);
            return;
        }

        // Shop and plot messages are taken as proof of being in Survival.
        if (isSurvivalOnlyUtilityMessage(folded)) {
            markSurvival(config);
            return;
        }

        if (isSurvivalEntryMessage(folded)) {
            markSurvival(config);
            return;
        }

        // Transfer and "already connecting" messages only open the in-progress window. They do not
        // confirm entry, so no counters are cleared.
        if (isSurvivalTransferAttempt(folded)) {
            markConnectionInProgress(config);
            return;
        }

        if (isAlreadyConnecting(folded)) {
            markConnectionInProgress(config);
            return;
        }

        if (config.autoReturnDetectHubByServerText && isStrongHubMessage(folded)) {
            markHub(config, true);
        }
    }

    /**
     * Every early exit clears the pending flag and its fallback time, so a pending return left
     * over from an earlier join never fires on this one.
     */
    public static void onJoin(class_310 client) {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        if (client == null || config == null || !config.autoReturnSurvivalEnabled || !config.autoReturnInstantOnJoin) {
            instantJoinReturnPending = false;
            instantJoinReturnFallbackAtMillis = 0L;
            return;
        }

        if (client.method_1562() == null) {
            instantJoinReturnPending = false;
            instantJoinReturnFallbackAtMillis = 0L;
            return;
        }

        if (BoasVindasButtonClient.hasCurrentServerIdentity() && !BoasVindasButtonClient.isFeatureActiveOnCurrentServer()) {
            instantJoinReturnPending = false;
            instantJoinReturnFallbackAtMillis = 0L;
            return;
        }

        long now = System.currentTimeMillis();
        // A join that lands inside either window follows our own return command, so it does not
        // start another return.
        if (now < connectionAttemptInProgressUntilMillis || now < instantJoinSuppressedUntilMillis) {
            instantJoinReturnPending = false;
            instantJoinReturnFallbackAtMillis = 0L;
            return;
        }
        // Wait briefly for hub signals; fall back to treating the join as a hub join.
        instantJoinReturnPending = true;
        instantJoinReturnFallbackAtMillis = now + 2_500L;
    }

    /**
     * Because it runs repeatedly, a step may take several calls: a hub signal, the 3-second
     * non-hub timer and the cooldown are each checked again on every call.
     */
    public static void tick(class_310 client) {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        if (client == null || client.field_1724 == null || config == null) {
            // With no player or config, the whole state is cleared, so a later session starts
            // without stale hub or attempt data.
            resetRuntime();
            return;
        }

        if (config.autoReturnDetectHubByCoords || config.autoReturnDetectHubByHotbar) {
            int signals = hubSignalCount(client, config);
            // Plain hub detection needs every enabled signal, while the pending instant return
            // below accepts any single one.
            if (!inHub && signals >= requiredHubSignals(config)) {
                markHub(config, false);
            }
            if (instantJoinReturnPending && signals > 0) {
                instantJoinReturnPending = false;
                instantJoinReturnFallbackAtMillis = 0L;
                markHub(config, true);
                wasInSurvivalBeforeHub = true;
                // Replaces the delay markHub scheduled so the attempt is due now, except after a
                // restart or outage, whose delay stands. The cooldown since the last attempt and the
                // attempt limit still apply.
                if (!restartDetected && !survivalDown) {
                    nextAttemptMillis = System.currentTimeMillis();
                }
            }
            // After a return attempt, losing all hub signals for a while counts as entering Survival.
            if (inHub && attempts > 0 && signals == 0 && !survivalDown && !restartDetected) {
                long now = System.currentTimeMillis();
                // The timer starts on the first call that sees no hub signal and is cleared in the
                // else branch as soon as a signal returns.
                if (nonHubAfterReturnDetectedMillis <= 0L) {
                    nonHubAfterReturnDetectedMillis = now;
                }
                // For example, signals lost at 10 000 ms are confirmed as Survival on the first
                // call at or after 13 000 ms.
                if (now - nonHubAfterReturnDetectedMillis >= 3_000L) {
                    markSurvival(config);
                    return;
                }
            } else {
                nonHubAfterReturnDetectedMillis = 0L;
            }
        }

        if (instantJoinReturnPending) {
            long now = System.currentTimeMillis();
            // A transfer or attempt that began after the join cancels the pending return instead
            // of firing it.
            if (now < connectionAttemptInProgressUntilMillis || now < instantJoinSuppressedUntilMillis) {
                instantJoinReturnPending = false;
                instantJoinReturnFallbackAtMillis = 0L;
            } else if (instantJoinReturnFallbackAtMillis > 0L && now >= instantJoinReturnFallbackAtMillis) {
                instantJoinReturnPending = false;
                instantJoinReturnFallbackAtMillis = 0L;
                markHub(config, true);
                wasInSurvivalBeforeHub = true;
                if (!restartDetected && !survivalDown) {
                    nextAttemptMillis = now;
                }
            }
        }

        // Attempts need the feature enabled, the hub state and a value from method_1562.
        if (!config.autoReturnSurvivalEnabled || !inHub || client.method_1562() == null) {
            return;
        }
        if (BoasVindasButtonClient.hasCurrentServerIdentity() && !BoasVindasButtonClient.isFeatureActiveOnCurrentServer()) {
            return;
        }

        if (config.autoReturnOnlyIfPreviouslyInSurvival && !wasInSurvivalBeforeHub) {
            return;
        }

        long now = System.currentTimeMillis();
        // Zero means no schedule exists yet, for example after markSurvival.
        if (nextAttemptMillis <= 0L) {
            scheduleInitialAttempt(config, now);
        }
        if (now < nextAttemptMillis) {
            return;
        }
        if (now < connectionAttemptInProgressUntilMillis) {
            // The schedule is pushed to the end of the window so the attempt is not retried on
            // every call until then.
            nextAttemptMillis = Math.max(nextAttemptMillis, connectionAttemptInProgressUntilMillis);
            return;
        }

        // After a restart, a separate limit applies. Once the limit is reached, no more commands
        // are sent until markSurvival or resetRuntime sets attempts back to zero.
        int limit = restartDetected ? config.autoReturnMaxAttemptsAfterRestart : config.autoReturnMaxAttempts;
        if (attempts >= limit) {
            return;
        }
        // The cooldown is at least 10 s. For example, autoReturnCooldownSeconds = 5 gives 10 000
        // ms, and an attempt made at 50 000 ms holds the next one until 60 000 ms.
        if (now - lastAttemptMillis < Math.max(10, config.autoReturnCooldownSeconds) * 1_000L) {
            nextAttemptMillis = lastAttemptMillis + Math.max(10, config.autoReturnCooldownSeconds) * 1_000L;
            return;
        }

        attempts++;
        lastAttemptMillis = now;
        nextAttemptMillis = now + Math.max(10, config.autoReturnCooldownSeconds) * 1_000L;
        // The in-progress window is at least 20 s, so with a cooldown of 5 it runs 20 000 ms,
        // which outlasts the 10 s cooldown.
        connectionAttemptInProgressUntilMillis = now + Math.max(20, config.autoReturnCooldownSeconds) * 1_000L;
        instantJoinSuppressedUntilMillis = now + INSTANT_JOIN_SUPPRESSION_MILLIS;
        BoasVindasButtonClient.sendClientCommand(config.autoReturnCommand);
        if (config.autoReturnShowMessages) {
            BoasVindasButtonClient.showFeedback("Auto Return: tentativa " + attempts + "/" + limit + " para voltar ao Survival.");
        }
    }

    /**
     * Clears the hub, Survival, restart and outage flags along with all counters and schedules, so
     * the next tick starts from an unscheduled state.
     */
    public static void resetRuntime() {
        inHub = false;
        inSurvival = false;
        survivalDown = false;
        restartDetected = false;
        wasInSurvivalBeforeHub = false;
        hubDetectedMillis = 0L;
        restartDetectedMillis = 0L;
        nonHubAfterReturnDetectedMillis = 0L;
        nextAttemptMillis = 0L;
        lastAttemptMillis = 0L;
        connectionAttemptInProgressUntilMillis = 0L;
        instantJoinReturnFallbackAtMillis = 0L;
        instantJoinReturnPending = false;
        attempts = 0;
        failedAttempts = 0;
    }

    public static boolean isInHub() {
        return inHub;
    }

    public static boolean isInSurvival() {
        // Hub state wins: while inHub is set, this reports false even if inSurvival is still true.
        return inSurvival && !inHub;
    }

    /**
     * True as soon as one enabled signal matches, which is a lower bar than the threshold tick
     * uses to mark the hub.
     */
    public static boolean hasAnyHubSignal(class_310 client) {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        if (client == null || client.field_1724 == null || config == null) {
            return false;
        }
        if (!config.autoReturnDetectHubByCoords && !config.autoReturnDetectHubByHotbar) {
            return false;
        }
        return hubSignalCount(client, config) > 0;
    }

    /**
     * The strongSignal flag only decides whether feedback is shown; detection by position, hotbar,
     * text or fallback updates the state the same way.
     */
    private static void markHub(WelcomeButtonConfig config, boolean strongSignal) {
        long now = System.currentTimeMillis();
        if (!inHub) {
            // This is computed only on entering the hub, so repeated calls while already in the
            // hub cannot erase an earlier true value.
            wasInSurvivalBeforeHub = inSurvival || wasInSurvivalBeforeHub || restartDetected || survivalDown;
        }
        inHub = true;
        inSurvival = false;
        hubDetectedMillis = now;
        nonHubAfterReturnDetectedMillis = 0L;
        if (config.autoReturnSurvivalEnabled && (!config.autoReturnOnlyIfPreviouslyInSurvival || wasInSurvivalBeforeHub)) {
            // scheduleInitialAttempt keeps any later time already set, so a restart or outage
            // delay is not shortened.
            scheduleInitialAttempt(config, now);
        }
        if (strongSignal && config.autoReturnShowMessages && config.autoReturnSurvivalEnabled) {
            BoasVindasButtonClient.showFeedback("Hub detetado. Auto Return agendado.");
        }
    }

    private static void markSurvival(WelcomeButtonConfig config) {
        // This is read before the fields are cleared; the confirmation message appears only when a
        // return was under way.
        boolean wasReturning = inHub || attempts > 0 || survivalDown || restartDetected;
        inHub = false;
        inSurvival = true;
        survivalDown = false;
        restartDetected = false;
        wasInSurvivalBeforeHub = true;
        hubDetectedMillis = 0L;
        nonHubAfterReturnDetectedMillis = 0L;
        nextAttemptMillis = 0L;
        lastAttemptMillis = 0L;
        connectionAttemptInProgressUntilMillis = 0L;
        attempts = 0;
        failedAttempts = 0;
        instantJoinReturnPending = false;
        if (wasReturning && config.autoReturnShowSurvivalEnteredMessage) {
            BoasVindasButtonClient.showFeedback("Entrada no Survival confirmada.");
        }
        // Called last, after the state already reports Survival.
        BoasVindasButtonClient.onSurvivalConfirmed();
    }

    private static int hubSignalCount(class_310 client, WelcomeButtonConfig config) {
        int signals = 0;
        if (config.autoReturnDetectHubByCoords && isNearHubSpawn(client)) {
            signals++;
        }
        if (config.autoReturnDetectHubByHotbar && hasHubHotbar(client)) {
            signals++;
        }
        return signals;
    }

    /**
     * Both checks enabled gives 2, one gives 1, and none gives max(1, 0) = 1.
     */
    private static int requiredHubSignals(WelcomeButtonConfig config) {
        int enabledSignals = 0;
        if (config.autoReturnDetectHubByCoords) {
            enabledSignals++;
        }
        if (config.autoReturnDetectHubByHotbar) {
            enabledSignals++;
        }
        return Math.max(1, Math.min(2, enabledSignals));
    }

    private static void markRestart(WelcomeButtonConfig config) {
        restartDetected = true;
        restartDetectedMillis = System.currentTimeMillis();
        pauseAfterRestart(config);
        if (config.autoReturnShowRestartWarnings) {
            BoasVindasButtonClient.showFeedback("Aviso de restart detetado. Auto Return pausado.");
        }
    }

    /**
     * Each outage message adds one to failedAttempts, and markSurvival sets it back to zero.
     */
    private static void markSurvivalDown(WelcomeButtonConfig config) {
        survivalDown = true;
        failedAttempts++;
        // With progressive backoff, the third failure waits 90 s; without it, a failure cooldown
        // of 5 is raised to 10 s.
        long delaySeconds = config.autoReturnProgressiveBackoff
                ? progressiveBackoffSeconds(failedAttempts)
                : Math.max(10, config.autoReturnFailureCooldownSeconds);
        // The schedule is overwritten rather than maximized, so this delay replaces whatever time
        // was set before.
        nextAttemptMillis = System.currentTimeMillis() + delaySeconds * 1_000L;
        if (config.autoReturnShowSurvivalDownWarnings) {
            BoasVindasButtonClient.showFeedback("Survival ainda indisponível. Nova tentativa em " + delaySeconds + "s.");
        }
    }

    private static void markConnectionInProgress(WelcomeButtonConfig config) {
        long now = System.currentTimeMillis();
        long delayMillis = Math.max(20, config.autoReturnCooldownSeconds) * 1_000L;
        connectionAttemptInProgressUntilMillis = now + delayMillis;
        instantJoinSuppressedUntilMillis = now + INSTANT_JOIN_SUPPRESSION_MILLIS;
        // Taking the maximum only ever delays the next attempt, never brings it forward.
        nextAttemptMillis = Math.max(nextAttemptMillis, connectionAttemptInProgressUntilMillis);
    }

    private static void pauseAfterRestart(WelcomeButtonConfig config) {
        if (config.autoReturnPauseDuringRestart) {
            // The delay is at least 10 s, and it applies only when pausing during restarts is
            // configured.
            nextAttemptMillis = System.currentTimeMillis() + Math.max(10, config.autoReturnPostRestartDelaySeconds) * 1_000L;
        }
    }

    private static void scheduleInitialAttempt(WelcomeButtonConfig config, long now) {
        // For example, with autoReturnDelaySeconds = 0 and no restart, the attempt is due 1000 ms
        // from now. After a restart or outage, it is due at least 10 s from now.
        long delaySeconds = restartDetected || survivalDown
                ? Math.max(10, config.autoReturnPostRestartDelaySeconds)
                : Math.max(1, config.autoReturnDelaySeconds);
        // The maximum keeps a later time that is already set, such as a pending restart pause.
        nextAttemptMillis = Math.max(nextAttemptMillis, now + delaySeconds * 1_000L);
    }

    private static int progressiveBackoffSeconds(int failures) {
        // Zero or negative counts are treated as the first failure. For example, the first failure
        // waits 30 s, and the fourth or any later one waits 120 s.
        return switch (Math.max(1, failures)) {
            case 1 -> 30;
            case 2 -> 60;
            case 3 -> 90;
            default -> 120;
        };
    }

    // Hub spawn area: around x=0, y=65, z=0.
    private static boolean isNearHubSpawn(class_310 client) {
        return Math.abs(client.field_1724.method_23317()) <= 8.0D
                && Math.abs(client.field_1724.method_23318() - 65.0D) <= 6.0D
                && Math.abs(client.field_1724.method_23321()) <= 8.0D;
    }

    // Hub hotbar layout: checks slots 0, 4 and 8 for the hub navigation items.
    private static boolean hasHubHotbar(class_310 client) {
        class_1799 first = client.field_1724.method_31548().method_5438(0);
        class_1799 center = client.field_1724.method_31548().method_5438(4);
        class_1799 last = client.field_1724.method_31548().method_5438(8);
        // All three slots must match, where the center slot accepts any of four items and the last
        // slot any of three.
        boolean firstMatches = first.method_31574(class_1802.field_8802);
        boolean centerMatches = center.method_31574(class_1802.field_8251)
                || center.method_31574(class_1802.field_8345)
                || center.method_31574(class_1802.field_8759)
                || center.method_31574(class_1802.field_8137);
        boolean lastMatches = last.method_31574(class_1802.field_8777)
                || last.method_31574(class_1802.field_8131)
                || last.method_31574(class_1802.field_8687);
        return firstMatches && centerMatches && lastMatches;
    }

    /**
     * These phrases are compared against folded text, so they are written without accents and in
     * lowercase.
     */
    private static boolean isStrongHubMessage(String folded) {
        return containsAny(folded,
                "bem-vind@ ao servidor",
                "use os itens do seu inventario",
                "para navegar pelo servidor",
                "zamboo esta de olho em voce");
    }

    private static boolean isSurvivalOnlyUtilityMessage(String folded) {
        return folded.contains("informacoes da loja")
                || folded.contains("informacoes de loja")
                || folded.contains("painel de controle da loja")
                || folded.contains("esta loja esta vendendo itens")
                || folded.contains("esta loja esta comprando itens")
                || folded.contains("compra da loja cancelada")
                || folded.contains("venda da loja cancelada")
                || folded.contains("digite no chat, quantos voce deseja comprar")
                || folded.contains("digite no chat, quantos voce deseja vender")
                || folded.contains("pws »")
                || folded.contains("visitou a pw");
    }

    private static boolean isSurvivalEntryMessage(String folded) {
        // Failure and restart lines can also contain "survival", so they are excluded before entry
        // phrases are considered.
        if (isSurvivalDown(folded) || isKickRestart(folded) || isRestartWarning(folded)) {
            return false;
        }
        if (!mentionsSurvival(folded)) {
            return false;
        }
        // Transfer phrasing mentions Survival without confirming entry, so it is excluded here as
        // well.
        if (isSurvivalTransferAttempt(folded)) {
            return false;
        }
        return folded.contains("conectado ao servidor")
                || folded.contains("conectado no servidor")
                || folded.contains("esta conectado ao servidor")
                || folded.contains("voce esta conectado")
                || folded.contains("you are now connected")
                || folded.contains("connected to survival")
                || folded.contains("bem-vindo ao survival")
                || folded.contains("bem vindo ao survival")
                || folded.contains("welcome to survival");
    }

    private static boolean isSurvivalTransferAttempt(String folded) {
        if (!mentionsSurvival(folded)) {
            return false;
        }
        // Every phrase here counts only when Survival is also mentioned, so a bare "joining"
        // elsewhere in chat does not match.
        return folded.contains("entrando no servidor")
                || folded.contains("entrar no servidor")
                || folded.contains("conectando ao servidor")
                || folded.contains("conectando voce ao servidor")
                || folded.contains("sending you to")
                || folded.contains("enviando voce para")
                || folded.contains("a enviar-te para")
                || folded.contains("transferindo para")
                || folded.contains("teleportando para")
                || folded.contains("joining")
                // "Conectado ao servidor Survival" names the server too, but confirms entry.
                || ((folded.contains("server survival") || folded.contains("servidor survival"))
                        && !folded.contains("conectado") && !folded.contains("connected"));
    }

    private static boolean mentionsSurvival(String folded) {
        // Also matches a small-capital spelling of the word.
        return folded.contains("survival") || folded.contains("sᴜʀᴠɪᴠᴀʟ");
    }

    private static boolean isRestartWarning(String folded) {
        // Both phrases must appear in the same line.
        return folded.contains("reinicio diario") && folded.contains("servidor vai reiniciar em");
    }

    private static boolean isKickRestart(String folded) {
        return folded.contains("you were kicked from survival")
                || folded.contains("o servidor esta a reiniciar")
                || folded.contains("voltamos ja");
    }

    /**
     * These generic failure phrases match without any mention of Survival.
     */
    private static boolean isSurvivalDown(String folded) {
        return folded.contains("unable to connect you to survival")
                || folded.contains("please try again later")
                || folded.contains("could not connect")
                || folded.contains("try again later");
    }

    private static boolean isAlreadyConnecting(String folded) {
        return folded.contains("already trying to connect")
                || folded.contains("ja estas a tentar conectar")
                || folded.contains("ja estas tentando conectar")
                || folded.contains("ja esta a tentar conectar")
                || folded.contains("ja esta tentando conectar");
    }

    /**
     * Returns false when no needles are given.
     */
    private static boolean containsAny(String source, String... needles) {
        for (String needle : needles) {
            if (source.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static String stripChatLogPrefix(String value) {
        // The prefix match ignores case, so "[chat] hi" becomes "hi". Null becomes an empty
        // string.
        String cleanValue = value == null ? "" : value.trim();
        if (cleanValue.regionMatches(true, 0, "[CHAT]", 0, "[CHAT]".length())) {
            return cleanValue.substring("[CHAT]".length()).trim();
        }
        return cleanValue;
    }

    // Strips accents and lowercases so chat matching is accent- and case-insensitive.
    private static String fold(String value) {
        // NFKD splits accented letters into a base letter and combining marks, and DIACRITICS
        // removes the marks. Locale.ROOT keeps the lowercase result the same on every system
        // locale.
        String normalized = Normalizer.normalize(value == null ? "" : value, Normalizer.Form.NFKD);
        return DIACRITICS.matcher(normalized).replaceAll("").toLowerCase(Locale.ROOT);
    }
}
