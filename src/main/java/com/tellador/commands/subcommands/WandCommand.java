/*
 * Toggles per-player selection wand mode, whose state lives in the selection manager keyed by
 * UUID. The toggle's result chooses the branch. Enabling registers the player with the selection
 * visualizer, and disabling removes them. Through this command, visualizer tracking therefore
 * follows the wand state. The same player, permission and entity-ref gates as the other admin
 * subcommands apply, and the body runs on the player's world executor.
 */
package com.tellador.commands.subcommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractAsyncCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.tellador.TellaDorPlugin;

import java.util.concurrent.CompletableFuture;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

/**
 * /rg wand - Toggle selection wand mode
 */
public class WandCommand extends AbstractAsyncCommand {

    private final TellaDorPlugin plugin;

    public WandCommand(TellaDorPlugin plugin) {
        super("wand", "Toggle selection wand mode");
        this.plugin = plugin;
        // The aliases w and sel both reach this same toggle.
        this.addAliases("w", "sel");
    }

    @NonNullDecl
    @Override
    protected CompletableFuture<Void> executeAsync(CommandContext context) {
        if (!(context.sender() instanceof Player player)) {
            return CompletableFuture.completedFuture(null);
        }

        if (!player.hasPermission("tellador.admin")) {
            player.sendMessage(Message.raw("You don't have permission to use this command."));
            return CompletableFuture.completedFuture(null);
        }

        Ref<EntityStore> ref = player.getReference();
        if (ref == null || !ref.isValid()) {
            return CompletableFuture.completedFuture(null);
        }
        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();

        // Running on the world executor keeps the component read and the toggle on that world's
        // thread.
        return CompletableFuture.runAsync(() -> {
            PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
            if (playerRef == null) return;

            // The return value is treated as the state after toggling: true takes the enabling
            // branch, and false takes the disabling one.
            boolean enabled = plugin.getSelectionManager().toggleWandMode(playerRef.getUuid());

            if (enabled) {
                // Start tracking player for particle visualization
                plugin.getSelectionVisualizer().trackPlayer(playerRef.getUuid(), playerRef);

                // These lines describe the controls to the player; the click handling itself is
                // not done by this command.
                player.sendMessage(Message.raw("Selection wand mode ENABLED"));
                player.sendMessage(Message.raw("Left-click: Set position 1"));
                player.sendMessage(Message.raw("Right-click: Set position 2"));
                player.sendMessage(Message.raw("Use /rg wand again to disable"));
            } else {
                // Stop tracking player
                plugin.getSelectionVisualizer().untrackPlayer(playerRef.getUuid());

                player.sendMessage(Message.raw("Selection wand mode DISABLED"));
            }
        }, world);
    }
}
