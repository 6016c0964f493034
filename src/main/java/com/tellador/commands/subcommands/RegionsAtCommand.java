/*
 * Implements the regions subcommand (alias here), which sends an admin a capped list of the
 * regions defined in their current world, showing priority and parent id. It ends with a pointer
 * to the info subcommand. The sender, permission and entity-reference checks run first. The
 * listing runs with the world as executor and reads getRegions from that world's manager without
 * filtering by the player's position.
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
import com.tellador.protection.regions.ProtectedRegion;

import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

/**
 * List the regions in the player's current world (up to 10).
 * Shows basic region list; use /rg info for details.
 */
public class RegionsAtCommand extends AbstractAsyncCommand {

    private final TellaDorPlugin plugin;

    public RegionsAtCommand(TellaDorPlugin plugin) {
        super("regions", "List regions at your current location");
        this.plugin = plugin;
        addAliases("here");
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
            String worldName = world.getName();
            // Regions are shown in the collection's own iteration order; nothing here sorts them.
            Collection<ProtectedRegion> allRegions = plugin.getRegionContainer().get(worldName).getRegions();

            player.sendMessage(Message.raw("=== Regions in " + worldName + " ==="));

            // The header and the closing hint are sent in both branches; only the middle part
            // differs.
            if (!allRegions.isEmpty()) {
                int count = 0;
                for (ProtectedRegion region : allRegions) {
                    // Output is capped at 10 lines because the check runs before an 11th region
                    // would print. With 14 regions, ten are listed followed by "... and 4 more";
                    // with exactly 10, the loop ends without the note.
                    if (count >= 10) {
                        player.sendMessage(Message.raw("  ... and " + (allRegions.size() - 10) + " more"));
                        break;
                    }
                    // A parent id is appended only when getParent is non-null, e.g. " (parent:
                    // spawn)"; regions without a parent get no suffix.
                    String parentInfo = region.getParent() != null ? " (parent: " + region.getParent().getId() + ")" : "";
                    player.sendMessage(Message.raw("  " + region.getId() + " [priority: " + region.getPriority() + "]" + parentInfo));
                    count++;
                }
            } else {
                player.sendMessage(Message.raw("No regions defined."));
            }

            player.sendMessage(Message.raw("Use /rg info <id> for details on a specific region."));
        }, world);
    }
}
