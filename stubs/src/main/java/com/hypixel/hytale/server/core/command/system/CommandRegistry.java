// Stand-in for the Hytale server API (the real server is not available here): the server's commands.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.command.system.basecommands.AbstractAsyncCommand;

import java.util.ArrayList;
import java.util.List;

public class CommandRegistry {

    private final List<AbstractAsyncCommand> commands = new ArrayList<>();

    public void registerCommand(AbstractAsyncCommand command) {
        commands.add(command);
    }

    /** The command with this name or alias, or null. */
    public AbstractAsyncCommand find(String word) {
        for (AbstractAsyncCommand command : commands) {
            if (command.isCalled(word)) {
                return command;
            }
        }
        return null;
    }
}
