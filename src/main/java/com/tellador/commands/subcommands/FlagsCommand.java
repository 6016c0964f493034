/*
 * Handles a subcommand that lists the flags set on a named region in the sender's current world,
 * followed by a short list of flag names from the plugin's registry and a usage hint. It only
 * reads; nothing is changed or saved. The listing runs as a task on the sender's world after the
 * player, permission and reference checks.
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
import com.tellador.protection.flags.Flag;
import com.tellador.protection.managers.RegionManager;
import com.tellador.protection.regions.ProtectedRegion;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

/**
 * Command to show flags set on a region.
 * Usage: &#47;rg flags &lt;id&gt;
 */
public class FlagsCommand extends AbstractAsyncCommand {

    /**
     * Plugin handle for the region container and the flag registry.
     */
    private final TellaDorPlugin plugin;
    private final RequiredArg<String> idArg;

    public FlagsCommand(TellaDorPlugin plugin) {
        super("flags", "Show flags set on a region");
        this.plugin = plugin;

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
            // Without a PlayerRef the task ends silently and no header is sent.
            if (playerRef == null) return;

            String regionId = context.get(idArg);
            String worldName = world.getName();

            // Get region
            RegionManager manager = plugin.getRegionContainer().get(worldName);
            ProtectedRegion region = manager.getRegion(regionId);

            if (region == null) {
                player.sendMessage(Message.raw("Region '" + regionId + "' not found."));
                return;
            }

            // Entries print in the map's iteration order, and each value is turned back into text
            // through its own flag.
            Map<Flag<?>, Object> flags = region.getFlags();

            player.sendMessage(Message.raw("=== Flags for '" + regionId + "' ==="));

            if (flags.isEmpty()) {
                player.sendMessage(Message.raw("No flags set."));
            } else {
                for (Map.Entry<Flag<?>, Object> entry : flags.entrySet()) {
                    Flag<?> flag = entry.getKey();
                    Object value = entry.getValue();
                    // Goes through stringifyValue because the entry key is a Flag<?>, and its
                    // stringify needs the matching type.
                    player.sendMessage(Message.raw("  " + flag.getName() + " = " + stringifyValue(flag, value)));
                }
            }

            // Show available flags
            player.sendMessage(Message.raw(""));
            // At most the first 10 registry names are shown, in getAll's order, and the text
            // always ends with "..."; for example, with 3 flags registered the line still ends in
            // "...".
            player.sendMessage(Message.raw("Available flags: " +
                    String.join(", ", plugin.getFlagRegistry().getAll().stream()
                            .map(Flag::getName)
                            .limit(10)
                            .toList()) + "..."));
            // The hint names the same region, so the player can copy the command for it.
            player.sendMessage(Message.raw("Use /rg flag " + regionId + " <flag> <value> to set a flag."));

        }, world);
    }

    /**
     * The unchecked cast relies on the value having been stored under this same flag key in the
     * region's flag map.
     */
    @SuppressWarnings("unchecked")
    private <T> String stringifyValue(Flag<T> flag, Object value) {
        return flag.stringify((T) value);
    }
}
