/*
 * Copies a named region's bounding corners into the caller's selection, so the selection matches
 * that region exactly. Only player senders holding tellador.admin with a valid entity ref get past
 * the gates; each gate that fails returns an already completed future. The lookup and the
 * selection update then run on the player's world executor. The region is searched only in the
 * manager for the world the player is in now.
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
 * /rg select <id> - Select a region's bounds
 */
public class SelectCommand extends AbstractAsyncCommand {

    private final TellaDorPlugin plugin;
    private final RequiredArg<String> idArg;

    public SelectCommand(TellaDorPlugin plugin) {
        super("select", "Select a region's bounds");
        this.plugin = plugin;
        this.addAliases("s");
        // The required string argument is registered here and read later inside the task through
        // context.get.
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
        if (ref == null || !ref.isValid()) {
            return CompletableFuture.completedFuture(null);
        }
        // The store and world are resolved on the calling thread, before the task is built,
        // because the world is also needed as the executor passed to runAsync.
        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();

        // Passing the world as the executor runs this body on that world's thread, where the
        // PlayerRef component is read from the store.
        return CompletableFuture.runAsync(() -> {
            PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
            // If the entity has no PlayerRef component, the task ends without any message to the
            // player.
            if (playerRef == null) return;

            String regionId = context.get(idArg);
            String worldName = world.getName();
            RegionManager manager = plugin.getRegionContainer().get(worldName);
            ProtectedRegion region = manager.getRegion(regionId);

            if (region == null) {
                player.sendMessage(Message.raw("Region '" + regionId + "' not found."));
                return;
            }

            // Set the selection to the region's bounds
            var minPoint = region.getMinimumPoint();
            var maxPoint = region.getMaximumPoint();

            // The minimum corner becomes pos1 and the maximum becomes pos2, both keyed by the
            // player's UUID. A region spanning (0, 60, 0) to (9, 70, 9) therefore sets pos1 to (0,
            // 60, 0) and pos2 to (9, 70, 9), replacing any earlier selection.
            plugin.getSelectionManager().setPos1(playerRef.getUuid(), minPoint);
            plugin.getSelectionManager().setPos2(playerRef.getUuid(), maxPoint);

            // The size shown comes from the region's own getVolume, not from the two points just
            // stored.
            player.sendMessage(Message.raw("Selected region '" + regionId + "' (" + region.getVolume() + " blocks)"));
            player.sendMessage(Message.raw("Pos1: (" + minPoint.x + ", " + minPoint.y + ", " + minPoint.z + ")"));
            player.sendMessage(Message.raw("Pos2: (" + maxPoint.x + ", " + maxPoint.y + ", " + maxPoint.z + ")"));
        }, world);
    }
}
