/*
 * Provides a config-screen list row that lets the user cycle one notification sound ID through the
 * presets and hear it. The constructor reads the current ID for the chosen SoundTarget from
 * WelcomeButtonConfig and normalizes it. The sound button moves selectedSoundId to
 * NotificationSoundPreset.nextSoundId and plays it, and the preview button replays it. render
 * relabels and right-aligns both buttons on each call. Nothing is written back until save() stores
 * the normalized selection into the target's config field; isEdited compares the selection with
 * the value read at construction.
 */
package com.lorrivex.welcomer;

import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.gui.entries.TooltipListEntry;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_6379;

public final class ConfigSoundPresetEntry extends TooltipListEntry<String> {
    /**
     * Row height returned by getItemHeight; the 20-pixel buttons drawn at y + 2 fit inside it.
     */
    private static final int HEIGHT = 24;
    private static final int SOUND_BUTTON_WIDTH = 132;
    private static final int PREVIEW_BUTTON_WIDTH = 112;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_SPACING = 4;

    private final WelcomeButtonConfig config;
    private final SoundTarget target;
    /**
     * Normalized value captured once in the constructor and never updated, so it is the baseline
     * for isEdited even after save.
     */
    private final String initialSoundId;
    /**
     * Starts as a normalized ID and is only replaced by nextSoundId results, which are never null,
     * so the equals call in isEdited always has a receiver.
     */
    private String selectedSoundId;
    private final class_4185 soundButton;
    private final class_4185 previewButton;

    public ConfigSoundPresetEntry(class_2561 fieldName, WelcomeButtonConfig config) {
        // With DEFAULT the entry reads and writes notificationSoundId.
        this(fieldName, config, SoundTarget.DEFAULT);
    }

    public ConfigSoundPresetEntry(class_2561 fieldName, WelcomeButtonConfig config, SoundTarget target) {
        super(fieldName, Optional::empty, false);
        this.config = config;
        // A null target falls back to DEFAULT, the same rule readSoundId and writeSoundId apply.
        this.target = target == null ? SoundTarget.DEFAULT : target;
        // A stored removed or unparseable ID appears here as the default preset; because
        // initialSoundId is already normalized, that case alone does not mark the entry as edited.
        this.initialSoundId = NotificationSoundPreset.normalizeSoundId(readSoundId(config, this.target));
        this.selectedSoundId = this.initialSoundId;

        // The lambda reads selectedSoundId on each call, so the tooltip follows the current
        // selection rather than the value at construction.
        this.setTooltipSupplier(() -> Optional.of(new class_2561[] {
                class_2561.method_43470("Clica no nome do som para trocar e ouvir imediatamente."),
                class_2561.method_43470("Som selecionado: " + NotificationSoundPreset.displayLabel(this.selectedSoundId))
        }));

        // Each press steps to the next preset in enum order and wraps after the last; an ID
        // outside the preset list jumps to the default. The label is refreshed before playing so
        // text and sound match.
        this.soundButton = class_4185.method_46430(this.soundButtonText(), button -> {
            this.selectedSoundId = NotificationSoundPreset.nextSoundId(this.selectedSoundId);
            this.updateSoundButton();
            this.previewSound();
        }).method_46437(SOUND_BUTTON_WIDTH, BUTTON_HEIGHT).method_46431();

        // Replays the current selection without changing it.
        this.previewButton = class_4185.method_46430(class_2561.method_43470("Pré-visualizar"), button -> this.previewSound())
                .method_46437(PREVIEW_BUTTON_WIDTH, BUTTON_HEIGHT)
                .method_46431();
    }

    @Override
	public void render(class_332 context, int index, int y, int x, int entryWidth, int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta) {
        super.render(context, index, y, x, entryWidth, entryHeight, mouseX, mouseY, hovered, tickDelta);
        context.method_51439(class_310.method_1551().field_1772, this.getFieldName(), x, y + 6, this.getPreferredTextColor(), false);

        // Relabelling on every render keeps the text in step with selectedSoundId without tracking
        // where it changed.
        this.updateSoundButton();
        int totalButtonWidth = SOUND_BUTTON_WIDTH + BUTTON_SPACING + PREVIEW_BUTTON_WIDTH;
        // The pair is right-aligned: with x = 10 and entryWidth = 400, the total is 132 + 4 + 112
        // = 248, the sound button starts at 162, and the preview button at 162 + 136 = 298, ending
        // at 410 = x + entryWidth.
        int soundButtonX = x + entryWidth - totalButtonWidth;
        this.soundButton.method_55444(SOUND_BUTTON_WIDTH, BUTTON_HEIGHT, soundButtonX, y + 2);
        this.previewButton.method_55444(PREVIEW_BUTTON_WIDTH, BUTTON_HEIGHT, soundButtonX + SOUND_BUTTON_WIDTH + BUTTON_SPACING, y + 2);
        this.soundButton.method_25394(context, mouseX, mouseY, tickDelta);
        this.previewButton.method_25394(context, mouseX, mouseY, tickDelta);
	}

    @Override
    public String getValue() {
        return this.selectedSoundId;
    }

    /**
     * The target is ignored, so every target reports NotificationSoundPreset.DEFAULT_SOUND_ID as
     * its default.
     */
    public Optional<String> getDefaultValue() {
        return Optional.of(defaultSoundId(this.target));
    }

    @Override
    public void save() {
        // The config field is written before super.save() runs.
        writeSoundId(this.config, this.target, this.selectedSoundId);
        super.save();
    }

    @Override
    public boolean isEdited() {
        // True when the inherited check says so or when the selection differs from the normalized
        // starting ID.
        return super.isEdited() || !this.selectedSoundId.equals(this.initialSoundId);
    }

    public int getItemHeight() {
        return HEIGHT;
    }

    public List<? extends class_364> method_25396() {
        return List.of(this.soundButton, this.previewButton);
    }

    public List<? extends class_6379> narratables() {
        return List.of(this.soundButton, this.previewButton);
    }

    private class_2561 soundButtonText() {
        return class_2561.method_43470(NotificationSoundPreset.displayLabel(this.selectedSoundId));
    }

    private void updateSoundButton() {
        this.soundButton.method_25355(this.soundButtonText());
    }

    private void previewSound() {
        // Volume and pitch come from the shared notification fields whatever the target is.
        BoasVindasButtonClient.previewConfiguredSound(this.selectedSoundId, readVolume(this.config, this.target), readPitch(this.config, this.target));
    }

    private static String defaultSoundId(SoundTarget target) {
        return NotificationSoundPreset.DEFAULT_SOUND_ID;
    }

    private static String readSoundId(WelcomeButtonConfig config, SoundTarget target) {
        SoundTarget safeTarget = target == null ? SoundTarget.DEFAULT : target;
        // Each of the three targets maps to its own config field; writeSoundId mirrors this
        // mapping.
        return switch (safeTarget) {
            case NEW_PLAYER -> config.newPlayerNotificationSoundId;
            case JOIN -> config.joinNotificationSoundId;
            case DEFAULT -> config.notificationSoundId;
        };
    }

    private static void writeSoundId(WelcomeButtonConfig config, SoundTarget target, String soundId) {
        // The value is normalized again on write, so the config only ever receives preset or
        // parseable IDs.
        String normalizedSoundId = NotificationSoundPreset.normalizeSoundId(soundId);
        SoundTarget safeTarget = target == null ? SoundTarget.DEFAULT : target;
        switch (safeTarget) {
            case NEW_PLAYER -> config.newPlayerNotificationSoundId = normalizedSoundId;
            case JOIN -> config.joinNotificationSoundId = normalizedSoundId;
            case DEFAULT -> config.notificationSoundId = normalizedSoundId;
        }
    }

    private static int readVolume(WelcomeButtonConfig config, SoundTarget target) {
        return config.notificationSoundVolume;
    }

    private static int readPitch(WelcomeButtonConfig config, SoundTarget target) {
        return config.notificationSoundPitch;
    }

    public enum SoundTarget {
        DEFAULT,
        NEW_PLAYER,
        JOIN
    }
}
