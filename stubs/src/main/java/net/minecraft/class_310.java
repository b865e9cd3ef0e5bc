// Stand-in for Minecraft's MinecraftClient (intermediary class_310): the client, its state and a small host
// engine (tick, connect/disconnect, incoming messages, input, one rendered frame) that the console and tests drive.
// As the game's thread executor: execute runs at once on the client thread and queues otherwise; send
// (method_18858) always queues; the queue runs at the start of the next tick.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import org.joml.Quaternionf;
import org.lwjgl.glfw.GLFW;
import standin.console.Out;
import standin.console.PrintingRenderQueue;

public class class_310 implements Executor {
    private static volatile class_310 instance;
    private static final SecureRandom RANDOM = new SecureRandom();

    public class_638 field_1687;
    public final class_315 field_1690;
    public class_329 field_1705;
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_327 field_1772;

    private final Thread thread;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final GameProfile profile;
    private final class_1144 soundManager = new class_1144();
    private final class_1041 window = new class_1041();
    private final class_1007<class_742> playerRenderer = new class_1007<>();
    private class_642 currentServerEntry;
    private class_634 networkHandler;
    private double mouseX;
    private double mouseY;

    // Host side: creates the client on the calling thread (which becomes the client thread) and shows the title
    // screen. The game dir is the loader's (FabricLoaderImpl.startClient); the client keeps none of its own.
    public class_310(Path gameDir, String playerName, UUID playerUuid) {
        instance = this;
        this.thread = Thread.currentThread();
        this.profile = new GameProfile(playerUuid, playerName);
        this.field_1690 = new class_315();
        this.field_1772 = new class_327();
        this.field_1705 = new class_329(this);
        method_1507(null);
    }

    // getInstance
    public static class_310 method_1551() {
        return instance;
    }

    @Override
    public void execute(Runnable runnable) {
        if (Thread.currentThread() == thread) {
            runnable.run();
        } else {
            method_18858(runnable);
        }
    }

    // send
    public void method_18858(Runnable task) {
        tasks.add(task);
    }

    // getSoundManager
    public class_1144 method_1483() {
        return soundManager;
    }

    // getWindow
    public class_1041 method_22683() {
        return window;
    }

    // getCurrentServerEntry
    public class_642 method_1558() {
        return currentServerEntry;
    }

    // getNetworkHandler
    public class_634 method_1562() {
        return networkHandler;
    }

    // setScreen: with no world, "no screen" means the title screen.
    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        if (screen == null && field_1687 == null) {
            screen = new class_442();
        }
        field_1755 = screen;
        if (screen == null) {
            Out.line("[screen] none");
            return;
        }
        Out.line("[screen] " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        screen.init(this, window.getScaledWidth(), window.getScaledHeight());
    }

    // Host: one client tick: queued tasks (those queued meanwhile included), F5 presses toggle third person, then
    // END_CLIENT_TICK.
    public void tick() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
        while (field_1690.togglePerspective.method_1436()) {
            field_1690.thirdPerson = !field_1690.thirdPerson;
        }
        field_1705.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    // Host: joins a server entry (as the connect screen does once connected).
    public void connect(String serverName, String address) {
        connect(new class_642(serverName, address, class_642.class_8678.OTHER));
    }

    void connect(class_642 info) {
        if (networkHandler != null) {
            disconnect(false);
        }
        currentServerEntry = info;
        field_1687 = new class_638();
        field_1724 = new class_746(profile);
        field_1724.setPos(100.5, 64.0, 100.5);
        field_1687.addEntity(field_1724);
        networkHandler = new class_634(this);
        networkHandler.addPlayerListEntry(profile);
        Out.line("[net] connected " + info.field_3752 + " " + info.field_3761);
        method_1507(null);
        ClientCommandRegistrationCallback.EVENT.invoker().register(networkHandler.getCommandDispatcher(), new class_7157() {
        });
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(networkHandler, new PacketSender() {
        }, this);
    }

    // Host: leaves the server; kicked shows the disconnected screen, otherwise the server list.
    public void disconnect(boolean kicked) {
        if (networkHandler == null) {
            return;
        }
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        field_1705.method_1743().method_1808(false);
        field_1687 = null;
        field_1724 = null;
        networkHandler = null;
        currentServerEntry = null;
        Out.line("[net] disconnected" + (kicked ? " (kicked)" : ""));
        class_437 serverList = new class_500(new class_442());
        method_1507(kicked ? new class_419(serverList, class_2561.method_43470("Connection Lost"), class_2561.method_43470("Disconnected")) : serverList);
    }

    // Host: a game (system) message from the server: ALLOW_GAME, then the chat HUD.
    public void receiveGameMessage(class_2561 message) {
        execute(() -> {
            if (ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, false)) {
                field_1705.method_1743().method_1812(message);
            }
        });
    }

    // Host: a signed player chat message: decorated as "<name> text", ALLOW_CHAT, then the chat HUD.
    public void receiveChatMessage(GameProfile sender, class_2561 content) {
        execute(() -> {
            class_2556.class_7602 params = new class_2556.class_7602(class_2561.method_43470(sender.name()));
            class_2561 decorated = params.applyChatDecoration(content);
            byte[] signatureBytes = new byte[256];
            RANDOM.nextBytes(signatureBytes);
            class_7469 signature = new class_7469(signatureBytes);
            if (ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(decorated, new class_7471(content), sender, params, Instant.now())) {
                field_1705.method_1743().method_44811(decorated, signature, null);
            }
        });
    }

    // Host: types text into the chat screen (opening one if none is open) and presses Enter.
    public void typeInChat(String text) {
        if (!(field_1755 instanceof class_408)) {
            method_1507(new class_408("", false));
        }
        ((class_408) field_1755).getChatField().method_1852(text);
        pressKey(GLFW.GLFW_KEY_ENTER);
    }

    // Host: presses and releases a key. An open screen gets keyPressed; with none, T or / opens the chat, 1 to 9
    // select that hotbar slot and other keys go to the key bindings.
    public void pressKey(int key) {
        GLFW.setKeyHeld(key, true);
        try {
            if (field_1755 != null) {
                field_1755.method_25404(new class_11908(key));
            } else if (key == GLFW.GLFW_KEY_T || key == GLFW.GLFW_KEY_SLASH) {
                method_1507(new class_408(key == GLFW.GLFW_KEY_SLASH ? "/" : "", false));
            } else if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) {
                field_1724.method_31548().setSelectedSlot(key - GLFW.GLFW_KEY_1);
            } else {
                class_304.onKey(key, true);
                class_304.onKey(key, false);
            }
        } finally {
            GLFW.setKeyHeld(key, false);
        }
    }

    // Host: holds a key down or lets it go (GLFW state and key bindings; an open screen gets the key press).
    public void holdKey(int key, boolean down) {
        GLFW.setKeyHeld(key, down);
        if (down && field_1755 != null) {
            field_1755.method_25404(new class_11908(key));
        } else {
            class_304.onKey(key, down);
        }
    }

    // Host: types characters into the open screen.
    public void typeChars(String text) {
        for (char chr : text.toCharArray()) {
            if (field_1755 != null) {
                field_1755.charTyped(chr);
            }
        }
    }

    // Host: clicks (press and release) at a scaled screen point on the open screen.
    public void click(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        class_11909 click = new class_11909(x, y, button);
        if (field_1755 != null) {
            field_1755.method_25402(click, false);
        }
        if (field_1755 != null) {
            field_1755.method_25406(click);
        }
    }

    // Host: scrolls the mouse wheel over a point of the open screen.
    public void scroll(double x, double y, double amount) {
        mouseX = x;
        mouseY = y;
        if (field_1755 != null) {
            field_1755.method_25401(x, y, 0.0, amount);
        }
    }

    // Host: drags with the left button from one point to another on the open screen.
    public void drag(double x1, double y1, double x2, double y2) {
        if (field_1755 == null) {
            return;
        }
        field_1755.method_25402(new class_11909(x1, y1, 0), false);
        class_11909 end = new class_11909(x2, y2, 0);
        if (field_1755 != null) {
            field_1755.method_25403(end, x2 - x1, y2 - y1);
        }
        if (field_1755 != null) {
            field_1755.method_25406(end);
        }
        mouseX = x2;
        mouseY = y2;
    }

    // Host: the server puts an item into one of your hotbar slots (0-8).
    public void setHotbarItem(int slot, class_1792 item) {
        field_1724.method_31548().setStack(slot, new class_1799(item));
    }

    // Host: another player appears: a tab list entry and an entity in the world.
    public void addPlayer(String name, UUID uuid, double x, double y, double z) {
        GameProfile other = new GameProfile(uuid, name);
        networkHandler.addPlayerListEntry(other);
        class_745 player = new class_745(other);
        player.setPos(x, y, z);
        field_1687.addEntity(player);
        Out.line("[world] added player " + name + " " + uuid + " id=" + player.getId());
    }

    // Host: another player leaves (tab list and world).
    public void removePlayer(String name) {
        networkHandler.method_2880().removeIf(entry -> entry.method_2966().name().equals(name));
        for (class_742 player : field_1687.method_18456()) {
            if (player != field_1724 && player.method_7334().name().equals(name)) {
                field_1687.removeEntity(player);
            }
        }
        Out.line("[world] removed player " + name);
    }

    // Host: renders one frame: the HUD, the other players (name labels, then whatever mods add) and, in third
    // person, your own player, then the open screen.
    public void render() {
        class_332 context = new class_332(window.getScaledWidth(), window.getScaledHeight());
        Out.line("[frame] begin");
        if (field_1687 != null) {
            field_1705.render(context, new class_9779() {
            });
            PrintingRenderQueue queue = new PrintingRenderQueue();
            class_12075 camera = new class_12075();
            camera.field_63081 = new Quaternionf();
            for (class_742 player : field_1687.method_18456()) {
                if (player == field_1724 && !field_1690.thirdPerson) {
                    continue;
                }
                class_10055 state = new class_10055();
                playerRenderer.method_62604(player, state, 1.0F);
                class_4587 matrices = new class_4587();
                matrices.method_22904(player.method_23317() - field_1724.method_23317(), player.method_23318() - field_1724.method_23318(),
                    player.method_23321() - field_1724.method_23321());
                playerRenderer.method_3936(state, matrices, queue, camera);
            }
        }
        if (field_1755 != null) {
            field_1755.method_25394(context, (int) mouseX, (int) mouseY, 1.0F);
        }
        Out.line("[frame] end");
    }
}
