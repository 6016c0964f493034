/*
 * Handles a subcommand that creates a cuboid region from the sender's two selected positions in
 * the sender's current world. After the player, permission and reference checks, a task on that
 * world validates the ID and requires a selection. It then rejects an ID already used in that
 * world's RegionManager, adds and saves the region, and clears the selection. Each failed step
 * sends a message and returns before anything is changed.
 */
package com.tellador.commands.subcommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Vector3i;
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
import com.tellador.protection.regions.ProtectedCuboidRegion;
import com.tellador.protection.regions.ProtectedRegion;
import com.tellador.selection.SelectionManager;

import java.util.concurrent.CompletableFuture;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

/**
 * Command to define a new region from selection.
 * Usage: &#47;rg define &lt;id&gt;
 */
public class DefineCommand extends AbstractAsyncCommand {

    /**
     * Plugin handle giving access to the selection manager and the per-world region container.
     */
    private final TellaDorPlugin plugin;
    private final RequiredArg<String> idArg;

    public DefineCommand(TellaDorPlugin plugin) {
        super("define", "Define a new protected region from selection");
        this.plugin = plugin;

        // "create", "def" and "d" all reach this same command.
        addAliases("create", "def", "d");

        this.idArg = withRequiredArg("id", "Region ID", ArgTypes.STRING);
    }

    @NonNullDecl
    @Override
    protected CompletableFuture<Void> executeAsync(@NonNullDecl CommandContext context) {
        Object sender = context.sender();

        if (!(sender instanceof Player player)) {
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

        return CompletableFuture.runAsync(() -> {
            PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
            // Selections are stored per UUID, so without a PlayerRef there is nothing to look up
            // and the task ends quietly.
            if (playerRef == null) return;

            // The ID is checked before any selection or region lookup, so a bad ID is reported
            // even when the player has no selection.
            String regionId = context.get(idArg);
            String worldName = world.getName();

            // Validate region ID
            if (!ProtectedRegion.isValidId(regionId)) {
                player.sendMessage(Message.raw("Invalid region ID. Use only letters, numbers, - and _"));
                return;
            }

            // Get selection
            SelectionManager selectionManager = plugin.getSelectionManager();
            if (!selectionManager.hasSelection(playerRef.getUuid())) {
                player.sendMessage(Message.raw("You must make a selection first!"));
                player.sendMessage(Message.raw("Use an axe: Left-click for pos1, Right-click for pos2"));
                return;
            }

            // Both positions are read only after hasSelection has passed, and the two corners are
            // handed to the cuboid in the order they were selected.
            Vector3i p1 = selectionManager.getPos1(playerRef.getUuid());
            Vector3i p2 = selectionManager.getPos2(playerRef.getUuid());

            // Check if region already exists
            RegionManager manager = plugin.getRegionContainer().get(worldName);
            // The duplicate check covers only the current world's manager.
            if (manager.hasRegion(regionId)) {
                player.sendMessage(Message.raw("A region with that ID already exists."));
                return;
            }

            // Create the cuboid region
            ProtectedCuboidRegion region = new ProtectedCuboidRegion(regionId, worldName, p1, p2);
            manager.addRegion(region);
            // Saved before the selection is cleared, so after a success the player must select
            // again before defining another region.
            manager.saveChanges();

            // Clear selection
            selectionManager.clearSelection(playerRef.getUuid());

            // The reported size comes from the new region's getVolume.
            player.sendMessage(Message.raw("Region '" + regionId + "' created with " + region.getVolume() + " blocks."));

        }, world);
    }
}
