/*
 * Clears the two stored selection corners of a player who holds tellador.admin. The sender,
 * permission and entity-reference checks run on the calling thread. Each failed check ends with an
 * already-completed future, and only a missing permission sends a reply. The UUID lookup, the
 * clearing through SelectionManager and the confirmation text then run with the player's world as
 * executor.
 */
package com.tellador.commands.subcommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractAsyncCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.tellador.TellaDorPlugin;
import com.tellador.util.MessageFormatter;

import java.util.concurrent.CompletableFuture;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

/**
 * /rg clearpos - Clear the player's selection
 */
public class ClearPosCommand extends AbstractAsyncCommand {

    private final TellaDorPlugin plugin;

    public ClearPosCommand(TellaDorPlugin plugin) {
        super("clearpos", "Clear your selection");
        this.plugin = plugin;
    }

    @NonNullDecl
    @Override
    protected CompletableFuture<Void> executeAsync(CommandContext context) {
        // A console or other non-player sender gets no reply, because selections are stored per
        // player UUID.
        if (!(context.sender() instanceof Player player)) {
            return CompletableFuture.completedFuture(null);
        }

        if (!player.hasPermission("tellador.admin")) {
            player.sendMessage(MessageFormatter.parse(plugin.getConfig().getNoPermission()));
            return CompletableFuture.completedFuture(null);
        }

        Ref<EntityStore> ref = player.getReference();
        // With a missing or invalidated reference there is no entity to read the UUID from, so
        // nothing is cleared and nothing is said.
        if (ref == null || !ref.isValid()) {
            return CompletableFuture.completedFuture(null);
        }
        Store<EntityStore> store = ref.getStore();
        // The world is taken here so that the lambda below can be handed to it as the executor for
        // the store reads.
        World world = store.getExternalData().getWorld();

        return CompletableFuture.runAsync(() -> {
            PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
            // An entity without a PlayerRef component keeps its selection and gets no
            // confirmation.
            if (playerRef == null) return;

            // Wand mode stays as it is; only the two positions are dropped.
            plugin.getSelectionManager().clearSelection(playerRef.getUuid());
            player.sendMessage(MessageFormatter.parse(plugin.getConfig().getSelectionCleared()));
        }, world);
    }
}
