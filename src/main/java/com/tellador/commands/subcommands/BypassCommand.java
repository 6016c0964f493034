/*
 * Handles a subcommand that flips the sender's region bypass state in the plugin's bypass manager,
 * keyed by UUID, and tells the player the new state. Sender type, admin permission and entity
 * reference are checked first, and the toggle itself runs as a task on the sender's world.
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
 * Command to toggle region bypass mode.
 * When enabled, the player can interact with any region regardless of permissions.
 * Usage: &#47;rg bypass
 */
public class BypassCommand extends AbstractAsyncCommand {

    /**
     * Plugin handle used only to reach the bypass manager.
     */
    private final TellaDorPlugin plugin;

    public BypassCommand(TellaDorPlugin plugin) {
        super("bypass", "Toggle region bypass mode");
        this.plugin = plugin;
    }

    @NonNullDecl
    @Override
    protected CompletableFuture<Void> executeAsync(@NonNullDecl CommandContext context) {
        Object sender = context.sender();

        if (!(sender instanceof Player player)) {
            return CompletableFuture.completedFuture(null);
        }

        if (!player.hasPermission("tellador.admin")) {
            // Unlike AddMemberCommand, this denial text is fixed rather than read from the plugin
            // config.
            player.sendMessage(Message.raw("You don't have permission to use this command."));
            return CompletableFuture.completedFuture(null);
        }

        Ref<EntityStore> ref = player.getReference();
        // A missing or invalid reference leaves no store to read the world from, so the command
        // stops silently.
        if (ref == null || !ref.isValid()) {
            return CompletableFuture.completedFuture(null);
        }

        Store<EntityStore> store = ref.getStore();
        // The store is read on the world's own thread: the world is the executor.
        World world = store.getExternalData().getWorld();

        return CompletableFuture.runAsync(() -> {
            PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());

            // With no PlayerRef component, nothing is toggled and no message is sent, yet the
            // future still completes normally.
            if (playerRef != null) {
                // The returned flag is the state after the call; true selects the ENABLED message
                // and false the DISABLED one.
                boolean nowBypassing = plugin.getBypassManager().toggleBypass(playerRef.getUuid());
                if (nowBypassing) {
                    player.sendMessage(Message.raw("Region bypass ENABLED - you can now modify any region."));
                } else {
                    player.sendMessage(Message.raw("Region bypass DISABLED - normal protection active."));
                }
            }
        }, world);
    }
}
