// Stand-in for the Hytale server API (the real server is not available here): a command with aliases, sub-commands and arguments, run asynchronously.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.protocol.GameMode;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.command.system.arguments.system.Argument;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgumentType;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public abstract class AbstractAsyncCommand {

    private final String name;
    private final List<String> aliases = new ArrayList<>();
    private final List<AbstractAsyncCommand> subCommands = new ArrayList<>();
    private final List<Argument<?>> requiredArgs = new ArrayList<>();
    private final List<Argument<?>> optionalArgs = new ArrayList<>();
    private GameMode permissionGroup;

    /**
     * The description is dropped in this stub, while the real command keeps it to show in help.
     */
    protected AbstractAsyncCommand(String name, String description) {
        this.name = name;
    }

    protected abstract CompletableFuture<Void> executeAsync(CommandContext context);

    public void addAliases(String... names) {
        aliases.addAll(List.of(names));
    }

    public void addSubCommand(AbstractAsyncCommand command) {
        subCommands.add(command);
    }

    /**
     * The group is stored but never read in this stub, and run checks no permission before
     * executing, while the real server uses permissions to decide who may run a command.
     */
    public void setPermissionGroup(GameMode gameMode) {
        this.permissionGroup = gameMode;
    }

    public <T> RequiredArg<T> withRequiredArg(String name, String description, ArgumentType<T> type) {
        RequiredArg<T> argument = new RequiredArg<>(name, description, type);
        requiredArgs.add(argument);
        return argument;
    }

    public <T> OptionalArg<T> withOptionalArg(String name, String description, ArgumentType<T> type) {
        OptionalArg<T> argument = new OptionalArg<>(name, description, type);
        optionalArgs.add(argument);
        return argument;
    }

    public boolean isCalled(String word) {
        return name.equalsIgnoreCase(word) || aliases.stream().anyMatch(word::equalsIgnoreCase);
    }

    /**
     * Runs the sub-command that the first word names, or this command with the words as its
     * arguments. A missing argument, one too many or one that cannot be read is told to the sender
     * and nothing runs.
     */
    public CompletableFuture<Void> run(CommandSender sender, List<String> words, Map<String, PlayerRef> onlinePlayers) {
        if (!words.isEmpty()) {
            for (AbstractAsyncCommand sub : subCommands) {
                if (sub.isCalled(words.get(0))) {
                    return sub.run(sender, words.subList(1, words.size()), onlinePlayers);
                }
            }
        }
        List<Argument<?>> arguments = new ArrayList<>(requiredArgs);
        arguments.addAll(optionalArgs);
        if (words.size() < requiredArgs.size()) {
            return refuse(sender, "Missing argument <" + requiredArgs.get(words.size()).getName() + "> for /" + name + ".");
        }
        if (words.size() > arguments.size()) {
            return refuse(sender, "Unexpected argument '" + words.get(arguments.size()) + "' for /" + name + ".");
        }
        Map<Argument<?>, Object> values = new HashMap<>();
        for (int i = 0; i < words.size(); i++) {
            try {
                values.put(arguments.get(i), arguments.get(i).getType().parse(words.get(i), onlinePlayers));
            } catch (IllegalArgumentException e) {
                return refuse(sender, e.getMessage());
            }
        }
        return executeAsync(new CommandContext(sender, values));
    }

    private static CompletableFuture<Void> refuse(CommandSender sender, String text) {
        sender.sendMessage(Message.raw(text));
        return CompletableFuture.completedFuture(null);
    }
}
