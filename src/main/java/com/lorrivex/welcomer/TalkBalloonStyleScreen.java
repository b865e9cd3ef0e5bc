/*
 * Builds a settings screen where the player picks a talk balloon category, then a style within it,
 * and sets a size percentage for that style. The chosen category lives only on this screen, while
 * the chosen style and its scale are written straight into the shared WelcomeButtonConfig as
 * buttons and the slider are used. The category row and style grid are sized from the screen
 * width, and the grid lists only styles that selectableBy returns for the current player's UUID
 * and that match the chosen category. Closing saves the config and passes the parent screen to
 * field_22787.method_1507.
 */
package com.lorrivex.welcomer;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Screen for category → style → preview → scale → persistent save.
 */
public final class TalkBalloonStyleScreen extends class_437 {
    private static final class_2561 TITLE = class_2561.method_43470("Estilos dos Talk Balloons");
    /**
     * Slider range in percent: the slider's 0..1 position maps linearly onto 50..150, so a
     * position of 0.5 means 100%.
     */
    private static final int MIN_STYLE_SCALE = 50;
    private static final int MAX_STYLE_SCALE = 150;

    private final class_437 parent;
    private final WelcomeButtonConfig config;
    private TalkBalloonStyle.Category selectedCategory;

    public TalkBalloonStyleScreen(class_437 parent, WelcomeButtonConfig config) {
        super(TITLE);
        this.parent = parent;
        this.config = config;
        // A null stored style falls back to GOLDEN, the same rule selectedStyle() uses, so the
        // screen opens on that style's category.
        TalkBalloonStyle selectedStyle = config.talkBalloonsStyle == null
                ? TalkBalloonStyle.GOLDEN : config.talkBalloonsStyle;
        this.selectedCategory = selectedStyle.category();
    }

    @Override
    protected void method_25426() {
        addCategoryButtons();
        addStyleButtons();
        TalkBalloonStyle selectedStyle = selectedStyle();
        // The slider is bound to the style selected when the widgets are built; its y is the
        // height minus 52, but never less than 190.
        method_37063(new StyleScaleSlider(
                Math.max(20, this.field_22789 / 2 - 140),
                Math.max(190, this.field_22790 - 52),
                280,
                20,
                selectedStyle));
        // Passes the live config, so the preview reflects choices made here before they are saved.
        method_37063(class_4185.method_46430(class_2561.method_43470("Pré-visualizar"),
                        button -> TalkBalloonManager.showPreview(this.config))
                .method_46434(Math.max(20, this.field_22789 / 2 - 140), this.field_22790 - 27, 135, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Concluído"),
                        button -> method_25419())
                .method_46434(this.field_22789 / 2 + 5, this.field_22790 - 27, 135, 20)
                .method_46431());
    }

    private void addCategoryButtons() {
        TalkBalloonStyle.Category[] categories = TalkBalloonStyle.Category.values();
        int columns = 3;
        int gap = 4;
        // All category buttons share one width, fitted to three columns inside 20px margins and
        // clamped to 78..150; at width 480 this gives (480-40-8)/3 = 144, a total of 440 and
        // startX 20.
        int buttonWidth = Math.max(78, Math.min(150,
                (this.field_22789 - 40 - gap * (columns - 1)) / columns));
        int totalWidth = buttonWidth * columns + gap * (columns - 1);
        int startX = (this.field_22789 - totalWidth) / 2;
        for (int index = 0; index < categories.length; index++) {
            TalkBalloonStyle.Category category = categories[index];
            int column = index % columns;
            // With three columns, index 4 lands in column 1 of row 1, 23px below the first row at
            // y 27.
            int row = index / columns;
            class_2561 label = class_2561.method_43470((category == this.selectedCategory ? "● " : "") + category.label());
            method_37063(class_4185.method_46430(label, button -> {
                        // Only the screen-local category changes here; the stored style stays as
                        // it is until a style button is pressed.
                        this.selectedCategory = category;
                        this.method_41843();
                    })
                    .method_46434(startX + column * (buttonWidth + gap), 27 + row * 23, buttonWidth, 20)
                    .method_46431());
        }
    }

    private void addStyleButtons() {
        List<TalkBalloonStyle> styles = TalkBalloonStyle.selectableBy(currentPlayerUuid()).stream()
                .filter(style -> style.category() == this.selectedCategory)
                .toList();
        // Up to four columns, and at least one, so an empty list never divides by zero; five
        // styles at width 480 give (480-32-12)/4 = 109 and startX 16.
        int columns = Math.min(4, Math.max(1, styles.size()));
        int gap = 4;
        int buttonWidth = Math.max(68, Math.min(145,
                (this.field_22789 - 32 - gap * (columns - 1)) / columns));
        int totalWidth = buttonWidth * columns + gap * (columns - 1);
        int startX = (this.field_22789 - totalWidth) / 2;
        int startY = 81;
        for (int index = 0; index < styles.size(); index++) {
            TalkBalloonStyle style = styles.get(index);
            int column = index % columns;
            int row = index / columns;
            class_2561 label = class_2561.method_43470((style == selectedStyle() ? "✓ " : "")
                    + style.label());
            method_37063(class_4185.method_46430(label, button -> {
                        // Writes the choice straight into the shared config; it is persisted when
                        // the screen is closed.
                        config.talkBalloonsStyle = style;
                        this.method_41843();
                    })
                    .method_46434(startX + column * (buttonWidth + gap), startY + row * 23, buttonWidth, 20)
                    .method_46431());
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The fill and labels are drawn before the super call, so whatever that call draws lands
        // on top of them.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xE810141A);
        context.method_27534(this.field_22793, TITLE,
                this.field_22789 / 2, 9, 0xFFFFFFFF);
        context.method_27534(this.field_22793,
                class_2561.method_43470("Selecionado: " + selectedStyle().menuLabel()),
                this.field_22789 / 2, 70, 0xFFD6D9DF);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // Saving happens on every close, and it is the only place on this screen where changes are
        // written out.
        BoasVindasButtonClient.saveConfigSilently(config);
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }

    private TalkBalloonStyle selectedStyle() {
        return config.talkBalloonsStyle == null
                ? TalkBalloonStyle.GOLDEN : config.talkBalloonsStyle;
    }

    /**
     * Returns null when there is no client instance or its field_1724 is null, and selectableBy
     * receives that null unchanged.
     */
    private static UUID currentPlayerUuid() {
        class_310 client = class_310.method_1551();
        return client != null && client.field_1724 != null
                ? client.field_1724.method_5667()
                : null;
    }

    private final class StyleScaleSlider extends class_357 {
        private final TalkBalloonStyle style;

        private StyleScaleSlider(int x, int y, int width, int height, TalkBalloonStyle style) {
            // The starting position comes from the stored percent; for example, 120 gives
            // (120-50)/100 = 0.7.
            super(x, y, width, height, class_2561.method_43473(),
                    (config.talkBalloonStyleScalePercent(style) - MIN_STYLE_SCALE)
                            / (double) (MAX_STYLE_SCALE - MIN_STYLE_SCALE));
            this.style = style;
            method_25346();
        }

        @Override
        protected void method_25346() {
            // Falls back to the screen's current selection when no style was given.
            TalkBalloonStyle resolvedStyle = style == null ? selectedStyle() : style;
            method_25355(class_2561.method_43470(
                    "Tamanho de " + resolvedStyle.label() + ": " + scalePercent() + "%"));
        }

        @Override
        protected void method_25344() {
            // Each value change stores the rounded percent for this slider's style on the config.
            config.setTalkBalloonStyleScalePercent(
                    style == null ? selectedStyle() : style, scalePercent());
        }

        private int scalePercent() {
            // Rounds to the nearest whole percent; a position of 0.734 gives 50 + round(73.4) =
            // 123.
            return MIN_STYLE_SCALE + (int) Math.round(this.field_22753
                    * (MAX_STYLE_SCALE - MIN_STYLE_SCALE));
        }
    }
}
