/*
 * Rejoins the last remembered server after a disconnect unless the player leaves for the title,
 * multiplayer or world-select screen. onJoin and onConnectionAttempt record the server entry.
 * onDisconnect opens a 300-tick window in which tick waits for the disconnect screen before
 * scheduling. Once scheduled, tick makes spaced and counted connection attempts until one
 * succeeds, the limit is reached, the feature is turned off or a manual exit screen appears.
 */
package com.lorrivex.welcomer;

import java.util.Map;

public final class AutoRejoinManager {
    /**
     * 300 ticks, about 15 seconds at the game's 20 ticks per second.
     */
    private static final int DISCONNECT_SCREEN_CHECK_TICKS = 20 * 15;
    /**
     * A copy, so later changes to the original entry do not affect the rejoin target.
     */
    private static net.minecraft.class_642 lastServer;
    private static boolean scheduled;
    private static int pendingDisconnectScreenTicks;
    /**
     * Wall-clock time in ms before which no attempt is made.
     */
    private static long nextAttemptMillis;
    private static int attempts;

    private AutoRejoinManager() {
    }

    /**
     * A successful join ends any retry cycle and resets its counters.
     */
    public static void onJoin(net.minecraft.class_310 client) {
        rememberServer(client == null ? null : client.method_1558());
        scheduled = false;
        pendingDisconnectScreenTicks = 0;
        nextAttemptMillis = 0L;
        attempts = 0;
    }

    public static void onConnectionAttempt(net.minecraft.class_642 server) {
        rememberServer(server);
    }

    /**
     * Cancels when the feature is off or no server is remembered; otherwise it starts the wait for
     * the disconnect screen with a fresh count.
     */
    public static void onDisconnect(net.minecraft.class_310 client) {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        rememberServer(client == null ? null : client.method_1558());
        if (config == null || !config.autoRejoinEnabled || lastServer == null) {
            cancel();
            return;
        }
        scheduled = false;
        pendingDisconnectScreenTicks = DISCONNECT_SCREEN_CHECK_TICKS;
        nextAttemptMillis = 0L;
        attempts = 0;
    }

    public static void tick(net.minecraft.class_310 client) {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        if (client == null || config == null || !config.autoRejoinEnabled) {
            cancel();
            return;
        }
        // While a world or player exists there is nothing to rejoin, so waiting stops; the attempt
        // count is left until the next disconnect resets it.
        if (client.field_1687 != null || client.field_1724 != null) {
            scheduled = false;
            pendingDisconnectScreenTicks = 0;
            return;
        }
        if (lastServer == null) {
            cancel();
            return;
        }

        String screenName = client.field_1755 == null ? "" : client.field_1755.getClass().getName();
        // Shortly after a disconnect, wait for the disconnect screen before scheduling a rejoin
        if (pendingDisconnectScreenTicks > 0) {
            pendingDisconnectScreenTicks--;
            if (isManualExitScreen(screenName)) {
                cancel();
                return;
            }
            if (isDisconnectScreen(screenName)) {
                schedule(config);
                return;
            }
            // If no disconnect screen appears before the window runs out, the rejoin is scheduled
            // anyway.
            if (pendingDisconnectScreenTicks <= 0) {
                schedule(config);
            }
            return;
        }

        if (!scheduled) {
            return;
        }
        if (isManualExitScreen(screenName)) {
            cancel();
            return;
        }
        // A connection attempt is still in progress, so the next one waits.
        if (isConnectScreen(screenName)) {
            return;
        }

        long now = System.currentTimeMillis();
        if (now < nextAttemptMillis) {
            return;
        }
        // A limit of 0 or less means unlimited. With a limit of 3, the fourth due attempt stops
        // the cycle instead.
        if (config.autoRejoinMaxAttempts > 0 && attempts >= config.autoRejoinMaxAttempts) {
            BoasVindasButtonClient.LOGGER.info("[ZenusUtils] Auto Rejoin stopped after {} attempts.", attempts);
            cancel();
            return;
        }

        attempts++;
        // The gap is at least 10 s; a setting of 4 gives 10000 ms.
        nextAttemptMillis = now + Math.max(10, config.autoRejoinCooldownSeconds) * 1000L;
        net.minecraft.class_642 target = copyServer(lastServer);
        BoasVindasButtonClient.LOGGER.info(
                "[ZenusUtils] Auto Rejoin attempt {}/{} to {}.",
                attempts,
                config.autoRejoinMaxAttempts <= 0 ? "unlimited" : Integer.toString(config.autoRejoinMaxAttempts),
                target.field_3761
        );
        // The connection is started through the client's execute with the current screen, the
        // parsed address and a fresh copy of the entry.
        client.execute(() -> net.minecraft.class_412.method_36877(
                client.field_1755,
                client,
                net.minecraft.class_639.method_2950(target.field_3761),
                target,
                false,
                new net.minecraft.class_9112(Map.of(), Map.of(), false)
        ));
    }

    /**
     * Repeated calls keep the first schedule. The first attempt waits at least 5 s after the
     * disconnect.
     */
    private static void schedule(WelcomeButtonConfig config) {
        if (scheduled) {
            return;
        }
        scheduled = true;
        pendingDisconnectScreenTicks = 0;
        nextAttemptMillis = System.currentTimeMillis() + Math.max(5, config.autoRejoinDelaySeconds) * 1000L;
        attempts = 0;
        BoasVindasButtonClient.LOGGER.info("[ZenusUtils] Auto Rejoin scheduled in {}s.", config.autoRejoinDelaySeconds);
    }

    /**
     * Keeps lastServer, so a later disconnect can schedule again.
     */
    private static void cancel() {
        scheduled = false;
        pendingDisconnectScreenTicks = 0;
        nextAttemptMillis = 0L;
        attempts = 0;
    }

    /**
     * Matches either readable class-name fragments or the intermediary class suffixes.
     */
    private static boolean isManualExitScreen(String screenName) {
        // The running game names its screens by intermediary name: class_442 title, class_500
        // multiplayer, class_526 world select.
        return screenName.contains("TitleScreen")
                || screenName.contains("MultiplayerScreen")
                || screenName.contains("SelectWorldScreen")
                || screenName.endsWith(".class_442")
                || screenName.endsWith(".class_500")
                || screenName.endsWith(".class_526");
    }

    private static boolean isDisconnectScreen(String screenName) {
        return screenName.contains("DisconnectedScreen")
                || screenName.contains("DisconnectScreen")
                || screenName.endsWith(".class_419");
    }

    private static boolean isConnectScreen(String screenName) {
        return screenName.contains("ConnectScreen")
                || screenName.contains("ConnectingScreen")
                || screenName.endsWith(".class_412");
    }

    private static void rememberServer(net.minecraft.class_642 server) {
        // A rejected entry forgets the previously remembered server, so a later disconnect cannot
        // rejoin an earlier one. A missing entry keeps it.
        if (server == null || server.method_2994() || server.method_52811() || server.field_3761 == null || server.field_3761.isBlank()) {
            if (server != null) {
                lastServer = null;
            }
            return;
        }
        lastServer = copyServer(server);
    }

    /**
     * Builds a new entry from three fields of the original, then copies its remaining data with
     * two further calls.
     */
    private static net.minecraft.class_642 copyServer(net.minecraft.class_642 server) {
        net.minecraft.class_642 copy = new net.minecraft.class_642(
                server.field_3752,
                server.field_3761,
                server.method_55616()
        );
        copy.method_44292(server);
        copy.method_2996(server);
        return copy;
    }
}
