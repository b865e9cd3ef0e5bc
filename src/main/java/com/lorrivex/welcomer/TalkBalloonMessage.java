package com.lorrivex.welcomer;

import java.util.UUID;

/**
 * Immutable message state carried by one speech balloon.
 *
 * <p>The timestamps are Unix millis. Keeping the final expiration on the message lets each
 * balloon be retained/filtered independently.
 */
public record TalkBalloonMessage(UUID playerUuid, String playerName, String categoryId, String message, int color,
        TalkBalloonStyle style, long createdAtMillis, long expiresAtMillis) {

    /**
     * Fade timings are in milliseconds, on the same clock as createdAtMillis and expiresAtMillis.
     */
    private static final long FADE_IN_MILLIS = 220L;
    private static final long FADE_OUT_MILLIS = 850L;

    public boolean isExpired(long nowMillis) {
        return nowMillis >= this.expiresAtMillis;
    }

    /** Cor RGB combinada com a opacidade atual, em formato ARGB. */
    public int renderColor(long nowMillis, boolean fadeOut) {
        int alpha = renderAlpha(nowMillis, fadeOut);
        return (alpha << 24) | (this.color & 0xFFFFFF);
    }

    /** Opacidade usada pela animacao de aparecimento e, quando ativada, de saida. */
    public int renderAlpha(long nowMillis, boolean fadeOut) {
        // Fade-in progress is clamped to 0..1, so a clock before createdAtMillis gives 0. For
        // example, 110 ms after creation gives 0.5, smoothStep keeps 0.5, and alpha is 128.
        float in = Math.min(1.0F, Math.max(0.0F, (nowMillis - this.createdAtMillis) / (float) FADE_IN_MILLIS));
        float alpha = smoothStep(in);

        if (fadeOut) {
            // For a message that lives less than 850 ms, the fade-out starts at creation instead
            // of before it.
            long fadeStart = Math.max(this.createdAtMillis, this.expiresAtMillis - FADE_OUT_MILLIS);
            if (nowMillis > fadeStart) {
                float progress = Math.min(1.0F, (float) (nowMillis - fadeStart)
                        / Math.max(1L, this.expiresAtMillis - fadeStart));
                alpha *= 1.0F - smoothStep(progress);
            }
        }

        return Math.max(0, Math.min(255, Math.round(255.0F * alpha)));
    }

    /** Animacao curta de “pop ease-out” logo depois do balao nascer. */
    public float renderScale(long nowMillis) {
        float progress = Math.min(1.0F, Math.max(0.0F,
                (nowMillis - this.createdAtMillis) / (float) FADE_IN_MILLIS));
        // Cubic ease-out: halfway through the 220 ms, eased is 0.875 and the scale is 0.72 + 0.28
        // * 0.875 = 0.965.
        float eased = 1.0F - (float) Math.pow(1.0F - progress, 3.0D);
        return 0.72F + 0.28F * eased;
    }

    private static float smoothStep(float progress) {
        return progress * progress * (3.0F - 2.0F * progress);
    }
}
