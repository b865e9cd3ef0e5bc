package com.lorrivex.welcomer;

import com.mojang.authlib.GameProfile;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import org.junit.jupiter.api.BeforeEach;
import standin.console.Out;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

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
            Files.writeString(gameDir.resolve("config/welcomer.json"), json);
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
}
