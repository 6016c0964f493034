// Stand-in for the Hytale server API (the real server is not available here): one run of a command: its sender and its parsed arguments.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.command.system.arguments.system.Argument;

import java.util.Map;

public class CommandContext {

    private final CommandSender sender;
    private final Map<Argument<?>, Object> values;

    public CommandContext(CommandSender sender, Map<Argument<?>, Object> values) {
        this.sender = sender;
        this.values = values;
    }

    public CommandSender sender() {
        return sender;
    }

    /** The argument's parsed value, or null for an optional argument that was not given. */
    @SuppressWarnings("unchecked")
    public <T> T get(Argument<T> argument) {
        return (T) values.get(argument);
    }
}
