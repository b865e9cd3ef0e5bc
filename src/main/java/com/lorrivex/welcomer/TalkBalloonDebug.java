/*
 * Writes "[Talk Balloons]"-tagged info lines to BoasVindasButtonClient.LOGGER only while the
 * config's talkBalloonsDebugEnabled flag is set. log writes on every call. logRateLimited keeps
 * the last write time per key in a concurrent map and drops that key's messages until the interval
 * has passed; clear forgets all those times.
 */
package com.lorrivex.welcomer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class TalkBalloonDebug {
    private static final Map<String, Long> LAST_LOG_TIMES = new ConcurrentHashMap<>();

    private TalkBalloonDebug() {
    }

    public static void log(String message) {
        if (!isEnabled()) {
            return;
        }
        BoasVindasButtonClient.LOGGER.info("[Talk Balloons] {}", message);
    }

    public static void logRateLimited(String key, long intervalMillis, String message) {
        if (!isEnabled()) {
            return;
        }
        long now = System.currentTimeMillis();
        Long previous = LAST_LOG_TIMES.get(key);
        // The interval never drops below 250 ms: passing 0 or 100 still limits a key to one line
        // per 250 ms.
        if (previous == null || now - previous >= Math.max(250L, intervalMillis)) {
            LAST_LOG_TIMES.put(key, now);
            BoasVindasButtonClient.LOGGER.info("[Talk Balloons] {}", message);
        }
    }

    public static void clear() {
        LAST_LOG_TIMES.clear();
    }

    private static boolean isEnabled() {
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        // A null config counts as disabled.
        return config != null && config.talkBalloonsDebugEnabled;
    }
}
