/*
 * Implements the load subcommand (alias reload), which tells the region container to load every
 * region again from storage and then reports the new total. Only player senders are checked for
 * tellador.admin; other senders pass straight through and receive no reply.
 */
package com.tellador.commands.subcommands;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractAsyncCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.tellador.TellaDorPlugin;

import java.util.concurrent.CompletableFuture;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

/**
 * Reload regions from storage.
 */
public class LoadCommand extends AbstractAsyncCommand {

    private final TellaDorPlugin plugin;

    public LoadCommand(TellaDorPlugin plugin) {
        super("load", "Reload all regions from storage");
        this.plugin = plugin;
        addAliases("reload");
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

        // No executor is given, so the reload runs on the common ForkJoinPool rather than on a
        // world. The count is read only after loadAll returns.
        return CompletableFuture.runAsync(() -> {
            plugin.getRegionContainer().loadAll();
            int count = plugin.getRegionContainer().getTotalRegionCount();

            CommandSender sender = context.sender();
            if (sender instanceof Player player) {
                player.sendMessage(Message.raw("Reloaded " + count + " regions."));
            }
        });
    }
}
