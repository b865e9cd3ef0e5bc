/*
 * Builds the mod's Cloth Config settings screen. create loads the normalized current config as one
 * working object, and each add* method adds a tab of toggles, sliders, text fields, lists and
 * buttons whose save consumers write back into that object; the saving runnable then passes it to
 * BoasVindasButtonClient.saveConfig. In the screen create builds, most entries are grouped into
 * collapsible sections by addSection. Each section's open or closed state is recorded in
 * menuExpandedSections and saved at once through PersistentSubCategoryListEntry, apart from the
 * screen's own save. The static activeSectionConfig holds the working config only while create
 * runs, so addSection depends on being called from inside it. Channel entries edit one ChatChannel
 * at a time by parsing chatChannelDefinitions, replacing that channel and writing the list back as
 * strings.
 */
package com.lorrivex.welcomer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

/**
 * Static-only helper: every add* method takes the same builder, entry builder and config, creates
 * or reuses a tab by its display name, and changes config values from builder-made entries only
 * through the save consumers it registers.
 */
public final class WelcomerConfigScreen {
    /**
     * Freshly constructed config whose field values are every entry's reset target through
     * setDefaultValue, and the fallback source for channel definitions and mcMMO messages. It is
     * created once when the class loads and shared by every screen built here.
     */
    private static final WelcomeButtonConfig DEFAULTS = new WelcomeButtonConfig();
    /**
     * Raw channel ids passed to addChannelQuickEntries; findChannel and updateChannel run them
     * through ChatChannel.canonicalId before comparing, so these strings need not already be in
     * canonical form.
     */
    private static final String LOCAL_CHANNEL_ID = "local";
    private static final String GLOBAL_CHANNEL_ID = "global";
    private static final String CLAN_CHANNEL_ID = "clan";
    private static final String TELL_CHANNEL_ID = "tell";
    /**
     * Config that addSection reads while a screen is being built: create sets it before the add*
     * calls and clears it to null after build. Each PersistentSubCategoryListEntry keeps its own
     * reference, so clearing this field leaves built sections unaffected. Outside create it is
     * null, and addSection then uses the passed expanded flag and gives the section no working
     * config.
     */
    private static WelcomeButtonConfig activeSectionConfig;

    /**
     * No instances; everything is reached through create and the static helpers.
     */
    private WelcomerConfigScreen() {
    }

    /**
     * Builds and returns the settings screen, with parent as the screen to go back to. Every entry
     * reads its starting value from one working config and writes into it through a save consumer;
     * when the user saves, Cloth Config runs those consumers and then the saving runnable, which
     * stores that same object.
     */
    public static class_437 create(class_437 parent) {
        // The save consumers, the button actions and the saving runnable all capture this one
        // object, so edits from any tab end up in the instance that gets saved.
        WelcomeButtonConfig workingConfig = BoasVindasButtonClient.getConfig().normalized();
        ConfigBuilder builder = ConfigBuilder.create()
                .setParentScreen(parent)
                .setTitle(text("ZenusUtils — Configuração"))
                .transparentBackground()
                .setShouldListSmoothScroll(true)
                .setShouldTabsSmoothScroll(true)
                .setDoesConfirmSave(true);
        // Runs after the entries' save consumers, so workingConfig already holds every edited
        // value by the time saveConfig receives it.
        builder.setSavingRunnable(() -> BoasVindasButtonClient.saveConfig(workingConfig));

        ConfigEntryBuilder entries = builder.entryBuilder();
        // Sets the label of the per-entry reset buttons, which restore the value passed to
        // setDefaultValue from DEFAULTS.
        entries.setResetButtonKey(text("Repor"));

        // Must come before any add* call: addSection reads this field to find stored expansion
        // state and to give each section entry the config to update.
        activeSectionConfig = workingConfig;
        // getOrCreateCategory creates a tab the first time a name is used, so this call order sets
        // the order in which tabs are created: Geral, Notificações, Privacidade, Mensagens,
        // Canais, Automação, Extras, Badges, Talk Balloons.
        addSimpleGeneralEntries(builder, entries, workingConfig);
        addSimpleNotificationEntries(builder, entries, workingConfig);
        addSimplePrivacyEntries(builder, entries, workingConfig);
        addSimpleMessageEntries(builder, entries, workingConfig);
        addSimpleChannelEntries(builder, entries, workingConfig);
        // Reuses the Canais tab made by addSimpleChannelEntries, since getOrCreateCategory returns
        // the existing category for the same name; the Canal Tell section is appended after the
        // channel sections.
        addSimpleTellEntries(builder, entries, workingConfig);
        addSimpleAfkEntries(builder, entries, workingConfig);
        // Likewise appends to Automação, which addSimpleAfkEntries created, so Auto Return and
        // Auto Rejoin follow the AFK section.
        addSimpleAutoReturnEntries(builder, entries, workingConfig);
        addSimpleUpdateEntries(builder, entries, workingConfig);
        // Appends Skin, mcMMO, Auto GG and Feather sections to the Extras tab that
        // addSimpleUpdateEntries created, after its Updates section.
        addSimpleExtrasEntries(builder, entries, workingConfig);
        addBadgeEntries(builder, entries, workingConfig);
        addTalkBalloonsEntries(builder, entries, workingConfig);
        // The screen is built from the categories collected above; activeSectionConfig is only
        // needed up to this point.
        class_437 screen = builder.build();
        // Cleared so a later addSection call outside create does not pick up a stale working
        // config; sections already built keep their own reference.
        activeSectionConfig = null;
        return screen;
    }

    /**
     * Fills the Mensagens tab with three sections: welcome toggles and templates, join toggles and
     * templates, and the morning, afternoon and night greeting texts. Each entry starts from
     * config and resets to the matching DEFAULTS field.
     */
    private static void addSimpleMessageEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Mensagens"));

        // Entries are collected in a list first because addSection wraps the whole list in one
        // collapsible entry instead of adding them to the category one by one.
        List<AbstractConfigListEntry> welcomeEntries = new ArrayList<>();
        welcomeEntries.add(entries.startBooleanToggle(text("Boas-vindas a novos jogadores"), config.newPlayerMessagesEnabled)
                .setDefaultValue(DEFAULTS.newPlayerMessagesEnabled)
                .setTooltip(text("Mostra uma ação rápida para receber novos jogadores."))
                .setSaveConsumer(value -> config.newPlayerMessagesEnabled = value)
                .build());
        welcomeEntries.add(entries.startBooleanToggle(text("Mensagens aleatórias de boas-vindas"), config.randomWelcomeMessagesEnabled)
                .setDefaultValue(DEFAULTS.randomWelcomeMessagesEnabled)
                .setSaveConsumer(value -> config.randomWelcomeMessagesEnabled = value)
                .build());
        // String list editor; the save consumer assigns the list Cloth Config hands back to
        // randomWelcomeMessageTemplates as a whole rather than editing the old list.
        welcomeEntries.add(entries.startStrList(text("Boas-vindas disponíveis"), config.randomWelcomeMessageTemplates)
                .setDefaultValue(DEFAULTS.randomWelcomeMessageTemplates)
                .setTooltip(text("Lista de mensagens usadas nas boas-vindas."))
                .setSaveConsumer(value -> config.randomWelcomeMessageTemplates = value)
                .build());
        // The section id becomes "Boas-vindas::Mensagens usadas para receber novos jogadores.";
        // rewording either text changes the id, so expansion state saved under the old id no
        // longer matches.
        addSection(category, entries, "Boas-vindas", "Mensagens usadas para receber novos jogadores.", false, welcomeEntries);

        List<AbstractConfigListEntry> joinEntries = new ArrayList<>();
        joinEntries.add(entries.startBooleanToggle(text("Cumprimentar entradas"), config.joinGreetingMessagesEnabled)
                .setDefaultValue(DEFAULTS.joinGreetingMessagesEnabled)
                .setTooltip(text("Mostra uma ação rápida quando alguém entra."))
                .setSaveConsumer(value -> config.joinGreetingMessagesEnabled = value)
                .build());
        joinEntries.add(entries.startBooleanToggle(text("Mensagens aleatórias de entrada"), config.randomJoinMessagesEnabled)
                .setDefaultValue(DEFAULTS.randomJoinMessagesEnabled)
                .setSaveConsumer(value -> config.randomJoinMessagesEnabled = value)
                .build());
        joinEntries.add(entries.startStrList(text("Cumprimentos disponíveis"), config.randomJoinMessageTemplates)
                .setDefaultValue(DEFAULTS.randomJoinMessageTemplates)
                .setTooltip(text("Lista de mensagens usadas nos cumprimentos."))
                .setSaveConsumer(value -> config.randomJoinMessageTemplates = value)
                .build());
        addSection(category, entries, "Entradas", "Mensagens usadas quando jogadores entram.", false, joinEntries);

        // Only the greeting texts are editable here; the hours at which each greeting starts are
        // offered in addGreetingEntries.
        List<AbstractConfigListEntry> greetingEntries = new ArrayList<>();
        greetingEntries.add(entries.startStrField(text("Saudação da manhã"), config.morningGreeting)
                .setDefaultValue(DEFAULTS.morningGreeting)
                .setSaveConsumer(value -> config.morningGreeting = value)
                .build());
        greetingEntries.add(entries.startStrField(text("Saudação da tarde"), config.afternoonGreeting)
                .setDefaultValue(DEFAULTS.afternoonGreeting)
                .setSaveConsumer(value -> config.afternoonGreeting = value)
                .build());
        greetingEntries.add(entries.startStrField(text("Saudação da noite"), config.nightGreeting)
                .setDefaultValue(DEFAULTS.nightGreeting)
                .setSaveConsumer(value -> config.nightGreeting = value)
                .build());
        addSection(category, entries, "Saudações", "Textos usados ao longo do dia.", false, greetingEntries);
    }

    /**
     * Fills the Geral tab with an Ações section for send mode and buttons, a Jogadores section for
     * the ignore and block lists, and a Chat section with the extended history toggle. Two toggles
     * stand for enum fields and convert between boolean and enum both ways.
     */
    private static void addSimpleGeneralEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Geral"));

        List<AbstractConfigListEntry> actionEntries = new ArrayList<>();
        // Shown as on only when actionMode is SEND_CHAT; any other mode shows as off. On save,
        // true writes SEND_CHAT and false writes SUGGEST_CHAT, so this toggle can only store one
        // of those two modes.
        actionEntries.add(entries.startBooleanToggle(text("Enviar mensagens automaticamente"),
                        config.actionMode == WelcomeButtonConfig.ActionMode.SEND_CHAT)
                .setDefaultValue(DEFAULTS.actionMode == WelcomeButtonConfig.ActionMode.SEND_CHAT)
                .setTooltip(text("Escolhe se a ação é preparada ou enviada logo."))
                .setSaveConsumer(value -> config.actionMode = value ? WelcomeButtonConfig.ActionMode.SEND_CHAT : WelcomeButtonConfig.ActionMode.SUGGEST_CHAT)
                .build());
        actionEntries.add(entries.startBooleanToggle(text("Mostrar botões de ação"), config.actionButtonsEnabled)
                .setDefaultValue(DEFAULTS.actionButtonsEnabled)
                .setSaveConsumer(value -> config.actionButtonsEnabled = value)
                .build());
        // Same boolean-to-enum scheme: SUGGEST_COMMAND shows as on, and saving writes
        // SUGGEST_COMMAND for on or RUN_COMMAND for off.
        actionEntries.add(entries.startBooleanToggle(text("Compatibilidade Feather"),
                        config.buttonClickMode == WelcomeButtonConfig.ButtonClickMode.SUGGEST_COMMAND)
                .setDefaultValue(DEFAULTS.buttonClickMode == WelcomeButtonConfig.ButtonClickMode.SUGGEST_COMMAND)
                .setTooltip(text("Melhora a compatibilidade com clientes personalizados."))
                .setSaveConsumer(value -> config.buttonClickMode = value ? WelcomeButtonConfig.ButtonClickMode.SUGGEST_COMMAND : WelcomeButtonConfig.ButtonClickMode.RUN_COMMAND)
                .build());
        addSection(category, entries, "Ações", "Modo de envio e botões do ZenusUtils.", false, actionEntries);

        List<AbstractConfigListEntry> playerEntries = new ArrayList<>();
        playerEntries.add(entries.startBooleanToggle(text("Mostrar botão de ignorar"), config.ignoreButtonEnabled)
                .setDefaultValue(DEFAULTS.ignoreButtonEnabled)
                .setSaveConsumer(value -> config.ignoreButtonEnabled = value)
                .build());
        // Names are stored as typed in the list editor; no trimming, case folding or duplicate
        // removal happens here.
        playerEntries.add(entries.startStrList(text("Jogadores ignorados"), config.ignoredPlayers)
                .setDefaultValue(DEFAULTS.ignoredPlayers)
                .setTooltip(text("Jogadores sem ações rápidas."))
                .setSaveConsumer(value -> config.ignoredPlayers = value)
                .build());
        playerEntries.add(entries.startBooleanToggle(text("Mostrar botão de bloquear"), config.chatPlayerBlockButtonsEnabled)
                .setDefaultValue(DEFAULTS.chatPlayerBlockButtonsEnabled)
                .setSaveConsumer(value -> config.chatPlayerBlockButtonsEnabled = value)
                .build());
        playerEntries.add(entries.startStrList(text("Jogadores bloqueados"), config.blockedChatPlayers)
                .setDefaultValue(DEFAULTS.blockedChatPlayers)
                .setTooltip(text("Jogadores ocultados no chat."))
                .setSaveConsumer(value -> config.blockedChatPlayers = value)
                .build());
        addSection(category, entries, "Jogadores", "Ignorados e bloqueados locais.", false, playerEntries);

        List<AbstractConfigListEntry> chatEntries = new ArrayList<>();
        chatEntries.add(entries.startBooleanToggle(text("Histórico de chat alargado"), config.extendedChatHistoryEnabled)
                .setDefaultValue(DEFAULTS.extendedChatHistoryEnabled)
                .setTooltip(text("Guarda mais mensagens no chat."))
                .setSaveConsumer(value -> config.extendedChatHistoryEnabled = value)
                .build());
        // A one-entry section still goes through addSection, so its open or closed state is
        // remembered like the others.
        addSection(category, entries, "Chat", "Histórico e comportamento geral do chat.", false, chatEntries);
    }

    /**
     * Fills Notificações with a Sons section, where sound toggles alternate with the two sound
     * preset pickers before the volume slider, and an HUD section with a button that opens the HUD
     * editor.
     */
    private static void addSimpleNotificationEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Notificações"));

        List<AbstractConfigListEntry> soundEntries = new ArrayList<>();
        soundEntries.add(entries.startBooleanToggle(text("Ativar sons"), config.notificationSoundEnabled)
                .setDefaultValue(DEFAULTS.notificationSoundEnabled)
                .setSaveConsumer(value -> config.notificationSoundEnabled = value)
                .build());
        soundEntries.add(entries.startBooleanToggle(text("Som nas boas-vindas"), config.notificationSoundForNewPlayers)
                .setDefaultValue(DEFAULTS.notificationSoundForNewPlayers)
                .setSaveConsumer(value -> config.notificationSoundForNewPlayers = value)
                .build());
        // Custom entry that is given the working config and a SoundTarget instead of a save
        // consumer; NEW_PLAYER selects which sound it edits, and how it stores the choice lies
        // inside ConfigSoundPresetEntry.
        soundEntries.add(new ConfigSoundPresetEntry(text("Som de boas-vindas"), config, ConfigSoundPresetEntry.SoundTarget.NEW_PLAYER));
        soundEntries.add(entries.startBooleanToggle(text("Som nas entradas"), config.notificationSoundForJoinMessages)
                .setDefaultValue(DEFAULTS.notificationSoundForJoinMessages)
                .setSaveConsumer(value -> config.notificationSoundForJoinMessages = value)
                .build());
        soundEntries.add(new ConfigSoundPresetEntry(text("Som de entrada"), config, ConfigSoundPresetEntry.SoundTarget.JOIN));
        // Volume is a whole number from 0 to 100, stored as given in notificationSoundVolume.
        soundEntries.add(entries.startIntSlider(text("Volume"), config.notificationSoundVolume, 0, 100)
                .setDefaultValue(DEFAULTS.notificationSoundVolume)
                .setSaveConsumer(value -> config.notificationSoundVolume = value)
                .build());
        addSection(category, entries, "Sons", "Alertas sonoros das mensagens detetadas.", false, soundEntries);

        List<AbstractConfigListEntry> hudEntries = new ArrayList<>();
        // The action runs on click and passes the working config object captured by create,
        // together with the value class_310.method_1551() yields at that moment.
        hudEntries.add(new ConfigButtonEntry(text("Editor de HUD"), text("Abrir"),
                text("Move e redimensiona o seletor de canais, as notificações e o estado do filtro."),
                () -> BoasVindasButtonClient.openHudEditorScreen(class_310.method_1551(), config)));
        addSection(category, entries, "HUD", "Editor dos elementos visuais do chat.", false, hudEntries);
    }

    /**
     * Fills the Canais tab with three sections: selector and routing switches, the filter key
     * options, and the Filtro Custom list of message kinds that stay visible while that filter is
     * on. Most toggles go through toggle(), so they read Ativado and Desativado instead of the
     * default yes/no text.
     */
    private static void addSimpleChannelEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Canais"));

        List<AbstractConfigListEntry> generalEntries = new ArrayList<>();
        generalEntries.add(toggle(entries, text("Seletor de canais"), config.chatChannelSelectorEnabled)
                .setDefaultValue(DEFAULTS.chatChannelSelectorEnabled)
                .setTooltip(text("Mostra atalhos para alternar o canal do chat."))
                .setSaveConsumer(value -> config.chatChannelSelectorEnabled = value)
                .build());
        generalEntries.add(toggle(entries, text("Enviar pelo canal selecionado"), config.chatChannelRoutingEnabled)
                .setDefaultValue(DEFAULTS.chatChannelRoutingEnabled)
                .setTooltip(text("Envia mensagens pelo canal selecionado."))
                .setSaveConsumer(value -> config.chatChannelRoutingEnabled = value)
                .build());
        generalEntries.add(toggle(entries, text("Proteção durante antibot"), config.antiBotMapRoutingBypassEnabled)
                .setDefaultValue(DEFAULTS.antiBotMapRoutingBypassEnabled)
                .setTooltip(text("Evita interferir durante verificações do servidor."))
                .setSaveConsumer(value -> config.antiBotMapRoutingBypassEnabled = value)
                .build());
        generalEntries.add(toggle(entries, text("Indicador do canal no HUD"), config.chatChannelHudEnabled)
                .setDefaultValue(DEFAULTS.chatChannelHudEnabled)
                .setTooltip(text("Mostra o canal atual no HUD."))
                .setSaveConsumer(value -> config.chatChannelHudEnabled = value)
                .build());
        addSection(category, entries, "Funcionamento", "Opções principais do seletor e do envio de mensagens.", false, generalEntries);

        List<AbstractConfigListEntry> filterEntries = new ArrayList<>();
        filterEntries.add(toggle(entries, text("Ativar filtro por tecla"), config.chatChannelCtrlFilterEnabled)
                .setDefaultValue(DEFAULTS.chatChannelCtrlFilterEnabled)
                .setTooltip(text("Mostra apenas o canal selecionado quando ativo."))
                .setSaveConsumer(value -> config.chatChannelCtrlFilterEnabled = value)
                .build());
        // The key is free text; nothing here checks that it names a real key, so interpreting
        // chatChannelFilterKey is left to the code that reads it.
        filterEntries.add(entries.startStrField(text("Tecla do filtro"), config.chatChannelFilterKey)
                .setDefaultValue(DEFAULTS.chatChannelFilterKey)
                .setTooltip(text("Tecla usada para alternar o filtro."))
                .setSaveConsumer(value -> config.chatChannelFilterKey = value)
                .build());
        filterEntries.add(toggle(entries, text("Isolar mensagens do Clan"), config.isolateClanChannel)
                .setDefaultValue(DEFAULTS.isolateClanChannel)
                .setTooltip(text("Mantém o canal Clan separado."))
                .setSaveConsumer(value -> config.isolateClanChannel = value)
                .build());
        addSection(category, entries, "Filtro e teclas", "Controla quando e como as mensagens são filtradas.", false, filterEntries);

        // Each entry here is an exception to the Filtro Custom; the section tooltip explains that,
        // while most entries carry only a label.
        List<AbstractConfigListEntry> filterExceptions = new ArrayList<>();
        filterExceptions.add(toggle(entries, text("Entradas e saídas"), config.strictFilterShowJoinMessages)
                .setDefaultValue(DEFAULTS.strictFilterShowJoinMessages)
                .setTooltip(text("Mantém entradas e saídas visíveis."))
                .setSaveConsumer(value -> config.strictFilterShowJoinMessages = value)
                .build());
        // Names edited as plain strings, placed right after the join toggle they relate to.
        filterExceptions.add(entries.startStrList(text("Jogadores prioritários"), config.strictFilterJoinPlayerNames)
                .setDefaultValue(DEFAULTS.strictFilterJoinPlayerNames)
                .setTooltip(text("Jogadores sempre visíveis nas entradas e saídas."))
                .setSaveConsumer(value -> config.strictFilterJoinPlayerNames = value)
                .build());
        filterExceptions.add(toggle(entries, text("Player warps"), config.strictFilterShowPwMessages)
                .setDefaultValue(DEFAULTS.strictFilterShowPwMessages)
                .setSaveConsumer(value -> config.strictFilterShowPwMessages = value)
                .build());
        filterExceptions.add(toggle(entries, text("Botão de TP em mensagens de PW"), config.pwTeleportButtonEnabled)
                .setDefaultValue(DEFAULTS.pwTeleportButtonEnabled)
                .setTooltip(text("Mostra uma ação rápida em mensagens de player warp."))
                .setSaveConsumer(value -> config.pwTeleportButtonEnabled = value)
                .build());
        filterExceptions.add(toggle(entries, text("Pedidos de TPA"), config.strictFilterShowTeleportMessages)
                .setDefaultValue(DEFAULTS.strictFilterShowTeleportMessages)
                .setSaveConsumer(value -> config.strictFilterShowTeleportMessages = value)
                .build());
        filterExceptions.add(toggle(entries, text("Eventos"), config.strictFilterShowEventMessages)
                .setDefaultValue(DEFAULTS.strictFilterShowEventMessages)
                .setSaveConsumer(value -> config.strictFilterShowEventMessages = value)
                .build());
        filterExceptions.add(toggle(entries, text("Boas-vindas e tutorial"), config.strictFilterShowWelcomeMessages)
                .setDefaultValue(DEFAULTS.strictFilterShowWelcomeMessages)
                .setSaveConsumer(value -> config.strictFilterShowWelcomeMessages = value)
                .build());
        filterExceptions.add(toggle(entries, text("Avisos e anúncios do servidor"), config.strictFilterShowServerNotices)
                .setDefaultValue(DEFAULTS.strictFilterShowServerNotices)
                .setSaveConsumer(value -> config.strictFilterShowServerNotices = value)
                .build());
        filterExceptions.add(toggle(entries, text("Progresso e recompensas"), config.strictFilterShowProgressMessages)
                .setDefaultValue(DEFAULTS.strictFilterShowProgressMessages)
                .setSaveConsumer(value -> config.strictFilterShowProgressMessages = value)
                .build());
        filterExceptions.add(toggle(entries, text("Clans, terrenos e armazenamento"), config.strictFilterShowClanAndLandMessages)
                .setDefaultValue(DEFAULTS.strictFilterShowClanAndLandMessages)
                .setSaveConsumer(value -> config.strictFilterShowClanAndLandMessages = value)
                .build());
        filterExceptions.add(toggle(entries, text("Economia, lojas e caixas"), config.strictFilterShowEconomyMessages)
                .setDefaultValue(DEFAULTS.strictFilterShowEconomyMessages)
                .setSaveConsumer(value -> config.strictFilterShowEconomyMessages = value)
                .build());
        filterExceptions.add(toggle(entries, text("Filtrar ChestShop"), config.chestShopFilterEnabled)
                .setDefaultValue(DEFAULTS.chestShopFilterEnabled)
                .setTooltip(text("Controla as mensagens de ChestShop."))
                .setSaveConsumer(value -> config.chestShopFilterEnabled = value)
                .build());
        // setEnumNameProvider hands the value over as a plain Enum, so it is cast back to
        // ChestShopFilterMode before chestShopModeName picks the Portuguese label.
        filterExceptions.add(entries.startEnumSelector(text("Modo ChestShop"), WelcomeButtonConfig.ChestShopFilterMode.class, config.chestShopFilterMode)
                .setDefaultValue(DEFAULTS.chestShopFilterMode)
                .setEnumNameProvider(value -> chestShopModeName((WelcomeButtonConfig.ChestShopFilterMode) value))
                .setTooltip(text("Escolhe como as mensagens de loja aparecem."))
                .setSaveConsumer(value -> config.chestShopFilterMode = value)
                .build());
        filterExceptions.add(toggle(entries, text("Atividades e minijogos"), config.strictFilterShowActivityMessages)
                .setDefaultValue(DEFAULTS.strictFilterShowActivityMessages)
                .setSaveConsumer(value -> config.strictFilterShowActivityMessages = value)
                .build());
        filterExceptions.add(toggle(entries, text("Mensagens não reconhecidas"), config.strictFilterShowUnknownMessages)
                .setDefaultValue(DEFAULTS.strictFilterShowUnknownMessages)
                .setTooltip(text("Mostra mensagens que não cabem noutra categoria."))
                .setSaveConsumer(value -> config.strictFilterShowUnknownMessages = value)
                .build());
        // The long tooltip is part of the section id, so rewording it resets the remembered
        // expansion of this section.
        addSection(category, entries, "Filtro Custom", "Escolhe o que continua visível quando o Filtro Custom está ativo.", false, filterExceptions);
    }

    /**
     * Adds the Canal Tell section to the Canais tab that addSimpleChannelEntries already created,
     * so create calls that method first for the sections to appear in this order.
     */
    private static void addSimpleTellEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Canais"));

        List<AbstractConfigListEntry> tellEntries = new ArrayList<>();
        tellEntries.add(toggle(entries, text("Isolar tells num chat separado"), config.tellIsolationEnabled)
                .setDefaultValue(DEFAULTS.tellIsolationEnabled)
                .setSaveConsumer(value -> config.tellIsolationEnabled = value)
                .build());
        tellEntries.add(toggle(entries, text("Mostrar notificações de tell"), config.tellNotificationsEnabled)
                .setDefaultValue(DEFAULTS.tellNotificationsEnabled)
                .setSaveConsumer(value -> config.tellNotificationsEnabled = value)
                .build());
        tellEntries.add(toggle(entries, text("Som ao receber tell"), config.tellSoundEnabled)
                .setDefaultValue(DEFAULTS.tellSoundEnabled)
                .setSaveConsumer(value -> config.tellSoundEnabled = value)
                .build());
        tellEntries.add(toggle(entries, text("Esconder tells em modo streamer"), config.tellHideInStreamerMode)
                .setDefaultValue(DEFAULTS.tellHideInStreamerMode)
                .setSaveConsumer(value -> config.tellHideInStreamerMode = value)
                .build());
        tellEntries.add(toggle(entries, text("Mostrar aviso AFK em tells"), config.tellAfkWarningsEnabled)
                .setDefaultValue(DEFAULTS.tellAfkWarningsEnabled)
                .setSaveConsumer(value -> config.tellAfkWarningsEnabled = value)
                .build());
        tellEntries.add(toggle(entries, text("Bloquear tells de jogadores ignorados"), config.tellBlockIgnoredPlayers)
                .setDefaultValue(DEFAULTS.tellBlockIgnoredPlayers)
                .setSaveConsumer(value -> config.tellBlockIgnoredPlayers = value)
                .build());
        tellEntries.add(toggle(entries, text("Resumo de tells recebidos ao voltar"), config.tellShowAfkTellSummaryOnReturn)
                .setDefaultValue(DEFAULTS.tellShowAfkTellSummaryOnReturn)
                .setSaveConsumer(value -> config.tellShowAfkTellSummaryOnReturn = value)
                .build());
        addSection(category, entries, "Canal Tell", "Privados, notificações e integração com AFK.", false, tellEntries);
    }

    /**
     * Creates the Automação tab with one AFK section of toggles and a minutes slider.
     */
    private static void addSimpleAfkEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Automação"));

        List<AbstractConfigListEntry> afkEntries = new ArrayList<>();
        afkEntries.add(toggle(entries, text("Ativar sistema AFK"), config.afkSystemEnabled)
                .setDefaultValue(DEFAULTS.afkSystemEnabled)
                .setSaveConsumer(value -> config.afkSystemEnabled = value)
                .build());
        afkEntries.add(toggle(entries, text("Deteção automática de AFK"), config.afkAutoDetectionEnabled)
                .setDefaultValue(DEFAULTS.afkAutoDetectionEnabled)
                .setSaveConsumer(value -> config.afkAutoDetectionEnabled = value)
                .build());
        // Slider from 1 to 120; the text getter only adds a unit, e.g. 15 shows as "15 min", while
        // afkAutoMinutes stores the bare integer.
        afkEntries.add(entries.startIntSlider(text("Tempo até AFK automático"), config.afkAutoMinutes, 1, 120)
                .setDefaultValue(DEFAULTS.afkAutoMinutes)
                .setTextGetter(value -> text(value + " min"))
                .setSaveConsumer(value -> config.afkAutoMinutes = value)
                .build());
        afkEntries.add(toggle(entries, text("Mostrar mensagem quando ficar AFK"), config.afkShowAwayMessage)
                .setDefaultValue(DEFAULTS.afkShowAwayMessage)
                .setSaveConsumer(value -> config.afkShowAwayMessage = value)
                .build());
        afkEntries.add(toggle(entries, text("Mostrar mensagem quando voltar"), config.afkShowReturnMessage)
                .setDefaultValue(DEFAULTS.afkShowReturnMessage)
                .setSaveConsumer(value -> config.afkShowReturnMessage = value)
                .build());
        afkEntries.add(toggle(entries, text("Mostrar motivo AFK"), config.afkShowReason)
                .setDefaultValue(DEFAULTS.afkShowReason)
                .setSaveConsumer(value -> config.afkShowReason = value)
                .build());
        afkEntries.add(toggle(entries, text("Mostrar tag AFK no TAB"), config.afkShowTabTag)
                .setDefaultValue(DEFAULTS.afkShowTabTag)
                .setSaveConsumer(value -> config.afkShowTabTag = value)
                .build());
        afkEntries.add(toggle(entries, text("Remover AFK ao mexer"), config.afkRemoveOnActivity)
                .setDefaultValue(DEFAULTS.afkRemoveOnActivity)
                .setSaveConsumer(value -> config.afkRemoveOnActivity = value)
                .build());
        afkEntries.add(toggle(entries, text("Remover AFK ao mandar mensagem"), config.afkRemoveOnMessage)
                .setDefaultValue(DEFAULTS.afkRemoveOnMessage)
                .setSaveConsumer(value -> config.afkRemoveOnMessage = value)
                .build());
        addSection(category, entries, "AFK", "AFK local e sincronizado entre utilizadores do mod.", false, afkEntries);
    }

    /**
     * Appends two sections to Automação: Auto Return with its delay, cooldown and attempt limits,
     * and Auto Rejoin with the same kinds of limits.
     */
    private static void addSimpleAutoReturnEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Automação"));

        List<AbstractConfigListEntry> returnEntries = new ArrayList<>();
        returnEntries.add(toggle(entries, text("Ativar Auto Return Survival"), config.autoReturnSurvivalEnabled)
                .setDefaultValue(DEFAULTS.autoReturnSurvivalEnabled)
                .setTooltip(text("Volta automaticamente quando estiveres no Hub."))
                .setSaveConsumer(value -> config.autoReturnSurvivalEnabled = value)
                .build());
        returnEntries.add(toggle(entries, text("Entrar no Survival ao entrar"), config.autoReturnInstantOnJoin)
                .setDefaultValue(DEFAULTS.autoReturnInstantOnJoin)
                .setTooltip(text("Tenta ir para o Survival ao entrar."))
                .setSaveConsumer(value -> config.autoReturnInstantOnJoin = value)
                .build());
        // Delay allows 1 to 300 seconds; the label only appends "s", e.g. 30 shows as "30s", and
        // autoReturnDelaySeconds stores the bare number.
        returnEntries.add(entries.startIntSlider(text("Delay antes de tentar"), config.autoReturnDelaySeconds, 1, 300)
                .setDefaultValue(DEFAULTS.autoReturnDelaySeconds)
                .setTextGetter(value -> text(value + "s"))
                .setSaveConsumer(value -> config.autoReturnDelaySeconds = value)
                .build());
        // The cooldown has a higher floor of 10 seconds and allows up to 600.
        returnEntries.add(entries.startIntSlider(text("Cooldown entre tentativas"), config.autoReturnCooldownSeconds, 10, 600)
                .setDefaultValue(DEFAULTS.autoReturnCooldownSeconds)
                .setTextGetter(value -> text(value + "s"))
                .setSaveConsumer(value -> config.autoReturnCooldownSeconds = value)
                .build());
        // Attempt limit from 1 to 30, shown as a bare number; unlike the Auto Rejoin limit it
        // cannot be set to zero.
        returnEntries.add(entries.startIntSlider(text("Máximo de tentativas"), config.autoReturnMaxAttempts, 1, 30)
                .setDefaultValue(DEFAULTS.autoReturnMaxAttempts)
                .setSaveConsumer(value -> config.autoReturnMaxAttempts = value)
                .build());
        returnEntries.add(toggle(entries, text("Mostrar aviso de restart"), config.autoReturnShowRestartWarnings)
                .setDefaultValue(DEFAULTS.autoReturnShowRestartWarnings)
                .setTooltip(text("Mostra avisos quando o retorno automático pausa."))
                .setSaveConsumer(value -> config.autoReturnShowRestartWarnings = value)
                .build());
        addSection(category, entries, "Auto Return", "Volta ao Survival depois de Hub, restart ou servidor indisponível.", false, returnEntries);

        List<AbstractConfigListEntry> rejoinEntries = new ArrayList<>();
        rejoinEntries.add(toggle(entries, text("Ativar Auto Rejoin"), config.autoRejoinEnabled)
                .setDefaultValue(DEFAULTS.autoRejoinEnabled)
                .setTooltip(text("Tenta reconectar depois de quedas inesperadas."))
                .setSaveConsumer(value -> config.autoRejoinEnabled = value)
                .build());
        rejoinEntries.add(entries.startIntSlider(text("Delay antes de reconectar"), config.autoRejoinDelaySeconds, 5, 300)
                .setDefaultValue(DEFAULTS.autoRejoinDelaySeconds)
                .setTextGetter(value -> text(value + "s"))
                .setSaveConsumer(value -> config.autoRejoinDelaySeconds = value)
                .build());
        rejoinEntries.add(entries.startIntSlider(text("Cooldown entre tentativas"), config.autoRejoinCooldownSeconds, 10, 600)
                .setDefaultValue(DEFAULTS.autoRejoinCooldownSeconds)
                .setTextGetter(value -> text(value + "s"))
                .setSaveConsumer(value -> config.autoRejoinCooldownSeconds = value)
                .build());
        // The range starts at 0, and the label treats any value of 0 or less as "até conseguir";
        // e.g. 0 shows that text and 5 shows "5 tentativas". The stored integer is not changed by
        // the label.
        rejoinEntries.add(entries.startIntSlider(text("Máximo de tentativas"), config.autoRejoinMaxAttempts, 0, 100)
                .setDefaultValue(DEFAULTS.autoRejoinMaxAttempts)
                .setTextGetter(value -> value <= 0 ? text("até conseguir") : text(value + " tentativas"))
                .setTooltip(text("Define quantas tentativas podem acontecer."))
                .setSaveConsumer(value -> config.autoRejoinMaxAttempts = value)
                .build());
        addSection(category, entries, "Auto Rejoin", "Reconecta depois de quedas inesperadas.", false, rejoinEntries);
    }

    /**
     * Creates the Extras tab with an Updates section of checker toggles, an interval slider and a
     * button that starts a check at once.
     */
    private static void addSimpleUpdateEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Extras"));

        List<AbstractConfigListEntry> updateEntries = new ArrayList<>();
        updateEntries.add(toggle(entries, text("Verificar updates no Modrinth"), config.updateCheckerEnabled)
                .setDefaultValue(DEFAULTS.updateCheckerEnabled)
                .setSaveConsumer(value -> config.updateCheckerEnabled = value)
                .build());
        updateEntries.add(toggle(entries, text("Apenas versões compatíveis"), config.updateCheckerCompatibleOnly)
                .setDefaultValue(DEFAULTS.updateCheckerCompatibleOnly)
                .setSaveConsumer(value -> config.updateCheckerCompatibleOnly = value)
                .build());
        updateEntries.add(toggle(entries, text("Mostrar ao abrir o jogo"), config.updateCheckerOnGameStart)
                .setDefaultValue(DEFAULTS.updateCheckerOnGameStart)
                .setSaveConsumer(value -> config.updateCheckerOnGameStart = value)
                .build());
        updateEntries.add(toggle(entries, text("Mostrar ao entrar na Zenus"), config.updateCheckerOnServerJoin)
                .setDefaultValue(DEFAULTS.updateCheckerOnServerJoin)
                .setSaveConsumer(value -> config.updateCheckerOnServerJoin = value)
                .build());
        // Interval from 1 to 168 hours, labelled with "h", e.g. 24 shows as "24h".
        updateEntries.add(entries.startIntSlider(text("Intervalo entre verificações"), config.updateCheckIntervalHours, 1, 168)
                .setDefaultValue(DEFAULTS.updateCheckIntervalHours)
                .setTextGetter(value -> text(value + "h"))
                .setSaveConsumer(value -> config.updateCheckIntervalHours = value)
                .build());
        // Calls checkForUpdatesNow directly on click, without waiting for a save; it takes no
        // arguments, so it is not handed this screen's working config.
        updateEntries.add(new ConfigButtonEntry(text("Modrinth"), text("Verificar agora"),
                text("Procura uma versão nova no Modrinth imediatamente."),
                () -> BoasVindasButtonClient.checkForUpdatesNow()));
        addSection(category, entries, "Updates", "Verificação de versões novas do mod.", false, updateEntries);
    }

    /**
     * Creates the Privacidade tab with three sections: the server restriction switch, streamer
     * mode options, and the tell and mention exceptions of the chat filter.
     */
    private static void addSimplePrivacyEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Privacidade"));

        List<AbstractConfigListEntry> serverEntries = new ArrayList<>();
        serverEntries.add(entries.startBooleanToggle(text("Funcionar apenas na Zenus"), config.serverRestrictionEnabled)
                .setDefaultValue(DEFAULTS.serverRestrictionEnabled)
                .setSaveConsumer(value -> config.serverRestrictionEnabled = value)
                .build());
        // Unlike addFilterEntries, this section offers only the on/off switch; allowedServerTerms
        // has no editor here.
        addSection(category, entries, "Servidor", "Limita o mod à LorriVex.", false, serverEntries);

        List<AbstractConfigListEntry> streamerEntries = new ArrayList<>();
        streamerEntries.add(entries.startBooleanToggle(text("Modo streamer"), config.streamerModeEnabled)
                .setDefaultValue(DEFAULTS.streamerModeEnabled)
                .setSaveConsumer(value -> config.streamerModeEnabled = value)
                .build());
        streamerEntries.add(entries.startBooleanToggle(text("Ocultar tells no modo streamer"), config.streamerBlockTellMessages)
                .setDefaultValue(DEFAULTS.streamerBlockTellMessages)
                .setSaveConsumer(value -> config.streamerBlockTellMessages = value)
                .build());
        streamerEntries.add(entries.startBooleanToggle(text("Bloquear som dos tells"), config.streamerBlockTellLevelUpSound)
                .setDefaultValue(DEFAULTS.streamerBlockTellLevelUpSound)
                .setSaveConsumer(value -> config.streamerBlockTellLevelUpSound = value)
                .build());
        streamerEntries.add(entries.startBooleanToggle(text("Bloquear som de menções"), config.streamerBlockMentionSound)
                .setDefaultValue(DEFAULTS.streamerBlockMentionSound)
                .setTooltip(text("Silencia alertas de menção no modo streamer."))
                .setSaveConsumer(value -> config.streamerBlockMentionSound = value)
                .build());
        addSection(category, entries, "Streamer", "Oculta privados e sons sensíveis.", false, streamerEntries);

        List<AbstractConfigListEntry> filterEntries = new ArrayList<>();
        filterEntries.add(entries.startBooleanToggle(text("Mostrar tells em qualquer filtro"), config.chatFilterShowPrivateInOtherFilters)
                .setDefaultValue(DEFAULTS.chatFilterShowPrivateInOtherFilters)
                .setSaveConsumer(value -> config.chatFilterShowPrivateInOtherFilters = value)
                .build());
        filterEntries.add(entries.startBooleanToggle(text("Mostrar mensagens do servidor com filtro"), config.chatFilterShowSystemMessages)
                .setDefaultValue(DEFAULTS.chatFilterShowSystemMessages)
                .setSaveConsumer(value -> config.chatFilterShowSystemMessages = value)
                .build());
        filterEntries.add(entries.startBooleanToggle(text("Alertas de menção"), config.chatFilterMentionAlertsEnabled)
                .setDefaultValue(DEFAULTS.chatFilterMentionAlertsEnabled)
                .setSaveConsumer(value -> config.chatFilterMentionAlertsEnabled = value)
                .build());
        addSection(category, entries, "Filtro e menções", "Exceções privadas e alertas de menção.", false, filterEntries);
    }

    /**
     * Adds Skin, mcMMO, Auto GG and Feather sections to Extras; two toggles here write a pair of
     * fields at once.
     */
    private static void addSimpleExtrasEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Extras"));

        List<AbstractConfigListEntry> skinEntries = new ArrayList<>();
        skinEntries.add(entries.startBooleanToggle(text("Atualizar skin ao entrar"), config.autoSkinUpdateEnabled)
                .setDefaultValue(DEFAULTS.autoSkinUpdateEnabled)
                .setTooltip(text("Atualiza a skin automaticamente no Survival."))
                .setSaveConsumer(value -> config.autoSkinUpdateEnabled = value)
                .build());
        skinEntries.add(entries.startIntSlider(text("Espera para atualizar skin"), config.autoSkinUpdateDelaySeconds, 1, 30)
                .setDefaultValue(DEFAULTS.autoSkinUpdateDelaySeconds)
                .setTooltip(text("Tempo de espera antes da atualização."))
                .setSaveConsumer(value -> config.autoSkinUpdateDelaySeconds = value)
                .build());
        // Calls sendSkinUpdateNow when clicked, without waiting for a save.
        skinEntries.add(new ConfigButtonEntry(text("Skin"), text("Atualizar agora"),
                text("Atualiza a skin imediatamente."),
                () -> BoasVindasButtonClient.sendSkinUpdateNow()));
        addSection(category, entries, "Skin", "Atualização automática e manual da skin.", false, skinEntries);

        List<AbstractConfigListEntry> mcmmoEntries = new ArrayList<>();
        // One toggle drives two fields: saving writes the same value to mcmmoGgEnabled and
        // mcmmoGgButtonEnabled, so in this form of the screen they cannot be set apart.
        mcmmoEntries.add(entries.startBooleanToggle(text("Botões GG do mcMMO"), config.mcmmoGgEnabled)
                .setDefaultValue(DEFAULTS.mcmmoGgEnabled)
                .setSaveConsumer(value -> {
                    config.mcmmoGgEnabled = value;
                    config.mcmmoGgButtonEnabled = value;
                })
                .build());
        // Integer field with no range set here, so any int typed in is stored.
        mcmmoEntries.add(entries.startIntField(text("Nível mínimo do mcMMO"), config.mcmmoGgMinimumLevel)
                .setDefaultValue(DEFAULTS.mcmmoGgMinimumLevel)
                .setSaveConsumer(value -> config.mcmmoGgMinimumLevel = value)
                .build());
        addSection(category, entries, "mcMMO", "Botões GG/GGS para marcos de nível.", false, mcmmoEntries);

        List<AbstractConfigListEntry> autoGgEntries = new ArrayList<>();
        // Like the mcMMO toggle, saving this writes serverPurchaseGgEnabled and
        // serverPurchaseGgButtonEnabled together.
        autoGgEntries.add(entries.startBooleanToggle(text("Auto GG em compras do servidor"), config.serverPurchaseGgEnabled)
                .setDefaultValue(DEFAULTS.serverPurchaseGgEnabled)
                .setTooltip(text("Mostra GG/GGS em compras do servidor."))
                .setSaveConsumer(value -> {
                    config.serverPurchaseGgEnabled = value;
                    config.serverPurchaseGgButtonEnabled = value;
                })
                .build());
        // Separate toggle bound to serverPurchaseGgButtonEnabled alone, starting from that field's
        // own value.
        autoGgEntries.add(entries.startBooleanToggle(text("Botoes GG/GGS nas compras"), config.serverPurchaseGgButtonEnabled)
                .setDefaultValue(DEFAULTS.serverPurchaseGgButtonEnabled)
                .setTooltip(text("Mostra ações rápidas nas compras."))
                .setSaveConsumer(value -> config.serverPurchaseGgButtonEnabled = value)
                .build());
        addSection(category, entries, "Auto GG", "Compras do SITE com botoes GG/GGS.", false, autoGgEntries);

        List<AbstractConfigListEntry> featherEntries = new ArrayList<>();
        featherEntries.add(entries.startBooleanToggle(text("Aviso de compatibilidade Feather"), config.featherCompatibilityWarningEnabled)
                .setDefaultValue(DEFAULTS.featherCompatibilityWarningEnabled)
                .setTooltip(text("Mostra um aviso de compatibilidade no Feather."))
                .setSaveConsumer(value -> config.featherCompatibilityWarningEnabled = value)
                .build());
        addSection(category, entries, "Feather", "Aviso para evitar conflitos com Custom Chat e Subtitles.", false, featherEntries);
    }

    /**
     * Creates the Badges tab: display toggles and size sliders go straight into the category, and
     * a supporter list section is added only when UserBadgeRegistry.isLocalOwner() is true while
     * the screen is built.
     */
    private static void addBadgeEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Badges"));

        List<AbstractConfigListEntry> badgeEntries = new ArrayList<>();
        badgeEntries.add(toggle(entries, text("Mostrar badge no TAB"), config.badgesShowInTab)
                .setDefaultValue(DEFAULTS.badgesShowInTab)
                .setTooltip(text("Mostra o badge junto ao nome na lista de jogadores."))
                .setSaveConsumer(value -> config.badgesShowInTab = value)
                .build());
        badgeEntries.add(toggle(entries, text("Mostrar badge na nametag"), config.badgesShowInNametag)
                .setDefaultValue(DEFAULTS.badgesShowInNametag)
                .setTooltip(text("Mostra o badge junto ao nome acima do jogador."))
                .setSaveConsumer(value -> config.badgesShowInNametag = value)
                .build());
        badgeEntries.add(toggle(entries, text("Mostrar badge no chat"), config.badgesShowInChat)
                .setDefaultValue(DEFAULTS.badgesShowInChat)
                .setTooltip(text("Mostra o badge ao lado do nome no chat."))
                .setSaveConsumer(value -> config.badgesShowInChat = value)
                .build());
        badgeEntries.add(toggle(entries, text("Apenas na LorriVex"), config.badgesZenusOnly)
                .setDefaultValue(DEFAULTS.badgesZenusOnly)
                .setTooltip(text("Mostra badges apenas na Zenus."))
                .setSaveConsumer(value -> config.badgesZenusOnly = value)
                .build());
        // Size sliders run from 60 to 160 percent and are labelled with %, e.g. 100 shows as
        // "100%".
        badgeEntries.add(entries.startIntSlider(text("Tamanho no TAB"), config.badgesTabSizePercent, 60, 160)
                .setDefaultValue(DEFAULTS.badgesTabSizePercent)
                .setTextGetter(value -> text(value + "%"))
                .setSaveConsumer(value -> config.badgesTabSizePercent = value)
                .build());
        badgeEntries.add(entries.startIntSlider(text("Tamanho na nametag"), config.badgesNametagSizePercent, 60, 160)
                .setDefaultValue(DEFAULTS.badgesNametagSizePercent)
                .setTextGetter(value -> text(value + "%"))
                .setSaveConsumer(value -> config.badgesNametagSizePercent = value)
                .build());
        badgeEntries.add(entries.startIntSlider(text("Tamanho no chat"), config.badgesChatSizePercent, 60, 160)
                .setDefaultValue(DEFAULTS.badgesChatSizePercent)
                .setTextGetter(value -> text(value + "%"))
                .setSaveConsumer(value -> config.badgesChatSizePercent = value)
                .build());
        // Added to the category directly instead of through addSection, so these entries cannot be
        // collapsed and leave no id in menuExpandedSections.
        for (AbstractConfigListEntry badgeEntry : badgeEntries) {
            category.addEntry(badgeEntry);
        }

        // Checked once per create call, so the supporter section is present or absent for the
        // whole life of that screen.
        if (UserBadgeRegistry.isLocalOwner()) {
            List<AbstractConfigListEntry> supporterEntries = new ArrayList<>();
            supporterEntries.add(entries.startStrList(text("Supporters"), config.badgeRoleAssignments)
                    .setDefaultValue(DEFAULTS.badgeRoleAssignments)
                    .setTooltip(text("Gere supporters localmente."))
                    .setSaveConsumer(value -> config.badgeRoleAssignments = value)
                    .build());
            addSection(category, entries, "Gestão de supporters", "Lista local owner-only para adicionar ou retirar supporters.", false, supporterEntries);
        }
    }

    /**
     * Creates the Talk Balloons tab with a Funcionamento section of toggles and an Aparência e
     * duração section that mixes two buttons with three sliders.
     */
    private static void addTalkBalloonsEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Talk Balloons"));

        List<AbstractConfigListEntry> behaviorEntries = new ArrayList<>();
        behaviorEntries.add(toggle(entries, text("Ativar Talk Balloons"), config.talkBalloonsEnabled)
                .setDefaultValue(DEFAULTS.talkBalloonsEnabled)
                .setTooltip(text("Mostra balões acima dos jogadores quando enviam mensagens visíveis no chat."))
                .setSaveConsumer(value -> config.talkBalloonsEnabled = value)
                .build());
        behaviorEntries.add(toggle(entries, text("Respeitar Filtro Custom"), config.talkBalloonsRespectCustomFilter)
                .setDefaultValue(DEFAULTS.talkBalloonsRespectCustomFilter)
                .setTooltip(text("Quando ativo, os balões seguem as mesmas regras do Filtro Custom."))
                .setSaveConsumer(value -> config.talkBalloonsRespectCustomFilter = value)
                .build());
        behaviorEntries.add(toggle(entries, text("Mostrar apenas canal atual"), config.talkBalloonsCurrentChannelOnly)
                .setDefaultValue(DEFAULTS.talkBalloonsCurrentChannelOnly)
                .setTooltip(text("Mostra apenas mensagens do canal selecionado, mesmo quando o filtro do chat está desligado."))
                .setSaveConsumer(value -> config.talkBalloonsCurrentChannelOnly = value)
                .build());
        // Shares its title with the Funcionamento section in Canais, but the tooltip differs, so
        // the two ids stay distinct in menuExpandedSections.
        addSection(category, entries, "Funcionamento", "Controla quando os balões são criados e como seguem o chat.", false, behaviorEntries);

        List<AbstractConfigListEntry> appearanceEntries = new ArrayList<>();
        // Passes the working config object to TalkBalloonManager.showPreview on click; the button
        // entry itself writes nothing to the config.
        appearanceEntries.add(new ConfigButtonEntry(text("Pré-visualizar balão"), text("Mostrar"),
                text("Mostra um exemplo sobre o jogador mais próximo, sem guardar alterações."),
                () -> TalkBalloonManager.showPreview(config)));
        // This ConfigButtonEntry form takes a supplier for the button text, so the label is
        // computed from talkBalloonsStyle whenever the supplier is called; a null style is shown
        // as GOLDEN's menuLabel().
        appearanceEntries.add(new ConfigButtonEntry(text("Estilo equipado"),
                () -> text((config.talkBalloonsStyle == null ? TalkBalloonStyle.GOLDEN : config.talkBalloonsStyle).menuLabel()),
                text("Abre um seletor separado por categorias, com tamanho individual para cada estilo."),
                () -> {
                    // Fetched at click time; the null check skips opening the style screen if
                    // class_310.method_1551() yields null.
                    class_310 client = class_310.method_1551();
                    if (client != null) {
                        // The style screen receives the client's field_1755 and the same working
                        // config object the saving runnable stores.
                        client.method_1507(new TalkBalloonStyleScreen(client.field_1755, config));
                    }
                }));
        // Overall scale from 60 to 120 percent, labelled with %.
        appearanceEntries.add(entries.startIntSlider(text("Escala geral dos balões"), config.talkBalloonsScalePercent, 60, 120)
                .setDefaultValue(DEFAULTS.talkBalloonsScalePercent)
                .setTextGetter(value -> text(value + "%"))
                .setTooltip(text("Ajusta todos os estilos ao mesmo tempo. O seletor de estilos também permite corrigir cada estilo individualmente."))
                .setSaveConsumer(value -> config.talkBalloonsScalePercent = value)
                .build());
        // Duration from 1 to 30 seconds, labelled e.g. "5 s".
        appearanceEntries.add(entries.startIntSlider(text("Duração do balão"), config.talkBalloonsDurationSeconds, 1, 30)
                .setDefaultValue(DEFAULTS.talkBalloonsDurationSeconds)
                .setTextGetter(value -> text(value + " s"))
                .setTooltip(text("Duração mínima. Mensagens grandes podem permanecer mais tempo para permitir a leitura."))
                .setSaveConsumer(value -> config.talkBalloonsDurationSeconds = value)
                .build());
        // Range from 4 to 96, labelled in blocks, e.g. 32 shows as "32 blocos".
        appearanceEntries.add(entries.startIntSlider(text("Distância máxima"), config.talkBalloonsMaxDistance, 4, 96)
                .setDefaultValue(DEFAULTS.talkBalloonsMaxDistance)
                .setTextGetter(value -> text(value + " blocos"))
                .setTooltip(text("Distância máxima a que os balões podem ser vistos."))
                .setSaveConsumer(value -> config.talkBalloonsMaxDistance = value)
                .build());
        addSection(category, entries, "Aparência e duração", "Define alcance, duração, tamanho e apresentação dos balões.", false, appearanceEntries);
    }

    /**
     * Builds a flat form of the welcome message settings straight in the Mensagens category,
     * without sections, covering the display and message templates, the random list, the button
     * text and an optional extra line.
     */
    private static void addMessageEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Mensagens"));

        category.addEntry(entries.startBooleanToggle(text("Novos: ativar"), config.newPlayerMessagesEnabled)
                .setDefaultValue(DEFAULTS.newPlayerMessagesEnabled)
                .setTooltip(text("Ativa ações rápidas de boas-vindas."))
                .setSaveConsumer(value -> config.newPlayerMessagesEnabled = value)
                .build());
        category.addEntry(entries.startStrField(text("Novos: texto no chat"), config.displayTemplate)
                .setDefaultValue(DEFAULTS.displayTemplate)
                .setTooltip(text("Texto mostrado no chat."))
                .setSaveConsumer(value -> config.displayTemplate = value)
                .build());
        category.addEntry(entries.startStrField(text("Novos: mensagem enviada"), config.messageTemplate)
                .setDefaultValue(DEFAULTS.messageTemplate)
                .setTooltip(text("Mensagem principal usada pelo botão."))
                .setSaveConsumer(value -> config.messageTemplate = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Novos: aleatórias"), config.randomWelcomeMessagesEnabled)
                .setDefaultValue(DEFAULTS.randomWelcomeMessagesEnabled)
                .setTooltip(text("Alterna entre uma mensagem fixa ou variada."))
                .setSaveConsumer(value -> config.randomWelcomeMessagesEnabled = value)
                .build());
        category.addEntry(entries.startStrList(text("Novos: lista aleatória"), config.randomWelcomeMessageTemplates)
                .setDefaultValue(DEFAULTS.randomWelcomeMessageTemplates)
                .setTooltip(text("Lista de mensagens alternativas."))
                .setSaveConsumer(value -> config.randomWelcomeMessageTemplates = value)
                .build());
        // One field sets two values: saving copies the text into both buttonTextSuggest and
        // buttonTextSend, and the field starts from buttonTextSuggest.
        category.addEntry(entries.startStrField(text("Novos: texto do botão"), config.buttonTextSuggest)
                .setDefaultValue(DEFAULTS.buttonTextSuggest)
                .setTooltip(text("Texto que aparece ao lado da mensagem de boas-vindas."))
                .setSaveConsumer(value -> {
                    config.buttonTextSuggest = value;
                    config.buttonTextSend = value;
                })
                .build());
        // The tooltip says an empty value keeps everything on one line; the consumer stores an
        // empty string as is.
        category.addEntry(entries.startStrField(text("Linha extra opcional"), config.displayDescription)
                .setDefaultValue(DEFAULTS.displayDescription)
                .setTooltip(text("Deixa vazio para mostrar tudo numa só linha."))
                .setSaveConsumer(value -> config.displayDescription = value)
                .build());
    }

    /**
     * Flat join-message counterpart of addMessageEntries, adding its fields straight into
     * Mensagens.
     */
    private static void addJoinMessageEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Mensagens"));

        category.addEntry(entries.startBooleanToggle(text("Entradas: ativar"), config.joinGreetingMessagesEnabled)
                .setDefaultValue(DEFAULTS.joinGreetingMessagesEnabled)
                .setTooltip(text("Ativa ações rápidas quando alguém entra."))
                .setSaveConsumer(value -> config.joinGreetingMessagesEnabled = value)
                .build());
        category.addEntry(entries.startStrField(text("Entradas: texto no chat"), config.joinDisplayTemplate)
                .setDefaultValue(DEFAULTS.joinDisplayTemplate)
                .setTooltip(text("Texto mostrado no chat."))
                .setSaveConsumer(value -> config.joinDisplayTemplate = value)
                .build());
        category.addEntry(entries.startStrField(text("Entradas: mensagem enviada"), config.joinMessageTemplate)
                .setDefaultValue(DEFAULTS.joinMessageTemplate)
                .setTooltip(text("Mensagem principal usada pelo botão."))
                .setSaveConsumer(value -> config.joinMessageTemplate = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Entradas: aleatórias"), config.randomJoinMessagesEnabled)
                .setDefaultValue(DEFAULTS.randomJoinMessagesEnabled)
                .setTooltip(text("Alterna entre uma mensagem fixa ou variada."))
                .setSaveConsumer(value -> config.randomJoinMessagesEnabled = value)
                .build());
        category.addEntry(entries.startStrList(text("Entradas: lista aleatória"), config.randomJoinMessageTemplates)
                .setDefaultValue(DEFAULTS.randomJoinMessageTemplates)
                .setTooltip(text("Lista de mensagens alternativas."))
                .setSaveConsumer(value -> config.randomJoinMessageTemplates = value)
                .build());
        // Like the welcome button text, this writes the same text to joinButtonTextSuggest and
        // joinButtonTextSend.
        category.addEntry(entries.startStrField(text("Entradas: texto do botão"), config.joinButtonTextSuggest)
                .setDefaultValue(DEFAULTS.joinButtonTextSuggest)
                .setTooltip(text("Texto que aparece ao lado da mensagem de entrada."))
                .setSaveConsumer(value -> {
                    config.joinButtonTextSuggest = value;
                    config.joinButtonTextSend = value;
                })
                .build());
    }

    /**
     * Adds the three greeting texts and the hour at which each starts, as flat entries in
     * Mensagens.
     */
    private static void addGreetingEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Mensagens"));

        category.addEntry(entries.startStrField(text("Saudação: manhã"), config.morningGreeting)
                .setDefaultValue(DEFAULTS.morningGreeting)
                .setTooltip(text("Texto usado de manhã."))
                .setSaveConsumer(value -> config.morningGreeting = value)
                .build());
        category.addEntry(entries.startStrField(text("Saudação: tarde"), config.afternoonGreeting)
                .setDefaultValue(DEFAULTS.afternoonGreeting)
                .setTooltip(text("Texto usado de tarde."))
                .setSaveConsumer(value -> config.afternoonGreeting = value)
                .build());
        category.addEntry(entries.startStrField(text("Saudação: noite"), config.nightGreeting)
                .setDefaultValue(DEFAULTS.nightGreeting)
                .setTooltip(text("Texto usado à noite."))
                .setSaveConsumer(value -> config.nightGreeting = value)
                .build());
        // Hour sliders run from 0 to 23; each is stored on its own, and no check here relates the
        // three start hours to each other.
        category.addEntry(entries.startIntSlider(text("Hora: manhã"), config.morningStartHour, 0, 23)
                .setDefaultValue(DEFAULTS.morningStartHour)
                .setTooltip(text("Hora do PC em que passa a usar a saudação da manhã."))
                .setSaveConsumer(value -> config.morningStartHour = value)
                .build());
        category.addEntry(entries.startIntSlider(text("Hora: tarde"), config.afternoonStartHour, 0, 23)
                .setDefaultValue(DEFAULTS.afternoonStartHour)
                .setTooltip(text("Hora do PC em que passa a usar a saudação da tarde."))
                .setSaveConsumer(value -> config.afternoonStartHour = value)
                .build());
        category.addEntry(entries.startIntSlider(text("Hora: noite"), config.nightStartHour, 0, 23)
                .setDefaultValue(DEFAULTS.nightStartHour)
                .setTooltip(text("Hora do PC em que passa a usar a saudação da noite."))
                .setSaveConsumer(value -> config.nightStartHour = value)
                .build());
    }

    /**
     * Flat Geral form with server name, global chat command, action and ignore/block options,
     * detection flags, and the extended history with its size limit.
     */
    private static void addBehaviorEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Geral"));

        category.addEntry(entries.startStrField(text("Nome do servidor"), config.serverName)
                .setDefaultValue(DEFAULTS.serverName)
                .setTooltip(text("Nome mostrado nas mensagens."))
                .setSaveConsumer(value -> config.serverName = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Usar canal global"), config.globalChatCommandEnabled)
                .setDefaultValue(DEFAULTS.globalChatCommandEnabled)
                .setTooltip(text("Usa o canal global nas ações rápidas."))
                .setSaveConsumer(value -> config.globalChatCommandEnabled = value)
                .build());
        category.addEntry(entries.startStrField(text("Canal global"), config.globalChatCommand)
                .setDefaultValue(DEFAULTS.globalChatCommand)
                .setTooltip(text("Canal usado pelas ações rápidas."))
                .setSaveConsumer(value -> config.globalChatCommand = value)
                .build());
        // Same mapping as in addSimpleGeneralEntries: on means SEND_CHAT, and off saves
        // SUGGEST_CHAT.
        category.addEntry(entries.startBooleanToggle(text("Enviar automaticamente"), config.actionMode == WelcomeButtonConfig.ActionMode.SEND_CHAT)
                .setDefaultValue(DEFAULTS.actionMode == WelcomeButtonConfig.ActionMode.SEND_CHAT)
                .setTooltip(text("Escolhe se a ação é preparada ou enviada logo."))
                .setSaveConsumer(value -> config.actionMode = value ? WelcomeButtonConfig.ActionMode.SEND_CHAT : WelcomeButtonConfig.ActionMode.SUGGEST_CHAT)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Mostrar botão de mensagem"), config.actionButtonsEnabled)
                .setDefaultValue(DEFAULTS.actionButtonsEnabled)
                .setTooltip(text("Liga ou desliga o botão principal de boas-vindas/cumprimentar."))
                .setSaveConsumer(value -> config.actionButtonsEnabled = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Mostrar botão de ignorar"), config.ignoreButtonEnabled)
                .setDefaultValue(DEFAULTS.ignoreButtonEnabled)
                .setTooltip(text("Mostra o botão para ignorar rapidamente um jogador detetado."))
                .setSaveConsumer(value -> config.ignoreButtonEnabled = value)
                .build());
        category.addEntry(entries.startStrList(text("Jogadores ignorados"), config.ignoredPlayers)
                .setDefaultValue(DEFAULTS.ignoredPlayers)
                .setTooltip(text("Remove um nome da lista para voltar a mostrar botões para esse jogador."))
                .setSaveConsumer(value -> config.ignoredPlayers = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Botao bloquear jogador"), config.chatPlayerBlockButtonsEnabled)
                .setDefaultValue(DEFAULTS.chatPlayerBlockButtonsEnabled)
                .setTooltip(text("Mostra uma ação rápida para ocultar jogadores."))
                .setSaveConsumer(value -> config.chatPlayerBlockButtonsEnabled = value)
                .build());
        category.addEntry(entries.startStrList(text("Jogadores bloqueados no chat"), config.blockedChatPlayers)
                .setDefaultValue(DEFAULTS.blockedChatPlayers)
                .setTooltip(text("Mensagens destes jogadores ficam ocultas apenas em chats de jogador. Remove um nome para desbloquear."))
                .setSaveConsumer(value -> config.blockedChatPlayers = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Só welcome completo do Zenus"), config.strictZenusWelcomeOnly)
                .setDefaultValue(DEFAULTS.strictZenusWelcomeOnly)
                .setTooltip(text("Usa uma deteção mais conservadora."))
                .setSaveConsumer(value -> config.strictZenusWelcomeOnly = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Substituir mensagem original"), config.replaceOriginalMessage)
                .setDefaultValue(DEFAULTS.replaceOriginalMessage)
                .setTooltip(text("Mostra a versão limpa do ZenusUtils em vez da mensagem original do servidor."))
                .setSaveConsumer(value -> config.replaceOriginalMessage = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Registar deteções no log"), config.logDetections)
                .setDefaultValue(DEFAULTS.logDetections)
                .setTooltip(text("Guarda informação útil para resolver problemas."))
                .setSaveConsumer(value -> config.logDetections = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Histórico de chat alargado"), config.extendedChatHistoryEnabled)
                .setDefaultValue(DEFAULTS.extendedChatHistoryEnabled)
                .setTooltip(text("Mantém um histórico maior e estável, com ou sem o Filtro Custom ativo."))
                .setSaveConsumer(value -> config.extendedChatHistoryEnabled = value)
                .build());
        // History limit from 500 to 20000, labelled e.g. "2000 mensagens".
        category.addEntry(entries.startIntSlider(text("Máximo no histórico"), config.extendedChatHistoryLimit, 500, 20000)
                .setDefaultValue(DEFAULTS.extendedChatHistoryLimit)
                .setTextGetter(value -> text(value + " mensagens"))
                .setTooltip(text("Define quantas mensagens ficam guardadas."))
                .setSaveConsumer(value -> config.extendedChatHistoryLimit = value)
                .build());
    }

    /**
     * Flat Notificações form: sound toggles, two preset pickers, volume and pitch sliders, and the
     * HUD editor button.
     */
    private static void addNotificationEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Notificações"));

        category.addEntry(entries.startBooleanToggle(text("Sons: ativar"), config.notificationSoundEnabled)
                .setDefaultValue(DEFAULTS.notificationSoundEnabled)
                .setTooltip(text("Toca um som discreto quando aparece uma nova ação do ZenusUtils."))
                .setSaveConsumer(value -> config.notificationSoundEnabled = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Sons: novos jogadores"), config.notificationSoundForNewPlayers)
                .setDefaultValue(DEFAULTS.notificationSoundForNewPlayers)
                .setTooltip(text("Toca quando aparece o botão da mensagem completa de boas-vindas."))
                .setSaveConsumer(value -> config.notificationSoundForNewPlayers = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Sons: entradas"), config.notificationSoundForJoinMessages)
                .setDefaultValue(DEFAULTS.notificationSoundForJoinMessages)
                .setTooltip(text("Toca em ações de entrada."))
                .setSaveConsumer(value -> config.notificationSoundForJoinMessages = value)
                .build());
        category.addEntry(new ConfigSoundPresetEntry(text("Som: boas-vindas"), config, ConfigSoundPresetEntry.SoundTarget.NEW_PLAYER));
        category.addEntry(new ConfigSoundPresetEntry(text("Som: entradas"), config, ConfigSoundPresetEntry.SoundTarget.JOIN));
        category.addEntry(entries.startIntSlider(text("Sons: volume"), config.notificationSoundVolume, 0, 100)
                .setDefaultValue(DEFAULTS.notificationSoundVolume)
                .setTooltip(text("Volume do som discreto em percentagem."))
                .setSaveConsumer(value -> config.notificationSoundVolume = value)
                .build());
        // Pitch is a percentage from 50 to 200; per the tooltip 100 is normal, so e.g. 150 sounds
        // higher and 75 lower.
        category.addEntry(entries.startIntSlider(text("Sons: pitch"), config.notificationSoundPitch, 50, 200)
                .setDefaultValue(DEFAULTS.notificationSoundPitch)
                .setTooltip(text("100 é normal. Mais alto fica mais agudo, mais baixo fica mais grave."))
                .setSaveConsumer(value -> config.notificationSoundPitch = value)
                .build());
        category.addEntry(new ConfigButtonEntry(text("HUD das notificações"), text("Editar posição"),
                text("Abre um editor para arrastar onde aparecem as notificações de chat."),
                () -> BoasVindasButtonClient.openHudEditorScreen(class_310.method_1551(), config)));
    }

    /**
     * Flat Filtros category covering the server restriction with its allowed terms, the Feather
     * click mode, the detection chat filter, and streamer mode with its hidden terms.
     */
    private static void addFilterEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Filtros"));

        category.addEntry(entries.startBooleanToggle(text("Só funcionar na Zenus"), config.serverRestrictionEnabled)
                .setDefaultValue(DEFAULTS.serverRestrictionEnabled)
                .setTooltip(text("Evita interferir em outros servidores. Desliga se quiseres usar o mod em qualquer servidor."))
                .setSaveConsumer(value -> config.serverRestrictionEnabled = value)
                .build());
        category.addEntry(entries.startStrList(text("Servidores permitidos"), config.allowedServerTerms)
                .setDefaultValue(DEFAULTS.allowedServerTerms)
                .setTooltip(text("O mod funciona quando o nome/endereço do servidor contém um destes termos."))
                .setSaveConsumer(value -> config.allowedServerTerms = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Compatibilidade Feather"),
                        config.buttonClickMode == WelcomeButtonConfig.ButtonClickMode.SUGGEST_COMMAND)
                .setDefaultValue(DEFAULTS.buttonClickMode == WelcomeButtonConfig.ButtonClickMode.SUGGEST_COMMAND)
                .setTooltip(text("Melhora a compatibilidade com clientes personalizados."))
                .setSaveConsumer(value -> config.buttonClickMode = value ? WelcomeButtonConfig.ButtonClickMode.SUGGEST_COMMAND : WelcomeButtonConfig.ButtonClickMode.RUN_COMMAND)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Filtrar deteções por chat"), config.detectionChatFilterEnabled)
                .setDefaultValue(DEFAULTS.detectionChatFilterEnabled)
                .setTooltip(text("Limita onde as ações rápidas aparecem."))
                .setSaveConsumer(value -> config.detectionChatFilterEnabled = value)
                .build());
        category.addEntry(entries.startStrList(text("Chats/termos permitidos"), config.detectionChatFilterTerms)
                .setDefaultValue(DEFAULTS.detectionChatFilterTerms)
                .setTooltip(text("Termos usados pelo filtro de deteção."))
                .setSaveConsumer(value -> config.detectionChatFilterTerms = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Modo streamer"), config.streamerModeEnabled)
                .setDefaultValue(DEFAULTS.streamerModeEnabled)
                .setTooltip(text("Oculta mensagens que contenham termos sensíveis, como privados e tells."))
                .setSaveConsumer(value -> config.streamerModeEnabled = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Streamer: bloquear tells"), config.streamerBlockTellMessages)
                .setDefaultValue(DEFAULTS.streamerBlockTellMessages)
                .setTooltip(text("Oculta mensagens privadas no modo streamer."))
                .setSaveConsumer(value -> config.streamerBlockTellMessages = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Streamer: bloquear som de tell"), config.streamerBlockTellLevelUpSound)
                .setDefaultValue(DEFAULTS.streamerBlockTellLevelUpSound)
                .setTooltip(text("Silencia o alerta de mensagens privadas."))
                .setSaveConsumer(value -> config.streamerBlockTellLevelUpSound = value)
                .build());
        category.addEntry(entries.startStrList(text("Termos ocultados"), config.streamerBlockedChatTerms)
                .setDefaultValue(DEFAULTS.streamerBlockedChatTerms)
                .setTooltip(text("Mensagens com estes termos não aparecem no chat quando o modo streamer está ligado."))
                .setSaveConsumer(value -> config.streamerBlockedChatTerms = value)
                .build());
    }

    /**
     * Flat Extras form with skin, update checker (including the Modrinth project slug) and mcMMO
     * options; unlike the sectioned form, mcmmoGgEnabled and mcmmoGgButtonEnabled have separate
     * toggles here.
     */
    private static void addExtrasEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Extras"));

        category.addEntry(entries.startBooleanToggle(text("Atualizar skin automaticamente"), config.autoSkinUpdateEnabled)
                .setDefaultValue(DEFAULTS.autoSkinUpdateEnabled)
                .setTooltip(text("Atualiza a skin automaticamente."))
                .setSaveConsumer(value -> config.autoSkinUpdateEnabled = value)
                .build());
        category.addEntry(entries.startIntSlider(text("Espera para atualizar skin"), config.autoSkinUpdateDelaySeconds, 1, 30)
                .setDefaultValue(DEFAULTS.autoSkinUpdateDelaySeconds)
                .setTooltip(text("Tempo de espera antes da atualização."))
                .setSaveConsumer(value -> config.autoSkinUpdateDelaySeconds = value)
                .build());
        category.addEntry(new ConfigButtonEntry(text("Skin"), text("Atualizar skin agora"),
                text("Atualiza a skin imediatamente."),
                () -> BoasVindasButtonClient.sendSkinUpdateNow()));
        category.addEntry(entries.startBooleanToggle(text("Verificar updates"), config.updateCheckerEnabled)
                .setDefaultValue(DEFAULTS.updateCheckerEnabled)
                .setTooltip(text("Verifica se existe uma versão nova."))
                .setSaveConsumer(value -> config.updateCheckerEnabled = value)
                .build());
        category.addEntry(entries.startStrField(text("Projeto de updates"), config.modrinthProjectSlug)
                .setDefaultValue(DEFAULTS.modrinthProjectSlug)
                .setTooltip(text("Identificador usado para procurar updates."))
                .setSaveConsumer(value -> config.modrinthProjectSlug = value)
                .build());
        category.addEntry(entries.startIntSlider(text("Intervalo de updates"), config.updateCheckIntervalHours, 1, 168)
                .setDefaultValue(DEFAULTS.updateCheckIntervalHours)
                .setTooltip(text("Intervalo em horas entre verificações automáticas."))
                .setSaveConsumer(value -> config.updateCheckIntervalHours = value)
                .build());
        category.addEntry(new ConfigButtonEntry(text("Updates"), text("Verificar agora"),
                text("Procura uma versão nova no Modrinth imediatamente."),
                () -> BoasVindasButtonClient.checkForUpdatesNow()));
        category.addEntry(entries.startBooleanToggle(text("Botão GG mcMMO"), config.mcmmoGgEnabled)
                .setDefaultValue(DEFAULTS.mcmmoGgEnabled)
                .setTooltip(text("Mostra botões GG/GGS quando alguém chega a um marco de nível mcMMO."))
                .setSaveConsumer(value -> config.mcmmoGgEnabled = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Mostrar botões GG/GGS"), config.mcmmoGgButtonEnabled)
                .setDefaultValue(DEFAULTS.mcmmoGgButtonEnabled)
                .setTooltip(text("Mostra ou esconde as ações rápidas."))
                .setSaveConsumer(value -> config.mcmmoGgButtonEnabled = value)
                .build());
        category.addEntry(entries.startIntField(text("Nível mínimo mcMMO"), config.mcmmoGgMinimumLevel)
                .setDefaultValue(DEFAULTS.mcmmoGgMinimumLevel)
                .setTooltip(text("Define a partir de que nível aparece."))
                .setSaveConsumer(value -> config.mcmmoGgMinimumLevel = value)
                .build());
        // The list is not stored directly: updateMcmmoMessages trims it, drops blanks, falls back
        // to defaults, and also sets the single GG and GGS messages from it.
        category.addEntry(entries.startStrList(text("Mensagens GG/GGS"), config.mcmmoGgMessages)
                .setDefaultValue(DEFAULTS.mcmmoGgMessages)
                .setTooltip(text("Mensagens usadas nos botões."))
                .setSaveConsumer(value -> updateMcmmoMessages(config, value))
                .build());
        category.addEntry(entries.startStrField(text("Texto mcMMO no chat"), config.mcmmoGgDisplayTemplate)
                .setDefaultValue(DEFAULTS.mcmmoGgDisplayTemplate)
                .setTooltip(text("Texto mostrado no chat."))
                .setSaveConsumer(value -> config.mcmmoGgDisplayTemplate = value)
                .build());
    }

    /**
     * Flat Canais de chat category: selector, routing, HUD position, filter key and filter
     * options, then quick entries for each channel and the raw definition lists.
     */
    private static void addChatChannelEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Canais de chat"));

        category.addEntry(entries.startBooleanToggle(text("Mostrar seletor"), config.chatChannelSelectorEnabled)
                .setDefaultValue(DEFAULTS.chatChannelSelectorEnabled)
                .setTooltip(text("Mostra atalhos dos canais no chat."))
                .setSaveConsumer(value -> config.chatChannelSelectorEnabled = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Aplicar canal ao enviar"), config.chatChannelRoutingEnabled)
                .setDefaultValue(DEFAULTS.chatChannelRoutingEnabled)
                .setTooltip(text("Envia mensagens pelo canal selecionado."))
                .setSaveConsumer(value -> config.chatChannelRoutingEnabled = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Modo seguro antibot"), config.antiBotMapRoutingBypassEnabled)
                .setDefaultValue(DEFAULTS.antiBotMapRoutingBypassEnabled)
                .setTooltip(text("Evita interferir durante verificações do servidor."))
                .setSaveConsumer(value -> config.antiBotMapRoutingBypassEnabled = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("HUD ao lado da hotbar"), config.chatChannelHudEnabled)
                .setDefaultValue(DEFAULTS.chatChannelHudEnabled)
                .setTooltip(text("Mostra um indicador compacto com o canal selecionado junto da hotbar."))
                .setSaveConsumer(value -> config.chatChannelHudEnabled = value)
                .build());
        category.addEntry(entries.startEnumSelector(text("Posição do HUD"), WelcomeButtonConfig.HudPosition.class, config.chatChannelHudPosition)
                .setDefaultValue(DEFAULTS.chatChannelHudPosition)
                .setTooltip(text("Escolhe onde o indicador aparece."))
                .setSaveConsumer(value -> config.chatChannelHudPosition = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Tecla filtra canal"), config.chatChannelCtrlFilterEnabled)
                .setDefaultValue(DEFAULTS.chatChannelCtrlFilterEnabled)
                .setTooltip(text("Com o chat aberto, alterna entre chat normal e mostrar só o canal selecionado."))
                .setSaveConsumer(value -> config.chatChannelCtrlFilterEnabled = value)
                .build());
        category.addEntry(entries.startStrField(text("Tecla do filtro"), config.chatChannelFilterKey)
                .setDefaultValue(DEFAULTS.chatChannelFilterKey)
                .setTooltip(text("Tecla usada para alternar o filtro."))
                .setSaveConsumer(value -> config.chatChannelFilterKey = value)
                .build());
        category.addEntry(entries.startStrField(text("Canal selecionado"), config.selectedChatChannel)
                .setDefaultValue(DEFAULTS.selectedChatChannel)
                .setTooltip(text("Canal selecionado por defeito."))
                .setSaveConsumer(value -> config.selectedChatChannel = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Private sempre visível"), config.chatFilterShowPrivateInOtherFilters)
                .setDefaultValue(DEFAULTS.chatFilterShowPrivateInOtherFilters)
                .setTooltip(text("Mostra tells mesmo quando o filtro ativo é Global, Local ou Clan."))
                .setSaveConsumer(value -> config.chatFilterShowPrivateInOtherFilters = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Private no modo servidor"), config.chatFilterShowPrivateInServerOnly)
                .setDefaultValue(DEFAULTS.chatFilterShowPrivateInServerOnly)
                .setTooltip(text("Mostra tells quando o filtro Servidor está ativo."))
                .setSaveConsumer(value -> config.chatFilterShowPrivateInServerOnly = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Sistema com filtro"), config.chatFilterShowSystemMessages)
                .setDefaultValue(DEFAULTS.chatFilterShowSystemMessages)
                .setTooltip(text("Mostra eventos, avisos e mensagens do servidor quando o filtro de chat esta ativo."))
                .setSaveConsumer(value -> config.chatFilterShowSystemMessages = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Manter canal Clan limpo"), config.isolateClanChannel)
                .setDefaultValue(DEFAULTS.isolateClanChannel)
                .setTooltip(text("Mantém canais separados quando filtrados."))
                .setSaveConsumer(value -> config.isolateClanChannel = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Alertas de menção"), config.chatFilterMentionAlertsEnabled)
                .setDefaultValue(DEFAULTS.chatFilterMentionAlertsEnabled)
                .setTooltip(text("Mostra aviso quando uma mensagem escondida menciona o teu nick."))
                .setSaveConsumer(value -> config.chatFilterMentionAlertsEnabled = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Som em menções"), config.chatFilterMentionSoundEnabled)
                .setDefaultValue(DEFAULTS.chatFilterMentionSoundEnabled)
                .setTooltip(text("Toca o som de notificação quando uma mensagem escondida menciona o teu nick."))
                .setSaveConsumer(value -> config.chatFilterMentionSoundEnabled = value)
                .build());

        // Three entries for each channel, each starting from the stored definition or its default
        // as found by findChannel.
        addChannelQuickEntries(category, entries, config, "Local", LOCAL_CHANNEL_ID);
        addChannelQuickEntries(category, entries, config, "Global", GLOBAL_CHANNEL_ID);
        addChannelQuickEntries(category, entries, config, "Clan", CLAN_CHANNEL_ID);
        addChannelQuickEntries(category, entries, config, "Tell", TELL_CHANNEL_ID);

        // Raw editor for the serialized channel list; the per-channel entries above read and
        // rewrite this same field through updateChannel.
        category.addEntry(entries.startStrList(text("Canais"), config.chatChannelDefinitions)
                .setDefaultValue(DEFAULTS.chatChannelDefinitions)
                .setTooltip(text("Lista dos canais visíveis no seletor."))
                .setSaveConsumer(value -> config.chatChannelDefinitions = value)
                .build());
        category.addEntry(entries.startStrList(text("Filtros dos canais"), config.chatChannelFilterDefinitions)
                .setDefaultValue(DEFAULTS.chatChannelFilterDefinitions)
                .setTooltip(text("Termos usados para reconhecer canais."))
                .setSaveConsumer(value -> config.chatChannelFilterDefinitions = value)
                .build());
        category.addEntry(entries.startStrList(text("Categorias do chat"), config.chatCategoryDefinitions)
                .setDefaultValue(DEFAULTS.chatCategoryDefinitions)
                .setTooltip(text("Categorias usadas pelo filtro custom."))
                .setSaveConsumer(value -> config.chatCategoryDefinitions = value)
                .build());
    }

    /**
     * Wraps sectionEntries in a collapsible PersistentSubCategoryListEntry named title, with
     * tooltip as hover text, and adds it to category. Its starting state comes from
     * activeSectionConfig when that has a menuExpandedSections list, otherwise from expanded; the
     * entries parameter is not used in the body.
     */
    private static void addSection(
            ConfigCategory category,
            ConfigEntryBuilder entries,
            String title,
            String tooltip,
            boolean expanded,
            List<AbstractConfigListEntry> sectionEntries
    ) {
        // The id is derived from the visible title and tooltip, so two sections with the same pair
        // of texts would share one remembered state.
        String sectionId = sectionId(title, tooltip);
        // E.g. with menuExpandedSections holding "AFK::AFK local e sincronizado entre utilizadores
        // do mod.", the AFK section starts open and every section not in the list starts closed,
        // even if expanded were true, because a present list overrides the fallback.
        boolean sectionExpanded = isSectionExpanded(activeSectionConfig, sectionId, expanded);
        PersistentSubCategoryListEntry entry = new PersistentSubCategoryListEntry(
                text(title),
                sectionEntries,
                sectionExpanded,
                activeSectionConfig,
                sectionId
        );
        // The supplier builds a fresh one-element class_2561 array on each call rather than
        // reusing one.
        entry.setTooltipSupplier(() -> Optional.of(new class_2561[]{
                text(tooltip)
        }));
        category.addEntry(entry);
    }

    /**
     * Joins with "::"; e.g. title "Sons" and tooltip "Alertas sonoros das mensagens detetadas."
     * give "Sons::Alertas sonoros das mensagens detetadas.".
     */
    private static String sectionId(String title, String tooltip) {
        return title + "::" + tooltip;
    }

    /**
     * Returns fallback only when there is no config or no list; an empty list means every section
     * starts closed. Otherwise the result is true exactly when the list holds an element equal to
     * sectionId.
     */
    private static boolean isSectionExpanded(WelcomeButtonConfig config, String sectionId, boolean fallback) {
        if (config == null || config.menuExpandedSections == null) {
            return fallback;
        }
        return config.menuExpandedSections.stream().anyMatch(sectionId::equals);
    }

    /**
     * Records a section's new state in two places: the working config held by the section, and the
     * config returned by getConfig, which is then written at once with saveConfigSilently. That
     * second write keeps the state even if the screen is closed without saving; it is skipped when
     * getConfig returns null.
     */
    private static void updateSectionExpanded(WelcomeButtonConfig workingConfig, String sectionId, boolean expanded) {
        if (workingConfig != null) {
            setSectionExpanded(workingConfig, sectionId, expanded);
        }

        WelcomeButtonConfig savedConfig = BoasVindasButtonClient.getConfig();
        // Identity comparison: if the working config is the very object getConfig returns, it was
        // already updated above, so it is neither updated twice nor saved here.
        if (savedConfig != null && savedConfig != workingConfig) {
            setSectionExpanded(savedConfig, sectionId, expanded);
            BoasVindasButtonClient.saveConfigSilently(savedConfig);
        }
    }

    /**
     * Keeps at most one copy of sectionId: any matches are removed first, then it is added back
     * only when expanded. A null list is replaced with a new empty one before editing.
     */
    private static void setSectionExpanded(WelcomeButtonConfig config, String sectionId, boolean expanded) {
        if (config.menuExpandedSections == null) {
            config.menuExpandedSections = new ArrayList<>();
        }
        // Removing before adding makes repeated expand events harmless, e.g. expanding a section
        // already listed still leaves a single entry for it.
        config.menuExpandedSections.removeIf(sectionId::equals);
        if (expanded) {
            config.menuExpandedSections.add(sectionId);
        }
    }

    /**
     * SubCategoryListEntry that reports each expand or collapse to updateSectionExpanded, along
     * with the config and section id it was built with.
     */
    private static final class PersistentSubCategoryListEntry extends SubCategoryListEntry {
        private final WelcomeButtonConfig config;
        private final String sectionId;
        /**
         * False until the end of the constructor, because the field starts false and is set only
         * after super returns and config and sectionId are assigned.
         */
        private boolean tracking;

        private PersistentSubCategoryListEntry(
                class_2561 categoryName,
                List<AbstractConfigListEntry> entries,
                boolean expanded,
                WelcomeButtonConfig config,
                String sectionId
        ) {
            // Any setExpanded call made by the superclass constructor arrives while tracking is
            // still false and config and sectionId are still null, so it changes only the visible
            // state and nothing is saved.
            super(categoryName, entries, expanded);
            this.config = config;
            this.sectionId = sectionId;
            // From here on each setExpanded call is saved.
            this.tracking = true;
        }

        /**
         * Updates the visible state through super, then stores the argument itself; the stored
         * value is not re-read from the entry.
         */
        @Override
        public void setExpanded(boolean expanded) {
            super.setExpanded(expanded);
            if (tracking) {
                updateSectionExpanded(config, sectionId, expanded);
            }
        }
    }

    /**
     * Builds a collapsible section for one channel with show, command and color entries. Starting
     * values come from the stored definition, reset values from the default definitions; each save
     * consumer rebuilds the whole ChatChannel with label as its name and hands it to
     * updateChannel.
     */
    private static void addChannelSection(ConfigCategory category, ConfigEntryBuilder entries, WelcomeButtonConfig config, String label, String channelId) {
        ChatChannel channel = findChannel(config.chatChannelDefinitions, channelId);
        ChatChannel defaultChannel = findChannel(DEFAULTS.chatChannelDefinitions, channelId);

        List<AbstractConfigListEntry> channelEntries = new ArrayList<>();
        // The consumer calls findChannel on config.chatChannelDefinitions at save time, not the
        // channel read above, so when the three consumers of a channel run one after another each
        // keeps the fields the previous one wrote and replaces only its own; e.g. a new command
        // saved first is still there when the enabled toggle saves afterwards.
        channelEntries.add(toggle(entries, text("Mostrar no seletor"), channel.enabled())
                .setDefaultValue(defaultChannel.enabled())
                .setTooltip(text("Desativa para esconder este canal do seletor."))
                .setSaveConsumer(value -> updateChannel(config, channelId, new ChatChannel(channelId, label, findChannel(config.chatChannelDefinitions, channelId).command(), findChannel(config.chatChannelDefinitions, channelId).color(), value)))
                .build());
        channelEntries.add(entries.startStrField(text("Envio"), channel.command())
                .setDefaultValue(defaultChannel.command())
                .setTooltip(text("Define o envio deste canal."))
                .setSaveConsumer(value -> updateChannel(config, channelId, new ChatChannel(channelId, label, value, findChannel(config.chatChannelDefinitions, channelId).color(), findChannel(config.chatChannelDefinitions, channelId).enabled())))
                .build());
        // The mask keeps only the low 24 bits, so e.g. 0xFF3366CC is stored as 0x3366CC.
        channelEntries.add(entries.startColorField(text("Cor do botão"), channel.color())
                .setDefaultValue(defaultChannel.color())
                .setTooltip(text("Cor usada no botão deste canal."))
                .setSaveConsumer(value -> updateChannel(config, channelId, new ChatChannel(channelId, label, findChannel(config.chatChannelDefinitions, channelId).command(), value & 0xFFFFFF, findChannel(config.chatChannelDefinitions, channelId).enabled())))
                .build());
        // The id becomes e.g. "Canal Clan::Visibilidade, envio e cor do canal Clan.", distinct for
        // each channel.
        addSection(category, entries, "Canal " + label, "Visibilidade, envio e cor do canal " + label + ".", false, channelEntries);
    }

    /**
     * Flat counterpart of addChannelSection: the same three entries with the same rebuild-on-save
     * consumers, added straight to category with the label in each entry's name.
     */
    private static void addChannelQuickEntries(ConfigCategory category, ConfigEntryBuilder entries, WelcomeButtonConfig config, String label, String channelId) {
        ChatChannel channel = findChannel(config.chatChannelDefinitions, channelId);
        ChatChannel defaultChannel = findChannel(DEFAULTS.chatChannelDefinitions, channelId);
        category.addEntry(entries.startBooleanToggle(text("Mostrar canal " + label), channel.enabled())
                .setDefaultValue(defaultChannel.enabled())
                .setTooltip(text("Desativa para esconder este canal."))
                .setSaveConsumer(value -> updateChannel(config, channelId, new ChatChannel(channelId, label, findChannel(config.chatChannelDefinitions, channelId).command(), findChannel(config.chatChannelDefinitions, channelId).color(), value)))
                .build());
        category.addEntry(entries.startStrField(text("Envio " + label), channel.command())
                .setDefaultValue(defaultChannel.command())
                .setTooltip(text("Define o envio deste canal."))
                .setSaveConsumer(value -> updateChannel(config, channelId, new ChatChannel(channelId, label, value, findChannel(config.chatChannelDefinitions, channelId).color(), findChannel(config.chatChannelDefinitions, channelId).enabled())))
                .build());
        category.addEntry(entries.startColorField(text("Cor " + label), channel.color())
                .setDefaultValue(defaultChannel.color())
                .setTooltip(text("Cor do botão " + label + " no seletor de chat."))
                .setSaveConsumer(value -> updateChannel(config, channelId, new ChatChannel(channelId, label, findChannel(config.chatChannelDefinitions, channelId).command(), value & 0xFFFFFF, findChannel(config.chatChannelDefinitions, channelId).enabled())))
                .build());
    }

    /**
     * Starts a boolean toggle whose state text reads Ativado for true and Desativado for false;
     * callers still set default, tooltip and save consumer before build().
     */
    private static BooleanToggleBuilder toggle(ConfigEntryBuilder entries, class_2561 label, boolean value) {
        return entries.startBooleanToggle(label, value)
                .setYesNoTextSupplier(enabled -> text(enabled ? "Ativado" : "Desativado"));
    }

    /**
     * Maps AUTO, VANILLA and CUSTOM_CLIENT to Portuguese display labels; as with any switch on an
     * enum, a null mode throws NullPointerException.
     */
    private static class_2561 compatibilityModeName(WelcomeButtonConfig.ChatCompatibilityMode mode) {
        return switch (mode) {
            case AUTO -> text("Automática");
            case VANILLA -> text("Minecraft normal");
            case CUSTOM_CLIENT -> text("Cliente modificado");
        };
    }

    /**
     * Labels for the ChestShop modes, used by the enum selector's name provider; a null mode
     * throws NullPointerException in the switch.
     */
    private static class_2561 chestShopModeName(WelcomeButtonConfig.ChestShopFilterMode mode) {
        return switch (mode) {
            case SHOW -> text("Mostrar tudo");
            case HIDE -> text("Esconder bloco completo");
            case IMPORTANT_ONLY -> text("Mostrar apenas importante");
        };
    }

    /**
     * Looks up a channel by canonical id in three steps: the given definitions, then
     * ChatChannel.defaultDefinitions(), then a new enabled channel with an empty command and
     * DEFAULT_COLOR. It never returns null, so callers read enabled(), command() and color()
     * directly.
     */
    private static ChatChannel findChannel(List<String> definitions, String channelId) {
        String targetId = ChatChannel.canonicalId(channelId);
        // Definitions are parsed afresh on every call, so a lookup sees the latest list assigned
        // to the config; the first channel whose id matches wins.
        for (ChatChannel channel : ChatChannel.parseDefinitions(definitions)) {
            if (channel.id().equals(targetId)) {
                return channel;
            }
        }
        // Falling back to the built-in definitions covers a channel absent from the user's list,
        // so its entries still get starting values.
        for (ChatChannel channel : ChatChannel.parseDefinitions(ChatChannel.defaultDefinitions())) {
            if (channel.id().equals(targetId)) {
                return channel;
            }
        }
        // Last resort: the id is the canonical form while the name is the raw channelId passed in,
        // e.g. "tell" gives a channel named "tell" with an empty command.
        return new ChatChannel(targetId, channelId, "", ChatChannel.DEFAULT_COLOR, true);
    }

    /**
     * Rewrites chatChannelDefinitions with updatedChannel in place of each parsed channel whose id
     * equals the canonical target, keeping list order, and appends it when none match. A new list
     * is assigned rather than the old one edited.
     */
    private static void updateChannel(WelcomeButtonConfig config, String channelId, ChatChannel updatedChannel) {
        String targetId = ChatChannel.canonicalId(channelId);
        List<ChatChannel> channels = ChatChannel.parseDefinitions(config.chatChannelDefinitions);
        List<String> updatedDefinitions = new ArrayList<>();
        boolean replaced = false;
        for (ChatChannel channel : channels) {
            // Every match is replaced, so several entries for the same id all become
            // updatedChannel.
            ChatChannel nextChannel = channel.id().equals(targetId) ? updatedChannel : channel;
            if (channel.id().equals(targetId)) {
                replaced = true;
            }
            // Each kept channel is serialized again with toDefinition, so the stored strings take
            // that form rather than the user's original wording.
            updatedDefinitions.add(nextChannel.toDefinition());
        }
        // E.g. if the user's list has no clan entry, saving the clan color adds a clan definition
        // at the end.
        if (!replaced) {
            updatedDefinitions.add(updatedChannel.toDefinition());
        }
        config.chatChannelDefinitions = updatedDefinitions;
    }

    /**
     * Cleans the mcMMO message list and derives the single GG and GGS messages from it: entries
     * are trimmed, null or blank ones dropped, and an empty result replaced by
     * DEFAULTS.mcmmoGgMessages. A null list is treated like an empty one.
     */
    private static void updateMcmmoMessages(WelcomeButtonConfig config, List<String> messages) {
        List<String> cleanMessages = new ArrayList<>();
        if (messages != null) {
            for (String message : messages) {
                // E.g. [" GG ", "  ", null, "GGS!"] becomes ["GG", "GGS!"].
                if (message != null && !message.trim().isBlank()) {
                    cleanMessages.add(message.trim());
                }
            }
        }
        // A cleared editor thus restores the default messages instead of storing an empty list.
        if (cleanMessages.isEmpty()) {
            cleanMessages.addAll(DEFAULTS.mcmmoGgMessages);
        }
        config.mcmmoGgMessages = cleanMessages;
        // The first message becomes mcmmoGgMessage; with the example list that is "GG".
        config.mcmmoGgMessage = cleanMessages.get(0);
        // The second, if present, becomes mcmmoGgsMessage; a one-element list such as ["GG"] sets
        // it to DEFAULTS.mcmmoGgsMessage instead.
        config.mcmmoGgsMessage = cleanMessages.size() > 1 ? cleanMessages.get(1) : DEFAULTS.mcmmoGgsMessage;
    }

    /**
     * Avançado category of raw detection settings: three regex strings, the join detector switch,
     * four integer group indices and two limits.
     */
    private static void addAdvancedEntries(ConfigBuilder builder, ConfigEntryBuilder entries, WelcomeButtonConfig config) {
        ConfigCategory category = builder.getOrCreateCategory(text("Avançado"));

        // Stored as typed; the string is not compiled or checked here, so a pattern that does not
        // compile shows up only in the code that uses detectionRegex.
        category.addEntry(entries.startStrField(text("Deteção principal"), config.detectionRegex)
                .setDefaultValue(DEFAULTS.detectionRegex)
                .setTooltip(text("Ajuste interno de deteção."))
                .setSaveConsumer(value -> config.detectionRegex = value)
                .build());
        category.addEntry(entries.startStrField(text("Deteção de entrada"), config.joinDetectionRegex)
                .setDefaultValue(DEFAULTS.joinDetectionRegex)
                .setTooltip(text("Ajuste interno de entradas."))
                .setSaveConsumer(value -> config.joinDetectionRegex = value)
                .build());
        category.addEntry(entries.startStrField(text("Deteção mcMMO"), config.mcmmoGgRegex)
                .setDefaultValue(DEFAULTS.mcmmoGgRegex)
                .setTooltip(text("Ajuste interno do mcMMO."))
                .setSaveConsumer(value -> config.mcmmoGgRegex = value)
                .build());
        category.addEntry(entries.startBooleanToggle(text("Detetor de entradas"), config.detectPlayerJoinMessages)
                .setDefaultValue(DEFAULTS.detectPlayerJoinMessages)
                .setTooltip(text("Normalmente deve ficar ligado."))
                .setSaveConsumer(value -> config.detectPlayerJoinMessages = value)
                .build());
        // Plain integer fields with no range, so negative or very large values are stored as
        // entered.
        category.addEntry(entries.startIntField(text("Ajuste de nome"), config.playerNameGroup)
                .setDefaultValue(DEFAULTS.playerNameGroup)
                .setTooltip(text("Ajuste interno."))
                .setSaveConsumer(value -> config.playerNameGroup = value)
                .build());
        category.addEntry(entries.startIntField(text("Ajuste de entrada"), config.joinPlayerNameGroup)
                .setDefaultValue(DEFAULTS.joinPlayerNameGroup)
                .setTooltip(text("Ajuste interno."))
                .setSaveConsumer(value -> config.joinPlayerNameGroup = value)
                .build());
        category.addEntry(entries.startIntField(text("Ajuste jogador mcMMO"), config.mcmmoGgPlayerGroup)
                .setDefaultValue(DEFAULTS.mcmmoGgPlayerGroup)
                .setTooltip(text("Ajuste interno."))
                .setSaveConsumer(value -> config.mcmmoGgPlayerGroup = value)
                .build());
        category.addEntry(entries.startIntField(text("Ajuste nível mcMMO"), config.mcmmoGgLevelGroup)
                .setDefaultValue(DEFAULTS.mcmmoGgLevelGroup)
                .setTooltip(text("Ajuste interno."))
                .setSaveConsumer(value -> config.mcmmoGgLevelGroup = value)
                .build());
        // Scan length is limited to 128 through 4096 by the slider.
        category.addEntry(entries.startIntSlider(text("Limite de leitura"), config.maxMessageScanLength, 128, 4096)
                .setDefaultValue(DEFAULTS.maxMessageScanLength)
                .setTooltip(text("Limite interno de leitura."))
                .setSaveConsumer(value -> config.maxMessageScanLength = value)
                .build());
        // Window in milliseconds from 250 to 10000, e.g. 2000 for two seconds.
        category.addEntry(entries.startIntSlider(text("Janela anti-duplicado"), config.duplicateWindowMillis, 250, 10000)
                .setDefaultValue(DEFAULTS.duplicateWindowMillis)
                .setTooltip(text("Tempo para evitar mensagens repetidas."))
                .setSaveConsumer(value -> config.duplicateWindowMillis = value)
                .build());
    }

    /**
     * Wraps a literal string with class_2561.method_43470; every label, tooltip and slider text in
     * this class is built through it.
     */
    private static class_2561 text(String value) {
        return class_2561.method_43470(value);
    }
}
