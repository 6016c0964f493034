/*
 * Implements the redefine subcommand (aliases update, rd), which replaces an existing region with
 * a cuboid spanning the player's current selection. After the sender, permission and
 * entity-reference checks, the body runs with the world as executor. It needs a stored selection
 * under the player's UUID and a region with the given id. It then builds the new cuboid, carries
 * the old region's properties onto it, swaps it into the manager, saves, and clears the selection.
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
 * Redefine a region's bounds from the current selection.
 */
public class RedefineCommand extends AbstractAsyncCommand {

    private final TellaDorPlugin plugin;
    private final RequiredArg<String> idArg;

    public RedefineCommand(TellaDorPlugin plugin) {
        super("redefine", "Redefine a region's bounds from selection");
        this.plugin = plugin;
        addAliases("update", "rd");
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
            // The PlayerRef component supplies the UUID under which SelectionManager keys
            // selections; without it there is nothing to look up, so the body ends without a
            // message.
            PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
            if (playerRef == null) return;

            String regionId = context.get(idArg);
            String worldName = world.getName();

            SelectionManager selectionManager = plugin.getSelectionManager();
            // The selection check comes before the region lookup, so a player with neither a
            // selection nor a matching region is told only about the selection.
            if (!selectionManager.hasSelection(playerRef.getUuid())) {
                player.sendMessage(Message.raw("You must make a selection first!"));
                return;
            }

            RegionManager manager = plugin.getRegionContainer().get(worldName);
            ProtectedRegion existing = manager.getRegion(regionId);

            if (existing == null) {
                player.sendMessage(Message.raw("Region '" + regionId + "' not found."));
                return;
            }

            // Both corners are read only after hasSelection has passed. The new cuboid keeps the
            // old id and the current world name.
            Vector3i p1 = selectionManager.getPos1(playerRef.getUuid());
            Vector3i p2 = selectionManager.getPos2(playerRef.getUuid());
            ProtectedCuboidRegion newRegion = new ProtectedCuboidRegion(regionId, worldName, p1, p2);

            // Copy properties from existing
            newRegion.copyFrom(existing);

            // Replace in manager
            manager.removeRegion(regionId);
            // Removing before adding leaves a single entry under the id. A new object takes the
            // old one's place, so the old region's bounds are never changed in place.
            manager.addRegion(newRegion);
            // The changes are persisted before the selection is cleared, so the selection is still
            // there if saving throws.
            manager.saveChanges();

            // After clearing, another redefine needs a fresh selection.
            selectionManager.clearSelection(playerRef.getUuid());

            player.sendMessage(Message.raw("Region '" + regionId + "' redefined with " + newRegion.getVolume() + " blocks."));
        }, world);
    }
}
