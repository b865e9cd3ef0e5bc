// Stand-in console client (not a host class): starts the stand-in MinecraftClient with the mods loaded and
// runs one command per stdin line on the client thread, printing what the game would show through Out.
package standin.console;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.class_1109;
import net.minecraft.class_1140;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_437;
import net.minecraft.class_640;
import org.lwjgl.glfw.GLFW;

public final class ConsoleClient {
    private static final String HELP = "connect [name] [address] | disconnect [kick] | say <text> | enter | game <text> | chat <sender> <text>"
        + " | tick [n] | wait <seconds> | key <binding id> | hold <key> | release <key> | press <key> | type <text>"
        + " | click <x> <y> [button] | scroll <x> <y> <amount> | drag <x1> <y1> <x2> <y2> | addplayer <name> <uuid> <x> <y> <z>"
        + " | removeplayer <name> | move <x> <y> <z> [yaw] [pitch] | chatlines | tab | render | screen | sound <id> [volume] [pitch] | help | quit";

    private final class_310 client;
    private final String serverName;
    private final String serverAddress;

    private ConsoleClient(class_310 client, String serverName, String serverAddress) {
        this.client = client;
        this.serverName = serverName;
        this.serverAddress = serverAddress;
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        Path gameDir = Path.of(options.getOrDefault("--gameDir", "run"));
        String name = options.getOrDefault("--name", "Player");
        UUID uuid = options.containsKey("--uuid") ? UUID.fromString(options.get("--uuid")) : offlineUuid(name);
        class_310 client = new class_310(gameDir, name, uuid);
        FabricLoaderImpl.startClient(gameDir);
        ConsoleClient console = new ConsoleClient(client, options.getOrDefault("--server", "Minecraft Server"),
            options.getOrDefault("--address", "mcserver.example"));
        Out.line("[console] ready: " + name + " " + uuid + ", game dir " + gameDir.toAbsolutePath().normalize() + " (type help)");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.run(line.strip())) {
        }
        client.disconnect(false);
        Out.line("[console] bye");
        System.exit(0);
    }

    // Runs one command line; returns false on quit.
    boolean run(String line) {
        if (line.isEmpty()) {
            return true;
        }
        String[] words = line.split(" +");
        String command = words[0].toLowerCase(Locale.ROOT);
        String rest = line.substring(words[0].length()).strip();
        try {
            switch (command) {
                case "quit" -> {
                    return false;
                }
                case "help" -> Out.line("[console] commands: " + HELP);
                case "connect" -> client.connect(words.length > 1 ? words[1] : serverName, words.length > 2 ? words[2] : serverAddress);
                case "disconnect" -> client.disconnect(words.length > 1 && words[1].equalsIgnoreCase("kick"));
                case "say" -> {
                    if (client.method_1562() == null) {
                        Out.line("[console] not connected");
                    } else {
                        client.typeInChat(rest);
                    }
                }
                case "enter" -> {
                    if (client.field_1755 instanceof class_408) {
                        client.pressKey(GLFW.GLFW_KEY_ENTER);
                    } else {
                        Out.line("[console] no chat screen is open");
                    }
                }
                case "game" -> client.receiveGameMessage(class_2561.method_43470(rest));
                case "chat" -> client.receiveChatMessage(profile(words[1]), class_2561.method_43470(rest.substring(words[1].length()).strip()));
                case "tick" -> {
                    int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < count; i++) {
                        client.tick();
                    }
                }
                case "wait" -> waitSeconds(Double.parseDouble(words[1]));
                case "key" -> {
                    class_304 binding = class_304.byId(words[1]);
                    if (binding == null) {
                        Out.line("[console] unknown key binding " + words[1]);
                    } else {
                        binding.press();
                    }
                }
                case "hold", "release" -> hold(words[1], command.equals("hold"));
                case "press" -> client.pressKey(keyCode(words[1]));
                case "type" -> client.typeChars(rest);
                case "click" -> client.click(Double.parseDouble(words[1]), Double.parseDouble(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 0);
                case "scroll" -> client.scroll(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                case "drag" -> client.drag(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "addplayer" -> client.addPlayer(words[1], UUID.fromString(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
                case "removeplayer" -> client.removePlayer(words[1]);
                case "item" -> {
                    class_1792 item = class_1802.byId(class_2960.method_12829(words[2]));
                    if (item == null) {
                        Out.line("[console] unknown item " + words[2]);
                    } else {
                        client.setHotbarItem(Integer.parseInt(words[1]), item);
                    }
                }
                case "move" -> {
                    client.field_1724.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                    if (words.length > 5) {
                        client.field_1724.setRotation(Float.parseFloat(words[4]), Float.parseFloat(words[5]));
                    }
                }
                case "chatlines" -> client.field_1705.method_1743().printVisibleLines();
                case "tab" -> printTab();
                case "render" -> client.render();
                case "screen" -> {
                    class_437 screen = client.field_1755;
                    Out.line(screen == null ? "[screen] none" : "[screen] " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
                }
                case "sound" -> {
                    class_1140.class_11518 result = client.method_1483().method_4873(new class_1109(class_2960.method_12829(words[1]),
                        words.length > 2 ? Float.parseFloat(words[2]) : 1.0F, words.length > 3 ? Float.parseFloat(words[3]) : 1.0F));
                    if (result != class_1140.class_11518.field_60954) {
                        Out.line("[console] sound " + words[1] + " not played");
                    }
                }
                default -> Out.line("[console] unknown command " + command + " (type help)");
            }
        } catch (RuntimeException exception) {
            Out.line("[console] error: " + exception);
        }
        return true;
    }

    private void waitSeconds(double seconds) {
        long start = System.nanoTime();
        long ticks = Math.round(seconds * 20);
        for (long i = 1; i <= ticks; i++) {
            client.tick();
            long sleepNanos = start + i * 50_000_000L - System.nanoTime();
            if (sleepNanos > 0) {
                try {
                    Thread.sleep(sleepNanos / 1_000_000L, (int) (sleepNanos % 1_000_000L));
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    // A sender known to the tab list keeps its UUID; otherwise the offline-mode UUID of the name.
    private GameProfile profile(String name) {
        if (client.method_1562() != null) {
            for (class_640 entry : client.method_1562().method_2880()) {
                if (entry.method_2966().name().equals(name)) {
                    return entry.method_2966();
                }
            }
        }
        return new GameProfile(offlineUuid(name), name);
    }

    private static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private void printTab() {
        if (client.method_1562() == null) {
            Out.line("[console] not connected");
            return;
        }
        for (class_640 entry : client.method_1562().method_2880()) {
            Out.line("[tab] " + client.field_1705.getPlayerListHud().method_1918(entry).getString());
        }
    }

    // A key binding id (e.g. key.attack) holds that binding; anything else is a GLFW key.
    private void hold(String key, boolean down) {
        class_304 binding = class_304.byId(key);
        if (binding != null) {
            binding.setPressed(down);
        } else {
            client.holdKey(keyCode(key), down);
        }
    }

    // A GLFW key code, a GLFW key name (LEFT_CONTROL or GLFW_KEY_LEFT_CONTROL) or a single letter or digit.
    static int keyCode(String key) {
        if (key.matches("-?\\d+") && key.length() > 1) {
            return Integer.parseInt(key);
        }
        String upper = key.toUpperCase(Locale.ROOT);
        if (upper.length() == 1 && Character.isLetterOrDigit(upper.charAt(0))) {
            return upper.charAt(0);
        }
        try {
            Field field = GLFW.class.getField(upper.startsWith("GLFW_KEY_") ? upper : "GLFW_KEY_" + upper);
            return field.getInt(null);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalArgumentException("unknown key " + key);
        }
    }
}
