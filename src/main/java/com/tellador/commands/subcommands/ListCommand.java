/*
 * Implements the list subcommand (alias ls), which sends an admin every region of the world they
 * stand in, sorted by id. The checks for a player sender, the tellador.admin permission and a live
 * entity reference happen before any work. The listing itself runs with the player's world as
 * executor and reads that world's RegionManager.
 */
package com.tellador.commands.subcommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractAsyncCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.tellador.TellaDorPlugin;
import com.tellador.protection.managers.RegionManager;
import com.tellador.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

/**
 * List all regions in the current world.
 * Runs on the World thread.
 */
public class ListCommand extends AbstractAsyncCommand {

    private static final int REGIONS_PER_PAGE = 10;
    private final TellaDorPlugin plugin;

    public ListCommand(TellaDorPlugin plugin) {
        super("list", "List all regions");
        this.plugin = plugin;
        addAliases("ls");
    }

    @NonNullDecl
    @Override
    protected CompletableFuture<Void> executeAsync(CommandContext context) {
        if (!(context.sender() instanceof Player player)) return CompletableFuture.completedFuture(null);
        if (!player.hasPermission("tellador.admin")) {
            player.sendMessage(Message.raw("You don't have permission to use this command."));
            return CompletableFuture.completedFuture(null);
        }

        Ref<EntityStore> ref = player.getReference();
        if (ref == null || !ref.isValid()) return CompletableFuture.completedFuture(null);

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();

        return CompletableFuture.runAsync(() -> {
            String worldName = world.getName();
            RegionManager manager = plugin.getRegionContainer().get(worldName);

            // Copying into an ArrayList sorts a separate list, so the manager's own collection is
            // left untouched. Comparator.comparing on getId orders ids lexicographically, so "b10"
            // comes before "b2".
            List<ProtectedRegion> regions = new ArrayList<>(manager.getRegions());
            regions.sort(Comparator.comparing(ProtectedRegion::getId));

            // The empty check comes before the header, so an empty world gets a single message
            // with no header or total.
            if (regions.isEmpty()) {
                player.sendMessage(Message.raw("No regions defined in this world."));
                return;
            }

            player.sendMessage(Message.raw("=== Regions ==="));
            for (ProtectedRegion region : regions) {
                // Every region gets its own line showing its type name and priority; the total
                // line afterwards repeats the list size.
                String info = region.getId() + " (" + region.getType().getName() + ", priority=" + region.getPriority() + ")";
                player.sendMessage(Message.raw("- " + info));
            }

            player.sendMessage(Message.raw("Total: " + regions.size() + " regions"));
        }, world);
    }
}
