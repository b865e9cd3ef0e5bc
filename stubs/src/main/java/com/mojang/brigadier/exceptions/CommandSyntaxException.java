// Stand-in for brigadier's CommandSyntaxException: a checked failure of parsing or running a command.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(Message message) {
        super(message.getString(), null, false, false);
    }

    public static CommandSyntaxException of(String text) {
        return new CommandSyntaxException(() -> text);
    }
}
