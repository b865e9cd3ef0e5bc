// Stand-in for Minecraft's ClientPlayNetworkHandler (intermediary class_634): the connection to the server.
// Sending prints what goes to the server; a command first goes to the client command dispatcher.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import standin.console.Out;

public class class_634 {
    private final class_310 client;
    private final Map<UUID, class_640> playerList = new LinkedHashMap<>();
    private final CommandDispatcher<FabricClientCommandSource> commandDispatcher = new CommandDispatcher<>();
    private final FabricClientCommandSource commandSource = new FabricClientCommandSource() {
    };

    public class_634(class_310 client) {
        this.client = client;
    }

    // getPlayerList
    public Collection<class_640> method_2880() {
        return playerList.values();
    }

    // Host side: a player joins the tab list.
    public void addPlayerListEntry(GameProfile profile) {
        playerList.put(profile.id(), new class_640(profile));
    }

    // Host side: this connection's client command dispatcher (filled by ClientCommandRegistrationCallback).
    public CommandDispatcher<FabricClientCommandSource> getCommandDispatcher() {
        return commandDispatcher;
    }

    // sendChatMessage
    public void method_45729(String message) {
        Out.line("[server] chat " + message);
    }

    // sendChatCommand: a client command whose root matches the first word runs here; anything else goes to the server.
    public void method_45730(String command) {
        int space = command.indexOf(' ');
        String root = space < 0 ? command : command.substring(0, space);
        if (commandDispatcher.getRoot().getChild(root) == null) {
            Out.line("[server] command " + command);
            return;
        }
        try {
            commandDispatcher.execute(command, commandSource);
        } catch (CommandSyntaxException exception) {
            showError(exception.getMessage());
        } catch (RuntimeException exception) {
            showError("An unexpected error occurred trying to execute that command: " + exception);
        }
    }

    private void showError(String message) {
        Out.line("[error] " + message);
        client.field_1705.method_1743().method_1812(class_2561.method_43470(message).method_27696(class_2583.field_24360.method_36139(0xFF5555)));
    }
}
