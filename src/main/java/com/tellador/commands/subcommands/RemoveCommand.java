/*
 * Implements the remove subcommand (aliases delete, del, rm), which deletes a region by id from
 * the player's current world. After the sender, permission and entity-reference checks, the body
 * runs with the world as executor. It looks the region up and refuses if any other region names it
 * as parent; otherwise it removes the region and saves.
 */
package com.tellador.commands.subcommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractAsyncCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.tellador.TellaDorPlugin;
import com.tellador.protection.managers.RegionManager;
import com.tellador.protection.regions.ProtectedRegion;

import java.util.concurrent.CompletableFuture;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

/**
 * Remove a region.
 */
public class RemoveCommand extends AbstractAsyncCommand {

    private final TellaDorPlugin plugin;
    private final RequiredArg<String> idArg;

    public RemoveCommand(TellaDorPlugin plugin) {
        super("remove", "Remove a protected region");
        this.plugin = plugin;
        addAliases("delete", "del", "rm");
        this.idArg = withRequiredArg("id", "Region ID", ArgTypes.STRING);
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
        if (ref == null || !ref.isValid()) return CompletableFuture.completedFuture(null);

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();

        return CompletableFuture.runAsync(() -> {
            // The PlayerRef is only checked for presence; if it is missing, the body returns with
            // no message and nothing is removed.
            PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
            if (playerRef == null) return;

            String regionId = context.get(idArg);
            String worldName = world.getName();

            RegionManager manager = plugin.getRegionContainer().get(worldName);
            ProtectedRegion region = manager.getRegion(regionId);

            if (region == null) {
                player.sendMessage(Message.raw("Region '" + regionId + "' not found."));
                return;
            }

            // Check for child regions
            for (ProtectedRegion other : manager.getRegions()) {
                // This compares by reference, so a child counts only if it holds the very object
                // the manager returned for this id.
                if (other.getParent() == region) {
                    player.sendMessage(Message.raw("Cannot remove: region '" + other.getId() + "' has this as its parent."));
                    return;
                }
            }

            // Removal happens only when no child was found, and save is called right after so the
            // removal is written out.
            manager.removeRegion(regionId);
            manager.save();

            player.sendMessage(Message.raw("Region '" + regionId + "' has been removed."));
        }, world);
    }
}
