/*
 * Draws a player's stacked speech balloons in world space. render resolves the entity behind the
 * render state, fetches its active messages from TalkBalloonManager, and returns early when the
 * client, config, entity, camera orientation, visibility flag or distance rules out drawing. It
 * then sets one camera-facing transform above the player, scaled by global, style and distance
 * factors, and walks the messages newest first, stacking each balloon above the previous one by
 * advancing currentPixelY. submitBalloon queues each body as full artwork, an adaptive three-piece
 * panel or a nine-slice, plus overlay and tail, before the wrapped text lines are queued centred.
 * Every piece of geometry ends in drawQuad and addVertex.
 */
package com.lorrivex.welcomer;

import java.util.List;

import net.minecraft.class_10055;
import net.minecraft.class_11659;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_5481;

/**
 * Draws the active player's one-or-more speech balloons above that player's model.
 *
 * <p>Internal texture pieces remain independently scaled so rounded corners and overlays keep
 * their proportions. The whole animated balloon-plus-tail group scales around the balloon's
 * vertical center.
 */
public final class TalkBalloonRenderer {

    /**
     * Sizes below are GUI pixels before the world scale; the paddings apply on each side of the
     * text.
     */
    private static final int MIN_BALLOON_WIDTH = 24;
    private static final int HORIZONTAL_PADDING = 6;
    private static final int VERTICAL_PADDING = 4;

    /** Distance between consecutive stacked balloons, in GUI pixels. */
    private static final int BALLOON_SPACING = 4;

    /** World size of one GUI pixel, in blocks, before the optional scale multipliers. */
    private static final float WORLD_SCALE = 0.025F;
    /**
     * Distance in blocks where shrinking begins; resolveDistanceScale caps it at half the
     * configured maximum distance.
     */
    private static final double DISTANCE_SCALING_START = 8.0D;

    /**
     * Static helpers only; no instances.
     */
    private TalkBalloonRenderer() {
    }

    /**
     * Renders the balloons of the player represented by the supplied render state.
     */
    public static void render(class_10055 renderState, class_4587 matrices, class_11659 queue, class_12075 cameraState) {
        class_310 client = class_310.method_1551();
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();

        // The client fields read here are the ones used later for the entity lookup and for text
        // measurement.
        if (client == null || client.field_1687 == null || client.field_1772 == null) {
            return;
        }

        if (config == null || !config.talkBalloonsEnabled || renderState == null) {
            return;
        }

        // The render state carries a numeric id, so the entity is looked up each frame; the same
        // id keys the rate-limited log message.
        class_1297 entity = client.field_1687.method_8469(renderState.field_53528);

        if (entity == null) {
            TalkBalloonDebug.logRateLimited("missing-entity-" + renderState.field_53528, 2000L,
                    "Render ignorado: não foi encontrada a entidade com id " + renderState.field_53528 + ".");
            return;
        }

        List<TalkBalloonMessage> messages = TalkBalloonManager.getActiveMessages(entity.method_5667());

        // Returning before the debug log keeps the log to frames where there is something to draw.
        if (messages.isEmpty()) {
            return;
        }

        TalkBalloonDebug.logRateLimited("renderer-called-" + entity.method_5667(), 2000L,
                "Renderer chamado para " + entity.method_5477().getString() + " com " + messages.size()
                        + " balão(ões).");

        // The camera orientation is needed below to turn the balloons toward the viewer.
        if (cameraState == null || cameraState.field_63081 == null) {
            TalkBalloonDebug.logRateLimited("missing-camera-" + entity.method_5667(), 2000L,
                    "Render ignorado: estado/orientação da câmara indisponível.");
            return;
        }

        // When this render-state flag is set the balloons are skipped entirely.
        if (renderState.field_53461) {
            TalkBalloonDebug.logRateLimited("invisible-" + entity.method_5667(), 2000L,
                    "Render ignorado: o jogador está invisível para o cliente.");
            return;
        }
        double maxDistance = config.talkBalloonsMaxDistance;
        double squaredCameraDistance = renderState.field_53332;

        // Squared values are compared to avoid a square root; with a maximum of 32 the limit is
        // 1024, so a squared distance of 1100 (about 33 blocks) is skipped.
        if (squaredCameraDistance > maxDistance * maxDistance) {
            TalkBalloonDebug.logRateLimited("distance-" + entity.method_5667(), 2000L,
                    "Render ignorado por distância: " + Math.round(Math.sqrt(squaredCameraDistance))
                            + " blocos; máximo=" + config.talkBalloonsMaxDistance + ".");
            return;
        }

        // This fallback is also used for any message whose own style is null.
        TalkBalloonStyle defaultStyle = config.talkBalloonsStyle == null ? TalkBalloonStyle.GOLDEN : config.talkBalloonsStyle;
        class_243 offset = renderState.field_53338 == null ? class_243.field_1353 : renderState.field_53338;
        // The configured offset is in hundredths of a block: 50 lifts the stack by 0.5.
        double heightOffset = config.talkBalloonsHeightOffset / 100D;
        class_327 textRenderer = client.field_1772;
        long now = System.currentTimeMillis();
        // The last message is the newest; its style decides the shared scale and the starting
        // offset of the whole stack.
        TalkBalloonStyle newestStyle = messages.getLast().style() == null ? defaultStyle : messages.getLast().style();
        double distance = Math.sqrt(Math.max(0.0D, squaredCameraDistance));
        // The global percent is clamped to 60–120%, so 150 becomes 1.20.
        float globalScale = clamp(config.talkBalloonsScalePercent / 100.0F, 0.60F, 1.20F);
        float styleScale = config.talkBalloonStyleScalePercent(newestStyle) / 100.0F;
        float distanceScale = resolveDistanceScale(config, distance);
        // Blocks per GUI pixel; for example 0.025 × 1.0 × 1.0 × 0.5 gives 0.0125.
        float worldScale = WORLD_SCALE * globalScale * styleScale * distanceScale;

        // Non-artwork styles draw the tail below the body, so the newest balloon starts above it:
        // arrowHeight 8 with overlap 2 reserves 6 pixels. Full artwork has the tail inside its
        // image and starts at 0.
        int currentPixelY = newestStyle.usesFullArtworkBody()
                ? 0
                : Math.max(0, newestStyle.arrowHeight() - newestStyle.arrowOverlap());

        // Paired with the call in the outer finally block, so an exception inside the loop still
        // leaves the matrix stack balanced.
        matrices.method_22903();
        matrices.method_22904(offset.field_1352, renderState.field_53330 + heightOffset, offset.field_1350);
        // Face the camera using the camera state's orientation.
        matrices.method_22907(cameraState.field_63081);
        // Y is negated so that GUI coordinates grow downward like text coordinates; balloons
        // therefore stack toward negative y.
        matrices.method_22905(worldScale, -worldScale, worldScale);

        try {
            // Newest first, so the newest balloon sits lowest, nearest the player, and older ones
            // climb above it.
            for (int index = messages.size() - 1; index >= 0; index--) {
                TalkBalloonMessage balloon = messages.get(index);
                TalkBalloonStyle style = balloon.style() == null ? defaultStyle : balloon.style();
                boolean newestTail = index == messages.size() - 1;
                // The configured text width is clamped to 80–240 pixels.
                int maxTextWidth = Math.max(80, Math.min(240, config.talkBalloonsMaxTextWidth));
                int balloonWidth = 0;
                int textTopInset = style.textTopInset();
                int textBottomInset = style.textBottomInset();
                float artworkScale = 1.0F;

                if (style.usesFullArtworkBody()) {
                    // Full artwork width follows the single-line text width through textRatio.
                    // With text width 100 of 200 the ratio is 0.5; a 60 px line plus 12 padding
                    // gives 144, clamped between the style minimum and 200, so artworkScale is
                    // 0.72 and the text width and insets shrink by the same factor.
                    float textRatio = (float) style.fullArtworkTextWidth() / style.fullArtworkWidth();
                    class_2561 measuredMessage = EmojiRegistry.replaceTokens(class_2561.method_43470(balloon.message()));
                    int singleLineWidth = textRenderer.method_27525(measuredMessage);
                    int requiredWidth = (int) Math.ceil((singleLineWidth + HORIZONTAL_PADDING * 2) / textRatio);
                    balloonWidth = Math.max(style.fullArtworkMinimumWidth(), Math.min(style.fullArtworkWidth(), requiredWidth));
                    artworkScale = balloonWidth / (float) style.fullArtworkWidth();
                    maxTextWidth = Math.min(maxTextWidth, Math.max(24, Math.round(style.fullArtworkTextWidth() * artworkScale)));
                    textTopInset = Math.round(style.textTopInset() * artworkScale);
                    textBottomInset = Math.round(style.textBottomInset() * artworkScale);
                }

                class_2561 renderedMessage = EmojiRegistry.replaceTokens(class_2561.method_43470(balloon.message()));
                // Wrapping to maxTextWidth yields the lines; with no lines the balloon is skipped
                // without taking any vertical space.
                List<class_5481> lines = textRenderer.method_1728(renderedMessage, maxTextWidth);

                if (lines.isEmpty()) {
                    continue;
                }

                int widestLine = lines.stream().mapToInt(textRenderer::method_30880).max().orElse(0);
                int totalTextHeight = lines.size() * textRenderer.field_2000;
                // Artwork height comes from the tail or flat image scaled like the width;
                // otherwise it is built from text: two lines of height 9 give 18 + 8 padding +
                // both insets.
                int balloonHeight = style.usesFullArtworkBody()
                        ? Math.round((newestTail ? style.fullArtworkHeight() : style.fullArtworkFlatHeight()) * artworkScale)
                        : totalTextHeight + VERTICAL_PADDING * 2 + textTopInset + textBottomInset;

                // Three-piece bodies never shrink below the style's minimum height.
                if (style.usesThreePieceBody()) {
                    balloonHeight = Math.max(style.minimumBalloonHeight(), balloonHeight);
                }

                int capWidth = style.usesThreePieceBody() ? style.borderSize() : 0;
                // A three-piece body must fit both caps plus padding, so its floor can exceed
                // MIN_BALLOON_WIDTH.
                int minimumBalloonWidth = style.usesThreePieceBody() ? Math.max(MIN_BALLOON_WIDTH, capWidth * 2 + HORIZONTAL_PADDING * 2) : MIN_BALLOON_WIDTH;
                int requiredContentWidth = widestLine + HORIZONTAL_PADDING * 2;
                if (style.usesThreePieceBody()) requiredContentWidth += capWidth * 2;
                // Artwork width was already fixed above; other styles size to the widest wrapped
                // line.
                if (!style.usesFullArtworkBody()) balloonWidth = Math.max(minimumBalloonWidth, requiredContentWidth);

                // Balloons are centred on x = 0 and their bottom sits at the running stack offset.
                float balloonLeft = -balloonWidth / 2.0F;
                float balloonBottom = -currentPixelY;
                float balloonTop = balloonBottom - balloonHeight;
                float pivotY = balloonTop + balloonHeight / 2F;
                // A fully transparent balloon is skipped before any drawing and does not advance
                // currentPixelY, so the balloons above it move down into its space.
                int alpha = balloon.renderAlpha(now, config.talkBalloonsFadeOut);

                if (alpha <= 0) {
                    continue;
                }

                matrices.method_22903();
                // Grows from 0.72 to 1.0 with a cubic ease-out over the first 220 ms of the
                // balloon's life.
                float lifecycleScale = balloon.renderScale(now);
                // One transform scales both the readable balloon and its tail around the same
                // vertical midpoint; the horizontal pivot is already the shared center at local x=0.
                matrices.method_46416(0.0F, pivotY, 0.0F);
                matrices.method_22905(lifecycleScale, lifecycleScale, 1.0F);
                matrices.method_46416(0.0F, -pivotY, 0.0F);

                try {
                    // The newest balloon uses the tail texture (joined or full artwork); older
                    // ones use the flat variant of the same kind.
                    submitBalloon(queue, matrices, style.usesFullArtworkBody() ? newestTail ? style.fullArtworkTexture() : style.fullArtworkFlatTexture() : newestTail ? style.joinedTexture() : style.flatTexture(), balloonLeft, balloonTop,
                            balloonWidth, balloonHeight, style, newestTail, alpha, 0x00F000F0);

                    int rgb = style.resolveTextColor(balloon.color(), config.talkBalloonsShowChatColors);
                    // Text alpha follows the balloon alpha so text and body fade together.
                    int entryColor = alpha << 24 | rgb;
                    int contentHeight = balloonHeight - textTopInset - textBottomInset;
                    // Text is centred in the space left between the insets: content height 30 with
                    // 18 px of text starts 6 px below the top inset, then the style's offset is
                    // added.
                    float textY = balloonTop + textTopInset + (contentHeight - totalTextHeight) / 2F + style.textYOffset();

                    for (class_5481 orderedText : lines) {
                        // Each line is centred on its own width, not on the widest line.
                        float textX = -textRenderer.method_30880(orderedText) / 2F;
                        queue.method_73478(matrices, textX, textY, orderedText, false, class_327.class_6415.field_33995, 0x00F000F0, entryColor, 0, 0);
                        textY += textRenderer.field_2000;
                    }
                } finally {
                    matrices.method_22909();
                }

                // The next, older balloon starts above this one plus the fixed gap.
                currentPixelY += balloonHeight + BALLOON_SPACING;
            }
        } finally {
            matrices.method_22909();
        }
    }

    /**
     * Shrinks balloons between reductionStart and the maximum distance with a smoothstep. With
     * maximum 32 the start is min(8, 16) = 8; at 20 blocks progress is 0.5, eased stays 0.5, and a
     * 50% minimum gives 0.75.
     */
    private static float resolveDistanceScale(WelcomeButtonConfig config, double distance) {
        if (!config.talkBalloonsDistanceScaling) {
            return 1.0F;
        }

        // The maximum is floored at 4 blocks, so a tiny or zero setting still yields a usable
        // range.
        double maxDistance = Math.max(4.0D, config.talkBalloonsMaxDistance);
        double reductionStart = Math.min(DISTANCE_SCALING_START, maxDistance * 0.5D);

        if (distance <= reductionStart || maxDistance <= reductionStart) {
            return 1.0F;
        }

        // The minimum scale is clamped to 30–100% of full size.
        float minimumScale = clamp(config.talkBalloonsDistanceMinScalePercent / 100.0F, 0.30F, 1.00F);
        float progress = (float) ((distance - reductionStart) / (maxDistance - reductionStart));
        progress = clamp(progress, 0.0F, 1.0F);
        progress = progress * progress * (3.0F - 2.0F * progress);

        return 1.0F + (minimumScale - 1.0F) * progress;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The vertex color is white with the balloon alpha, so the texture keeps its own colors and
     * only fades. Geometry is written inside the callback given to the queue, using the entry and
     * vertex consumer it receives.
     */
    private static void submitBalloon(class_11659 queue, class_4587 matrices, class_2960 texture, float originX, float originY, int width, int height,
                                      TalkBalloonStyle style, boolean showTail, int alpha, int light) {
        class_1921 layer = class_12249.method_75980(texture, false);
        int color = alpha << 24 | 0x00FFFFFF;

        queue.method_73483(matrices, layer, (entry, vertices) -> {
            if (style.usesFullArtworkBody()) {
                drawQuad(entry, vertices, originX, originY, originX + width, originY + height, 0F, 0F, 1F, 1F, 0F, color, light);
            } else if (style.usesThreePieceBody()) {
                drawAdaptivePanel(entry, vertices, originX, originY, width, height, style.combinedTextureWidth(showTail), style.combinedTextureHeight(showTail), style.textureWidth(), style.textureHeight(), style.textureBorderSize(), style.textureVerticalBorderSize(), style.borderSize(), style.verticalBorderSize(), color, light);
            } else {
                drawNineSlice(entry, vertices, originX, originY, width, height, style.combinedTextureWidth(showTail), style.combinedTextureHeight(showTail), style.textureWidth(), style.textureHeight(), style.borderSize(), color, light);
            }

            // Overlay and tail are drawn only for non-artwork styles, at z 0.02 and 0.01 so they
            // stay separate from the body at z 0.
            if (!style.usesFullArtworkBody()) {
                if (style.hasOverlay()) {
                    drawOverlay(entry, vertices, style, style.overlayX(originX), originY + style.overlayYOffset(), showTail, color, light);
                }
                if (showTail) {
                    // The tail is centred horizontally and moved up by arrowOverlap so it overlaps
                    // the body's bottom edge.
                    drawArrow(entry, vertices, style, originX + (width - style.arrowWidth()) / 2F, originY + height - style.arrowOverlap(), color, light);
                }
            }
        });
    }

    /**
     * The tail region sits in the tail atlas directly below the body region, starting at u = 0 and
     * v = textureHeight.
     */
    private static void drawArrow(class_4587.class_4665 entry, class_4588 vertices, TalkBalloonStyle style, float x, float y, int color, int light) {
        float atlasWidth = style.combinedTextureWidth(true);
        float atlasHeight = style.combinedTextureHeight(true);
        float v1 = style.textureHeight() / atlasHeight;
        float u2 = style.arrowTextureWidth() / atlasWidth;
        float v2 = (style.textureHeight() + style.arrowTextureHeight()) / atlasHeight;

        drawQuad(entry, vertices, x, y, x + style.arrowWidth(), y + style.arrowHeight(), 0F, v1, u2, v2, 0.01F, color, light);
    }

    /**
     * The overlay region also sits below the body region; in the tail atlas it starts after the
     * tail's width, in the flat atlas at u = 0.
     */
    private static void drawOverlay(class_4587.class_4665 entry, class_4588 vertices, TalkBalloonStyle style, float x, float y, boolean showTail, int color, int light) {
        if (!style.hasOverlay() || style.overlayWidth() <= 0 || style.overlayHeight() <= 0) {
            return;
        }

        float atlasWidth = style.combinedTextureWidth(showTail);
        float atlasHeight = style.combinedTextureHeight(showTail);
        float u1 = (showTail ? style.arrowTextureWidth() : 0) / atlasWidth;
        float v1 = style.textureHeight() / atlasHeight;
        float u2 = ((showTail ? style.arrowTextureWidth() : 0) + style.overlayTextureWidth()) / atlasWidth;
        float v2 = (style.textureHeight() + style.overlayTextureHeight()) / atlasHeight;

        drawQuad(entry, vertices, x, y, x + style.overlayWidth(), y + style.overlayHeight(), u1, v1, u2, v2, 0.02F, color, light);
    }

    /**
     * A 3×3 grid: corners keep their border size, edges stretch in one direction and the centre in
     * both. UVs are divided by the atlas size because the body is only part of it: region 32,
     * border 4, atlas 64 gives u1 0.0625, u2 0.4375, u3 0.5.
     */
    private static void drawNineSlice(class_4587.class_4665 entry, class_4588 vertices, float x, float y, int width, int height,
                                      int atlasWidth, int atlasHeight, int regionWidth, int regionHeight, int border, int color, int light) {
        float x2 = x + width;
        float y2 = y + height;
        float leftInner = x + border;
        float rightInner = x2 - border;
        float topInner = y + border;
        float bottomInner = y2 - border;

        float u1 = (float) border / atlasWidth;
        float u2 = (float) (regionWidth - border) / atlasWidth;
        float v1 = (float) border / atlasHeight;
        float v2 = (float) (regionHeight - border) / atlasHeight;
        float u3 = (float) regionWidth / atlasWidth;
        float v3 = (float) regionHeight / atlasHeight;

        drawQuad(entry, vertices, x, y, leftInner, topInner, 0F, 0F, u1, v1, 0F, color, light);
        drawQuad(entry, vertices, leftInner, y, rightInner, topInner, u1, 0F, u2, v1, 0F, color, light);
        drawQuad(entry, vertices, rightInner, y, x2, topInner, u2, 0F, u3, v1, 0F, color, light);

        drawQuad(entry, vertices, x, topInner, leftInner, bottomInner, 0F, v1, u1, v2, 0F, color, light);
        drawQuad(entry, vertices, leftInner, topInner, rightInner, bottomInner, u1, v1, u2, v2, 0F, color, light);
        drawQuad(entry, vertices, rightInner, topInner, x2, bottomInner, u2, v1, u3, v2, 0F, color, light);

        drawQuad(entry, vertices, x, bottomInner, leftInner, y2, 0F, v2, u1, v3, 0F, color, light);
        drawQuad(entry, vertices, leftInner, bottomInner, rightInner, y2, u1, v2, u2, v3, 0F, color, light);
        drawQuad(entry, vertices, rightInner, bottomInner, x2, y2, u2, v2, u3, v3, 0F, color, light);
    }

    /**
     * Like drawNineSlice, but the border in the texture and the border on screen may differ, and
     * each screen border is capped at half the panel so opposite corners never cross: width 10
     * with border 8 gives 5.
     */
    private static void drawAdaptivePanel(class_4587.class_4665 entry, class_4588 vertices, float x, float y, int width, int height,
                                          int atlasWidth, int atlasHeight, int regionWidth, int regionHeight,
                                          int sourceHorizontalBorder, int sourceVerticalBorder,
                                          int targetHorizontalBorder, int targetVerticalBorder, int color, int light) {
        float x2 = x + width;
        float y2 = y + height;
        float leftWidth = Math.min(width / 2F, targetHorizontalBorder);
        float topHeight = Math.min(height / 2F, targetVerticalBorder);
        float leftInner = x + leftWidth;
        float rightInner = x2 - leftWidth;
        float topInner = y + topHeight;
        float bottomInner = y2 - topHeight;

        float u1 = (float) sourceHorizontalBorder / atlasWidth;
        float u2 = (float) (regionWidth - sourceHorizontalBorder) / atlasWidth;
        float v1 = (float) sourceVerticalBorder / atlasHeight;
        float v2 = (float) (regionHeight - sourceVerticalBorder) / atlasHeight;
        float u3 = (float) regionWidth / atlasWidth;
        float v3 = (float) regionHeight / atlasHeight;

        drawQuad(entry, vertices, x, y, leftInner, topInner, 0F, 0F, u1, v1, 0F, color, light);
        drawQuad(entry, vertices, leftInner, y, rightInner, topInner, u1, 0F, u2, v1, 0F, color, light);
        drawQuad(entry, vertices, rightInner, y, x2, topInner, u2, 0F, u3, v1, 0F, color, light);

        drawQuad(entry, vertices, x, topInner, leftInner, bottomInner, 0F, v1, u1, v2, 0F, color, light);
        drawQuad(entry, vertices, leftInner, topInner, rightInner, bottomInner, u1, v1, u2, v2, 0F, color, light);
        drawQuad(entry, vertices, rightInner, topInner, x2, bottomInner, u2, v1, u3, v2, 0F, color, light);

        drawQuad(entry, vertices, x, bottomInner, leftInner, y2, 0F, v2, u1, v3, 0F, color, light);
        drawQuad(entry, vertices, leftInner, bottomInner, rightInner, y2, u1, v2, u2, v3, 0F, color, light);
        drawQuad(entry, vertices, rightInner, bottomInner, x2, y2, u2, v2, u3, v3, 0F, color, light);
    }

    /**
     * Corners are emitted top-left, bottom-left, bottom-right, top-right, pairing each position
     * with the matching UV corner.
     */
    private static void drawQuad(class_4587.class_4665 entry, class_4588 vertices, float x1, float y1, float x2, float y2,
                                 float u1, float v1, float u2, float v2, float z, int color, int light) {
        addVertex(entry, vertices, x1, y1, z, u1, v1, color, light);
        addVertex(entry, vertices, x1, y2, z, u1, v2, color, light);
        addVertex(entry, vertices, x2, y2, z, u2, v2, color, light);
        addVertex(entry, vertices, x2, y1, z, u2, v1, color, light);
    }

    /**
     * Every vertex carries the same color, UV-independent constant, light value and a normal of
     * (0, 0, -1).
     */
    private static void addVertex(class_4587.class_4665 entry, class_4588 vertices, float x, float y, float z, float u, float v, int color, int light) {
        vertices.method_56824(entry, x, y, z).method_39415(color).method_22913(u, v).method_22922(class_4608.field_21444)
                .method_60803(light).method_60831(entry, 0F, 0F, -1F);
    }
}
