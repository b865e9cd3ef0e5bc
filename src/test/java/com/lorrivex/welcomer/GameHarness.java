package com.lorrivex.welcomer;

import com.mojang.authlib.GameProfile;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_408;
import org.junit.jupiter.api.BeforeEach;
import org.lwjgl.glfw.GLFW;
import standin.console.Out;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Starts the stand-in client with the mod loaded, as the console client does. The mod's state is
 * static, so Surefire runs each test class in a JVM of its own and each class starts the game once.
 */
abstract class GameHarness {
    static final UUID PLAYER_UUID = UUID.fromString("00000000-0000-4000-8000-00000000abcd");
    static class_310 client;
    static Path gameDir;

    /**
     * Seeds config/welcomer.json with the given JSON object (the style API always points at a closed
     * port on this machine unless the JSON names another), then starts the client and the mod.
     */
    static void startGame(String configJson, String playerName, UUID playerUuid) {
        try {
            gameDir = Files.createTempDirectory("welcomer-game");
            Files.createDirectories(gameDir.resolve("config"));
            String json = configJson.strip();
            if (!json.contains("talkBalloonsStyleApiUrl")) {
                json = "{\"talkBalloonsStyleApiUrl\": \"http://127.0.0.1:1\"" + (json.equals("{}") ? "}" : ", " + json.substring(1));
            }
            Files.writeString(configFile(), json);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        client = new class_310(gameDir, playerName, playerUuid);
        FabricLoaderImpl.startClient(gameDir);
    }

    static void startGame(String configJson) {
        startGame(configJson, "Tester", PLAYER_UUID);
    }

    /** Joins a server entry that the allowed-server terms match. */
    static void join() {
        client.connect("Zenus", "mcserver.example");
    }

    @BeforeEach
    void clearOutput() {
        Out.clear();
    }

    static void game(String text) {
        client.receiveGameMessage(class_2561.method_43470(text));
    }

    static void chat(String sender, String text) {
        client.receiveChatMessage(new GameProfile(UUID.nameUUIDFromBytes(sender.getBytes()), sender), class_2561.method_43470(text));
    }

    /** Types the text in the chat screen and presses Enter, then lets one tick pass. */
    static void say(String text) {
        client.typeInChat(text);
        ticks(1);
    }

    static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            client.tick();
        }
    }

    static List<String> out() {
        return Out.lines();
    }

    /** True when some output line contains the text. */
    static boolean shown(String text) {
        return Out.lines().stream().anyMatch(line -> line.contains(text));
    }

    static WelcomeButtonConfig config() {
        return BoasVindasButtonClient.getConfig();
    }

    /** Saves a changed copy as the live config, as the menu's save does (the mod follows the new instance), then lets a tick pass. */
    static void saveConfig(Consumer<WelcomeButtonConfig> change) {
        WelcomeButtonConfig copy = config().normalized();
        change.accept(copy);
        BoasVindasButtonClient.saveConfigSilently(copy);
        ticks(1);
    }

    static Path configFile() {
        return gameDir.resolve("config/welcomer.json");
    }

    /** The config file as it is on disk. */
    static String savedConfig() {
        try {
            return Files.readString(configFile());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Ticks at 20 per second in real time until the condition holds or the time is up; returns the condition. */
    static boolean tickUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ticks(1);
            try {
                Thread.sleep(50);
            } catch (InterruptedException exception) {
                throw new IllegalStateException(exception);
            }
        }
        return condition.getAsBoolean();
    }

    /** The chat lines on screen, top to bottom (the output before them is kept). */
    static List<String> chatLines() {
        int from = out().size();
        client.field_1705.method_1743().printVisibleLines();
        return out().subList(from, out().size()).stream().filter(line -> line.startsWith("[chatline] y="))
            .map(line -> line.substring(line.indexOf('"') + 1, line.length() - 1)).toList();
    }

    /** The tab list names, as the game's PlayerListHud gives them. */
    static List<class_2561> tab() {
        return client.method_1562().method_2880().stream().map(entry -> client.field_1705.getPlayerListHud().method_1918(entry)).toList();
    }

    /** Presses the key binding with this id, then lets one tick pass. */
    static void key(String id) {
        class_304.byId(id).press();
        ticks(1);
    }

    /** The text in the open chat screen's input field. */
    static String chatField() {
        return ((class_408) client.field_1755).getChatField().method_1882();
    }

    /** Opens the chat and clicks the on-screen segment whose description contains the text. */
    static void clickInChat(String text) {
        client.pressKey(GLFW.GLFW_KEY_T);
        int from = out().size();
        client.field_1705.method_1743().printVisibleLines();
        List<String> lines = List.copyOf(out().subList(from, out().size()));
        int y = -1;
        for (String line : lines) {
            Matcher top = Pattern.compile("^\\[chatline] y=(\\d+) ").matcher(line);
            Matcher segment = Pattern.compile("x=(\\d+)\\.\\.").matcher(line);
            if (top.find()) {
                y = Integer.parseInt(top.group(1));
            } else if (line.contains(text) && segment.find()) {
                client.click(Integer.parseInt(segment.group(1)) + 1, y + 1, 0);
                return;
            }
        }
        fail(text + " is not on screen: " + lines);
    }

    /** Renders one frame and returns its output lines (the output before it is kept). */
    static List<String> frame() {
        int from = out().size();
        client.render();
        return List.copyOf(out().subList(from, out().size()));
    }

    /** The x and y of the first text in the frame that reads exactly this. */
    static int[] textAt(List<String> frame, String text) {
        String[] parts = frame.stream().filter(line -> line.startsWith("[draw] text ") && line.endsWith(" \"" + text + "\"")).findFirst()
            .orElseThrow(() -> new AssertionError("not drawn: " + text + " in " + frame)).split(" ");
        return new int[]{Integer.parseInt(parts[2]), Integer.parseInt(parts[3])};
    }

    /** Clicks the middle of the text drawn in the frame (6 px a character), as a label may overflow its button. */
    static void clickText(List<String> frame, String text) {
        int[] at = textAt(frame, text);
        client.click(at[0] + 3 * text.codePointCount(0, text.length()), at[1] + 4, 0);
    }

    /** Renders a frame (clicks land on what the last frame drew) and clicks the text that reads exactly this. */
    static void clickText(String text) {
        clickText(frame(), text);
    }
}
