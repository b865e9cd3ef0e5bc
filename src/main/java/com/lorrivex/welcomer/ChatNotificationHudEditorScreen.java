/*
 * Lets the user move and resize four chat HUD previews by dragging and scrolling, then writes the
 * results into a config as fractions of the screen size. method_25426 takes pixel positions from
 * the bounds that ChatChannelSelector resolves and takes scales from the live config. The mouse
 * handlers change those fields and the selected target, and method_25394 draws each preview at its
 * current place through drawScaled. Size helpers and clamps keep every box at least SAFE_MARGIN
 * from the screen edges. savePositions is reached from both method_25419 and method_25432 but
 * writes at most once after each method_25426 call, guarded by positionsSaved.
 */
package com.lorrivex.welcomer;

import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ChatNotificationHudEditorScreen extends class_437 {
    /**
     * Minimum gap in pixels between a box and the screen edge, and also the padding around each
     * frame and each hit area.
     */
    private static final int SAFE_MARGIN = 4;
    private static final class_2561 TITLE = class_2561.method_43470("Editor de HUD");

    private final class_437 parent;
    /**
     * The settings menu's working copy when the menu opened the editor, so the menu's later saves
     * keep the positions; null saves into the live config.
     */
    private final WelcomeButtonConfig menuConfig;

    /**
     * The box that is highlighted and that receives drags and scroll-wheel scaling; it starts as
     * SELECTOR.
     */
    private Target selectedTarget = Target.SELECTOR;
    /**
     * Top-left pixel corner of the selector preview; the other X/Y pairs do the same for their
     * boxes, except notificationY, which marks the body below the badge.
     */
    private int selectorX;
    private int selectorY;
    /**
     * Scale in percent, which the scroll handler keeps within 60 to 180; each box has its own.
     */
    private int selectorScalePercent;
    private int compactX;
    private int compactY;
    private int compactScalePercent;
    private int notificationX;
    private int notificationY;
    private int notificationScalePercent;
    private int filterStatusX;
    private int filterStatusY;
    private int filterStatusScalePercent;
    private boolean dragging;
    /**
     * Set after the first write so that a second exit path does not save again; method_25426
     * resets it.
     */
    private boolean positionsSaved;
    /**
     * Distance from the box's top-left corner to the grab point, so the box keeps its place under
     * the cursor instead of jumping its corner to it.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    public ChatNotificationHudEditorScreen(class_437 parent, WelcomeButtonConfig menuConfig) {
        super(TITLE);
        this.parent = parent;
        this.menuConfig = menuConfig;
    }

    @Override
    protected void method_25426() {
        // Scales come from the live normalized config even when a menu copy exists; positions come
        // from the bounds resolved for the current font and screen size.
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig().normalized();
        ChatChannelSelector.HudBounds selectorBounds = ChatChannelSelector.resolveSelectorBounds(
                this.field_22793,
                this.field_22789,
                this.field_22790
        );
        ChatChannelSelector.HudBounds compactBounds = ChatChannelSelector.resolveCompactHudBounds(
                this.field_22793,
                this.field_22789,
                this.field_22790
        );
        ChatChannelSelector.NotificationBounds notificationBounds = ChatChannelSelector.resolveNotificationHudBounds(
                this.field_22793,
                this.field_22789,
                this.field_22790
        );
        ChatChannelSelector.HudBounds filterStatusBounds = ChatChannelSelector.resolveFilterStatusBounds(
                this.field_22793,
                this.field_22789,
                this.field_22790
        );

        this.selectorX = selectorBounds.x();
        this.selectorY = selectorBounds.y();
        this.selectorScalePercent = config.chatChannelSelectorScalePercent;
        this.compactX = compactBounds.x();
        this.compactY = compactBounds.y();
        this.compactScalePercent = config.chatChannelHudScalePercent;
        this.notificationX = notificationBounds.x();
        this.notificationY = notificationBounds.y();
        this.notificationScalePercent = config.chatNotificationHudScalePercent;
        this.filterStatusX = filterStatusBounds.x();
        this.filterStatusY = filterStatusBounds.y();
        this.filterStatusScalePercent = config.chatFilterStatusScalePercent;
        this.positionsSaved = false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Previews are drawn before the superclass call, so any child widgets paint on top of
        // them.
        drawTitle(context);

        drawSelectorPreview(context);
        drawCompactPreview(context);
        drawNotificationPreview(context);
        drawFilterStatusPreview(context);

        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        // Child widgets get the click first; only a click they leave unhandled can start a drag.
        if (super.method_25402(click, doubleClick)) {
            return true;
        }

        // Only a click whose method_74245() is zero can pick or drag a box.
        if (click.method_74245() != 0) {
            return false;
        }

        // Hit tests run in this order, so where padded areas overlap, the selector wins over the
        // compact box, then notifications, then filter status.
        if (isOverSelector(click.comp_4798(), click.comp_4799())) {
            this.selectedTarget = Target.SELECTOR;
            startDragging(click, this.selectorX, this.selectorY);
            return true;
        }

        if (isOverCompact(click.comp_4798(), click.comp_4799())) {
            this.selectedTarget = Target.COMPACT;
            startDragging(click, this.compactX, this.compactY);
            return true;
        }

        if (isOverNotifications(click.comp_4798(), click.comp_4799())) {
            this.selectedTarget = Target.NOTIFICATIONS;
            startDragging(click, this.notificationX, this.notificationY);
            return true;
        }

        if (isOverFilterStatus(click.comp_4798(), click.comp_4799())) {
            this.selectedTarget = Target.FILTER_STATUS;
            startDragging(click, this.filterStatusX, this.filterStatusY);
            return true;
        }

        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        // Any release ends the drag before the superclass sees it, so moving a box again needs a
        // new press on it.
        this.dragging = false;
        return super.method_25406(click);
    }

    @Override
    public boolean method_25403(class_11909 click, double offsetX, double offsetY) {
        if (!this.dragging) {
            return super.method_25403(click, offsetX, offsetY);
        }

        int scaledWidth;
        int scaledHeight;

        switch (this.selectedTarget) {
            case SELECTOR -> {
                scaledWidth = scaledSelectorWidth();
                scaledHeight = scaledSelectorHeight();
                // The new corner is the cursor minus the grab offset, clamped on screen. Example:
                // a box at x 40 grabbed at 55 has offset 15, so a cursor at 100 moves it to 85, or
                // to maxX if the box would pass the right edge.
                this.selectorX = clamp((int) Math.round(click.comp_4798()) - this.dragOffsetX, SAFE_MARGIN, maxX(scaledWidth));
                this.selectorY = clamp((int) Math.round(click.comp_4799()) - this.dragOffsetY, SAFE_MARGIN, maxY(scaledHeight));
            }
            case COMPACT -> {
                scaledWidth = scaledCompactWidth();
                scaledHeight = scaledCompactHeight();
                this.compactX = clamp((int) Math.round(click.comp_4798()) - this.dragOffsetX, SAFE_MARGIN, maxX(scaledWidth));
                this.compactY = clamp((int) Math.round(click.comp_4799()) - this.dragOffsetY, SAFE_MARGIN, maxY(scaledHeight));
            }
            case NOTIFICATIONS -> {
                scaledWidth = scaledNotificationWidth();
                scaledHeight = scaledNotificationHeight();
                this.notificationX = clamp((int) Math.round(click.comp_4798()) - this.dragOffsetX, SAFE_MARGIN, maxX(scaledWidth));
                // The lower bound adds the badge height because the frame and hit area reach that
                // far above notificationY, and they must stay inside the margin too.
                this.notificationY = clamp((int) Math.round(click.comp_4799()) - this.dragOffsetY, SAFE_MARGIN + scaledBadgeHeight(), maxY(scaledHeight));
            }
            case FILTER_STATUS -> {
                scaledWidth = scaledFilterStatusWidth();
                scaledHeight = scaledFilterStatusHeight();
                this.filterStatusX = clamp((int) Math.round(click.comp_4798()) - this.dragOffsetX, SAFE_MARGIN, maxX(scaledWidth));
                this.filterStatusY = clamp((int) Math.round(click.comp_4799()) - this.dragOffsetY, SAFE_MARGIN, maxY(scaledHeight));
            }
        }

        return true;
    }

    /**
     * Each scroll changes a scale by 5 points within 60 to 180, then clamps the position, since a
     * larger box may no longer fit. A negative amount shrinks; a zero one (a horizontal scroll)
     * keeps the scale.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int step = verticalAmount > 0.0 ? 5 : verticalAmount < 0.0 ? -5 : 0;

        // Selection or hover picks the box, checked in this order, so hover on an earlier box
        // beats a later selection. With COMPACT selected and the cursor over the selector, the
        // selector is scaled and selected. With SELECTOR selected, hovering the compact box still
        // scales the selector.
        if (this.selectedTarget == Target.SELECTOR || isOverSelector(mouseX, mouseY)) {
            this.selectedTarget = Target.SELECTOR;
            this.selectorScalePercent = clamp(this.selectorScalePercent + step, 60, 180);
            // Re-clamped because a larger box may now pass the right or bottom edge.
            clampSelectorPosition();
            return true;
        }

        if (this.selectedTarget == Target.COMPACT || isOverCompact(mouseX, mouseY)) {
            this.selectedTarget = Target.COMPACT;
            this.compactScalePercent = clamp(this.compactScalePercent + step, 60, 180);
            clampCompactPosition();
            return true;
        }

        if (this.selectedTarget == Target.NOTIFICATIONS || isOverNotifications(mouseX, mouseY)) {
            this.selectedTarget = Target.NOTIFICATIONS;
            this.notificationScalePercent = clamp(this.notificationScalePercent + step, 60, 180);
            clampNotificationPosition();
            return true;
        }

        if (this.selectedTarget == Target.FILTER_STATUS || isOverFilterStatus(mouseX, mouseY)) {
            this.selectedTarget = Target.FILTER_STATUS;
            this.filterStatusScalePercent = clamp(this.filterStatusScalePercent + step, 60, 180);
            clampFilterStatusPosition();
            return true;
        }

        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public void method_25419() {
        // Saves before going back to parent; when field_22787 is null, only the save happens.
        savePositions();

        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public void method_25432() {
        // Covers exits that skip method_25419; positionsSaved turns a second call into a no-op.
        savePositions();
        super.method_25432();
    }

    private void drawTitle(class_332 context) {
        int titleTop = 16;
        context.method_27534(this.field_22793, TITLE, this.field_22789 / 2, titleTop + 9, 0xFFFFFFFF);
    }

    private void drawSelectorPreview(class_332 context) {
        int scaledWidth = scaledSelectorWidth();
        int scaledHeight = scaledSelectorHeight();

        drawTargetFrame(context, this.selectorX, this.selectorY, scaledWidth, scaledHeight, this.selectedTarget == Target.SELECTOR, "CHAT");
        // The frame is sized in screen pixels, while the renderer draws at 0,0 in unscaled units
        // that drawScaled translates and scales into place.
        drawScaled(context, this.selectorX, this.selectorY, this.selectorScalePercent, () ->
                ChatChannelSelector.renderSelectorEditorPreview(context, this.field_22793, this.field_22789, this.selectorScalePercent, 0, 0)
        );
    }

    private void drawCompactPreview(class_332 context) {
        int scaledWidth = scaledCompactWidth();
        int scaledHeight = scaledCompactHeight();

        drawTargetFrame(context, this.compactX, this.compactY, scaledWidth, scaledHeight, this.selectedTarget == Target.COMPACT, "HUD");
        drawScaled(context, this.compactX, this.compactY, this.compactScalePercent, () ->
                ChatChannelSelector.renderCompactHudEditorPreview(context, this.field_22793, 0, 0)
        );
    }

    private void drawNotificationPreview(class_332 context) {
        int scaledWidth = scaledNotificationWidth();
        int scaledHeight = scaledNotificationHeight();
        // The frame and hit area start one scaled badge height above notificationY, while the
        // preview itself is translated to notificationY; the frame's height is only the scaled
        // body height.
        int frameY = this.notificationY - scaledBadgeHeight();

        drawTargetFrame(context, this.notificationX, frameY, scaledWidth, scaledHeight, this.selectedTarget == Target.NOTIFICATIONS, "NOTIF.");
        drawScaled(context, this.notificationX, this.notificationY, this.notificationScalePercent, () ->
                ChatChannelSelector.renderNotificationEditorPreview(context, this.field_22793, 0, 0)
        );
    }

    private void drawFilterStatusPreview(class_332 context) {
        int scaledWidth = scaledFilterStatusWidth();
        int scaledHeight = scaledFilterStatusHeight();

        drawTargetFrame(context, this.filterStatusX, this.filterStatusY, scaledWidth, scaledHeight, this.selectedTarget == Target.FILTER_STATUS, "FILTRO");
        drawScaled(context, this.filterStatusX, this.filterStatusY, this.filterStatusScalePercent, () ->
                ChatChannelSelector.renderFilterStatusEditorPreview(context, this.field_22793, 0, 0)
        );
    }

    private void drawTargetFrame(class_332 context, int x, int y, int targetWidth, int targetHeight, boolean selected, String label) {
        // Selected and unselected boxes use different outline and fill colors.
        int color = selected ? 0xFFFFD36A : 0xFF68E07A;
        // The fill and outline extend SAFE_MARGIN around the box, matching the padded hit area
        // tested in containsWithPadding.
        context.method_25294(x - SAFE_MARGIN, y - SAFE_MARGIN, x + targetWidth + SAFE_MARGIN, y + targetHeight + SAFE_MARGIN, selected ? 0x6A0F151D : 0x5205080D);
        drawOutline(context, x - SAFE_MARGIN, y - SAFE_MARGIN, targetWidth + 2 * SAFE_MARGIN, targetHeight + 2 * SAFE_MARGIN, color);
        // The label sits 15 px above the box top and 2 px left of it, in the outline color.
        context.method_27535(this.field_22793, class_2561.method_43470(label), x - 2, y - 15, color);
    }

    static void drawScaled(class_332 context, int x, int y, int scalePercent, Runnable renderer) {
        // Pushes a transform so the renderer can draw at local 0,0. The finally block pops it even
        // if the renderer throws, which keeps the matrix stack balanced for later drawing.
        float scale = scale(scalePercent);
        context.method_51448().pushMatrix();
        context.method_51448().translate(x, y);
        context.method_51448().scale(scale, scale);
        try {
            renderer.run();
        } finally {
            context.method_51448().popMatrix();
        }
    }

    private void startDragging(class_11909 click, int x, int y) {
        this.dragging = true;
        // Coordinates are rounded to whole pixels to match the int positions they are subtracted
        // from.
        this.dragOffsetX = (int) Math.round(click.comp_4798()) - x;
        this.dragOffsetY = (int) Math.round(click.comp_4799()) - y;
    }

    private boolean isOverSelector(double mouseX, double mouseY) {
        return containsWithPadding(mouseX, mouseY, this.selectorX, this.selectorY, scaledSelectorWidth(), scaledSelectorHeight());
    }

    private boolean isOverCompact(double mouseX, double mouseY) {
        return containsWithPadding(mouseX, mouseY, this.compactX, this.compactY, scaledCompactWidth(), scaledCompactHeight());
    }

    private boolean isOverNotifications(double mouseX, double mouseY) {
        // Uses the same raised top as the frame, so the area above notificationY is clickable.
        int y = this.notificationY - scaledBadgeHeight();
        return containsWithPadding(mouseX, mouseY, this.notificationX, y, scaledNotificationWidth(), scaledNotificationHeight());
    }

    private boolean isOverFilterStatus(double mouseX, double mouseY) {
        return containsWithPadding(mouseX, mouseY, this.filterStatusX, this.filterStatusY, scaledFilterStatusWidth(), scaledFilterStatusHeight());
    }

    private static boolean containsWithPadding(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Bounds are inclusive and padded by SAFE_MARGIN on every side. Example: a 50×20 box at
        // 10,10 accepts 6 to 64 horizontally and 6 to 34 vertically.
        return mouseX >= x - SAFE_MARGIN
                && mouseX <= x + width + SAFE_MARGIN
                && mouseY >= y - SAFE_MARGIN
                && mouseY <= y + height + SAFE_MARGIN;
    }

    private void savePositions() {
        if (this.positionsSaved) {
            return;
        }

        // Writes into the menu's working copy when one was given, otherwise into the normalized
        // live config; either way saveConfigSilently is then called with it.
        WelcomeButtonConfig config = this.menuConfig != null ? this.menuConfig : BoasVindasButtonClient.getConfig().normalized();
        // Every box's custom-position flag is set to true, even for boxes that were not moved.
        config.chatChannelSelectorCustomPosition = true;
        config.chatChannelSelectorXPercent = pixelToPercent(this.selectorX, this.field_22789);
        config.chatChannelSelectorYPercent = pixelToPercent(this.selectorY, this.field_22790);
        config.chatChannelSelectorScalePercent = this.selectorScalePercent;
        config.chatChannelHudCustomPosition = true;
        config.chatChannelHudXPercent = pixelToPercent(this.compactX, this.field_22789);
        config.chatChannelHudYPercent = pixelToPercent(this.compactY, this.field_22790);
        config.chatChannelHudScalePercent = this.compactScalePercent;
        config.chatNotificationHudCustomPosition = true;
        config.chatNotificationHudXPercent = pixelToPercent(this.notificationX, this.field_22789);
        config.chatNotificationHudYPercent = pixelToPercent(this.notificationY, this.field_22790);
        config.chatNotificationHudScalePercent = this.notificationScalePercent;
        config.chatFilterStatusCustomPosition = true;
        config.chatFilterStatusXPercent = pixelToPercent(this.filterStatusX, this.field_22789);
        config.chatFilterStatusYPercent = pixelToPercent(this.filterStatusY, this.field_22790);
        config.chatFilterStatusScalePercent = this.filterStatusScalePercent;
        BoasVindasButtonClient.saveConfigSilently(config);
        this.positionsSaved = true;
    }

    private void clampSelectorPosition() {
        this.selectorX = clamp(this.selectorX, SAFE_MARGIN, maxX(scaledSelectorWidth()));
        this.selectorY = clamp(this.selectorY, SAFE_MARGIN, maxY(scaledSelectorHeight()));
    }

    private void clampCompactPosition() {
        this.compactX = clamp(this.compactX, SAFE_MARGIN, maxX(scaledCompactWidth()));
        this.compactY = clamp(this.compactY, SAFE_MARGIN, maxY(scaledCompactHeight()));
    }

    private void clampNotificationPosition() {
        this.notificationX = clamp(this.notificationX, SAFE_MARGIN, maxX(scaledNotificationWidth()));
        this.notificationY = clamp(this.notificationY, SAFE_MARGIN + scaledBadgeHeight(), maxY(scaledNotificationHeight()));
    }

    private void clampFilterStatusPosition() {
        this.filterStatusX = clamp(this.filterStatusX, SAFE_MARGIN, maxX(scaledFilterStatusWidth()));
        this.filterStatusY = clamp(this.filterStatusY, SAFE_MARGIN, maxY(scaledFilterStatusHeight()));
    }

    private int scaledSelectorWidth() {
        return scaledSize(ChatChannelSelector.resolveSelectorPreviewWidth(this.field_22793, this.field_22789, this.selectorScalePercent), this.selectorScalePercent);
    }

    private int scaledSelectorHeight() {
        return scaledSize(ChatChannelSelector.resolveSelectorPreviewHeight(this.field_22793, this.field_22789, this.selectorScalePercent), this.selectorScalePercent);
    }

    private int scaledCompactWidth() {
        return scaledSize(ChatChannelSelector.resolveCompactHudPreviewWidth(this.field_22793), this.compactScalePercent);
    }

    private int scaledCompactHeight() {
        return scaledSize(ChatChannelSelector.BOX_HEIGHT, this.compactScalePercent);
    }

    private int scaledNotificationWidth() {
        return scaledSize(ChatChannelSelector.resolveNotificationPreviewWidth(this.field_22793), this.notificationScalePercent);
    }

    private int scaledNotificationHeight() {
        return scaledSize(ChatChannelSelector.NOTIFICATION_HEIGHT, this.notificationScalePercent);
    }

    private int scaledFilterStatusWidth() {
        return scaledSize(ChatChannelSelector.resolveFilterStatusPreviewWidth(this.field_22793), this.filterStatusScalePercent);
    }

    private int scaledFilterStatusHeight() {
        return scaledSize(ChatChannelSelector.FILTER_STATUS_HEIGHT, this.filterStatusScalePercent);
    }

    private int scaledBadgeHeight() {
        return scaledSize(ChatChannelSelector.BADGE_HEIGHT, this.notificationScalePercent);
    }

    private int maxX(int targetWidth) {
        // Math.max keeps the upper bound at least SAFE_MARGIN. On a 300 px wide screen, a 310 px
        // box gives 300 - 310 - 4 = -14, so the limit becomes 4 and the box is pinned to the left
        // margin.
        return Math.max(SAFE_MARGIN, this.field_22789 - targetWidth - SAFE_MARGIN);
    }

    private int maxY(int targetHeight) {
        return Math.max(SAFE_MARGIN, this.field_22790 - targetHeight - SAFE_MARGIN);
    }

    private static int pixelToPercent(int value, int size) {
        // A zero or negative screen size stores 0 rather than dividing by it.
        if (size <= 0) {
            return 0;
        }
        // The result is in hundredths of a percent: x 120 on a 480 px screen gives 120 * 10000 /
        // 480 = 2500, that is 25%. Results are clamped to 0 to 10000.
        return clamp(Math.round(value * 10000.0F / size), 0, 10000);
    }

    static int scaledSize(int value, int scalePercent) {
        // Rounded and never below 1, so a small size cannot vanish: 3 at 60% gives round(1.8) = 2,
        // and 20 at 150% gives 30.
        return Math.max(1, Math.round(value * scale(scalePercent)));
    }

    static float scale(int scalePercent) {
        // Limits the factor to 0.6 to 1.8 whatever percent is passed, matching the range the
        // scroll handler enforces.
        return Math.max(0.6F, Math.min(1.8F, scalePercent / 100.0F));
    }

    static int clamp(int value, int minimum, int maximum) {
        // If minimum exceeds maximum, the minimum wins; on very short screens the raised
        // notification Y bound can reach this case.
        return Math.max(minimum, Math.min(maximum, value));
    }

    static void drawOutline(class_332 context, int x, int y, int width, int height, int color) {
        // Four strips one pixel thick (top, bottom, left, right); the corners are painted twice.
        context.method_25294(x, y, x + width, y + 1, color);
        context.method_25294(x, y + height - 1, x + width, y + height, color);
        context.method_25294(x, y, x + 1, y + height, color);
        context.method_25294(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Names the four editable boxes; selection and every per-box switch and branch use it.
     */
    private enum Target {
        SELECTOR("Chat selector"),
        COMPACT("Seletor de canais"),
        NOTIFICATIONS("Notificações"),
        FILTER_STATUS("Filtro");

        private final String label;

        Target(String label) {
            this.label = label;
        }

        private String label() {
            return label;
        }
    }
}
