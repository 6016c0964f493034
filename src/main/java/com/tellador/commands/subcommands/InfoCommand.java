/*
 * Implements the info subcommand (alias i), which prints a region's details to a player holding
 * tellador.admin. executeAsync checks the sender, the permission and the entity reference on the
 * calling thread, then captures the player's store and world. It schedules the lookup with the
 * world as executor. The region is chosen either by the optional id argument or by the player's
 * block position. displayRegionInfo then sends the header, bounds, volume, members and flags, and
 * uses resolvePlayerName to turn member UUIDs into readable names.
 */
package com.tellador.commands.subcommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractAsyncCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.tellador.TellaDorPlugin;
import com.tellador.protection.managers.RegionManager;
import com.tellador.protection.regions.ProtectedRegion;
import com.tellador.util.MessageFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

/**
 * Display information about a region.
 */
public class InfoCommand extends AbstractAsyncCommand {

    private final TellaDorPlugin plugin;
    /**
     * Optional, so context.get returns null when the player omits it; an empty string is treated
     * the same way further down.
     */
    private final OptionalArg<String> idArg;

    public InfoCommand(TellaDorPlugin plugin) {
        super("info", "Show information about a region (or region at your location)");
        this.plugin = plugin;
        addAliases("i");
        this.idArg = withOptionalArg("id", "Region ID (optional - uses your location if omitted)",
                ArgTypes.STRING);
    }

    @NonNullDecl
    @Override
    protected CompletableFuture<Void> executeAsync(CommandContext context) {
        // Senders that are not players, such as a console, get a completed future and no reply,
        // because the command needs a position and a world.
        if (!(context.sender() instanceof Player player)) {
            return CompletableFuture.completedFuture(null);
        }

        if (!player.hasPermission("tellador.admin")) {
            player.sendMessage(Message.raw("You don't have permission to use this command."));
            return CompletableFuture.completedFuture(null);
        }

        Ref<EntityStore> ref = player.getReference();
        // Without a live entity reference there is no store to read the world from, so the command
        // ends silently.
        if (ref == null || !ref.isValid()) return CompletableFuture.completedFuture(null);

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();

        // The world is the executor, so the body runs through that world's task execution after
        // this method has already returned the future.
        return CompletableFuture.runAsync(() -> {
            String worldName = world.getName();
            RegionManager manager = plugin.getRegionContainer().get(worldName);

            String regionId = context.get(idArg);
            ProtectedRegion region = null;

            // An explicit id takes precedence over location. A miss reports the id back and stops
            // rather than falling back to the player's position.
            if (regionId != null && !regionId.isEmpty()) {
                region = manager.getRegion(regionId);
                if (region == null) {
                    player.sendMessage(Message.raw("Region '" + regionId + "' not found."));
                    return;
                }
            } else {
                Vector3d pos = player.getTransformComponent().getPosition();
                // Math.floor maps the position to the block that contains it: for x = -3.7 it
                // gives -4, whereas a plain int cast truncates toward zero to -3 and would name
                // the neighbouring block.
                int x = (int) Math.floor(pos.x);
                int y = (int) Math.floor(pos.y);
                int z = (int) Math.floor(pos.z);

                Set<ProtectedRegion> regions = manager.getApplicableRegions(x, y, z);

                if (regions.isEmpty()) {
                    player.sendMessage(Message.raw("You are not standing in any region."));
                    return;
                }

                // With several matches, the first element the returned set iterates over is shown;
                // the notice before it tells the player how many regions overlapped.
                region = regions.iterator().next();
                if (regions.size() > 1) {
                    player.sendMessage(Message.raw("Standing in " + regions.size() + " regions. Showing highest priority:"));
                }
            }

            displayRegionInfo(player, store, region);
        }, world);
    }

    private void displayRegionInfo(Player player, Store<EntityStore> store, ProtectedRegion region) {
        // Each line is a separate message; the &-prefixed codes are colour markers interpreted by
        // MessageFormatter.parse.
        player.sendMessage(MessageFormatter.parse("&gold=== Region: &white" + region.getId() + " &gold==="));
        player.sendMessage(MessageFormatter.parse("&gray" + "World: &white" + region.getWorldName()));
        player.sendMessage(MessageFormatter.parse("&gray" + "Type: &white" + region.getType().getName()));
        player.sendMessage(MessageFormatter.parse("&gray" + "Priority: &white" + region.getPriority()));

        Vector3i min = region.getMinimumPoint();
        Vector3i max = region.getMaximumPoint();
        player.sendMessage(MessageFormatter.parse("&gray" + "Bounds: &white(" + min.x + "," + min.y + "," + min.z + ") &gray" + "to &white(" + max.x + "," + max.y + "," + max.z + ")"));
        player.sendMessage(MessageFormatter.parse("&gray" + "Volume: &white" + region.getVolume() + " &gray" + "blocks"));

        // Names are resolved one UUID at a time, and the count shown is the size of the UUID set,
        // so it matches the number of names joined.
        Set<UUID> members = region.getMembers().getPlayers();
        if (!members.isEmpty()) {
            List<String> memberNames = new ArrayList<>();
            for (UUID memberUuid : members) {
                String name = resolvePlayerName(store, memberUuid);
                memberNames.add(name);
            }
            player.sendMessage(MessageFormatter.parse("&gray" + "Members (" + members.size() + "): &yellow" + String.join(", ", memberNames)));
        } else {
            player.sendMessage(MessageFormatter.parse("&gray" + "Members: &dark_gray(none)"));
        }

        // Flags are listed only when at least one is set; unlike members, no line at all is sent
        // when there are none.
        if (!region.getFlags().isEmpty()) {
            player.sendMessage(MessageFormatter.parse("&gray" + "Flags: &white" + region.getFlags().size() + " set"));
            region.getFlags().forEach((flag, value) -> {
                player.sendMessage(MessageFormatter.parse("  &aqua" + flag.getName() + " &gray" + "= &white" + value));
            });
        }
    }

    /**
     * Returns the name cached in the region container, or else a short form made of the UUID's
     * first 8 characters plus "...", e.g. 123e4567-e89b-... becomes 123e4567....
     */
    private String resolvePlayerName(Store<EntityStore> store, UUID uuid) {
        // First check our names cache
        String storedName = plugin.getRegionContainer().getPlayerName(uuid);
        if (storedName != null) return storedName;

        // Fallback: truncated UUID
        return uuid.toString().substring(0, 8) + "...";
    }
}
