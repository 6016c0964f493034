/*
 * Runs the region container's saveAll for the save subcommand. A player sender must hold
 * tellador.admin or gets a refusal and a completed future. Any other sender skips that check, and
 * the save still runs, with no reply.
 */
package com.tellador.commands.subcommands;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractAsyncCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.tellador.TellaDorPlugin;

import java.util.concurrent.CompletableFuture;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

/**
 * /rg save - Force save all regions
 */
public class SaveCommand extends AbstractAsyncCommand {

    private final TellaDorPlugin plugin;

    public SaveCommand(TellaDorPlugin plugin) {
        super("save", "Force save all regions");
        this.plugin = plugin;
    }

    @NonNullDecl
    @Override
    protected CompletableFuture<Void> executeAsync(CommandContext context) {
        if (context.sender() instanceof Player player) {
            if (!player.hasPermission("tellador.admin")) {
                player.sendMessage(Message.raw("You don't have permission to use this command."));
                return CompletableFuture.completedFuture(null);
            }
        }

        // With no executor given, runAsync uses the common fork-join pool rather than a world
        // thread. The confirmation is sent only after saveAll returns, and an exception from
        // saveAll completes the future exceptionally without sending it.
        return CompletableFuture.runAsync(() -> {
            plugin.getRegionContainer().saveAll();

            if (context.sender() instanceof Player player) {
                player.sendMessage(Message.raw("All regions saved."));
            }
        });
    }
}
