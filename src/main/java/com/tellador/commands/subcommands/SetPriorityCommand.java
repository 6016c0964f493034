/*
 * Sets a region's priority by name within the world the sending player is in. It uses the same
 * gates as the other admin subcommands: player sender, tellador.admin permission, and a valid
 * entity ref. The lookup, mutation and save then run on that world's executor. The command stores
 * whatever integer is given; any ordering meaning comes from code that reads the priority.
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
 * /rg setpriority <id> <priority> - Set region priority
 */
public class SetPriorityCommand extends AbstractAsyncCommand {

    private final TellaDorPlugin plugin;
    private final RequiredArg<String> idArg;
    private final RequiredArg<Integer> priorityArg;

    public SetPriorityCommand(TellaDorPlugin plugin) {
        super("setpriority", "Set a region's priority");
        this.plugin = plugin;
        // Both aliases resolve to this same command alongside setpriority.
        this.addAliases("priority", "pri");
        this.idArg = withRequiredArg("id", "Region ID", ArgTypes.STRING);
        // The command system parses this as an integer before the task runs. Negative and zero
        // values pass through unchanged, since nothing here bounds the range.
        this.priorityArg = withRequiredArg("priority", "Priority (higher = more important)", ArgTypes.INTEGER);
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

        // The world serves as the executor, so the region change happens on that world's thread
        // rather than on the caller's.
        return CompletableFuture.runAsync(() -> {
            PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
            if (playerRef == null) return;

            String regionId = context.get(idArg);
            // The Integer from the context is unboxed to int at this point.
            int priority = context.get(priorityArg);
            String worldName = world.getName();
            RegionManager manager = plugin.getRegionContainer().get(worldName);
            ProtectedRegion region = manager.getRegion(regionId);

            if (region == null) {
                player.sendMessage(Message.raw("Region '" + regionId + "' not found."));
                return;
            }

            // The priority must be set before saveChanges, because calling the save first would
            // persist the old value. A later reload would then undo this change.
            region.setPriority(priority);
            manager.saveChanges();

            player.sendMessage(Message.raw("Priority of '" + regionId + "' set to " + priority + "."));
        }, world);
    }
}
