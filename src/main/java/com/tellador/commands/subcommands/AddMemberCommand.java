/*
 * Handles a subcommand that adds a player's UUID to the member set of a named region in the
 * sender's current world. Checks run in order on the calling thread: the sender must be a player,
 * must hold the admin permission, and must have a valid entity reference whose store yields the
 * world. The remaining work runs as a task on that world: it looks up the region through the
 * world's RegionManager, skips existing members, adds the new member, saves, caches a display name
 * for the UUID and reports back. Non-player senders and invalid references get an already
 * completed future and no message.
 */
package com.tellador.commands.subcommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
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
import com.tellador.util.MessageFormatter;

import java.util.concurrent.CompletableFuture;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

/**
 * Command to add a member to a region.
 * Usage: &#47;rg addmember &lt;id&gt; &lt;player&gt;
 */
public class AddMemberCommand extends AbstractAsyncCommand {

    /**
     * Plugin handle used for the configured messages and for the per-world region container.
     */
    private final TellaDorPlugin plugin;
    private final RequiredArg<String> idArg;
    private final RequiredArg<PlayerRef> playerArg;

    public AddMemberCommand(TellaDorPlugin plugin) {
        super("addmember", "Add a member to a region");
        this.plugin = plugin;

        addAliases("am");

        // The argument handles are kept so the async task can read the parsed values back out of
        // the context with context.get.
        this.idArg = withRequiredArg("id", "Region ID", ArgTypes.STRING);
        this.playerArg = withRequiredArg("player", "Player name", ArgTypes.PLAYER_REF);
    }

    /**
     * Adds a player by UUID to a region's members in the sender's current world; requires
     * tellador.admin.
     */
    @NonNullDecl
    @Override
    protected CompletableFuture<Void> executeAsync(@NonNullDecl CommandContext context) {
        Object sender = context.sender();

        // Only players can run this, since the target world comes from the sender's own entity;
        // other senders get no reply.
        if (!(sender instanceof Player player)) {
            return CompletableFuture.completedFuture(null);
        }

        if (!player.hasPermission("tellador.admin")) {
            player.sendMessage(MessageFormatter.parse(plugin.getConfig().getNoPermission()));
            return CompletableFuture.completedFuture(null);
        }

        Ref<EntityStore> ref = player.getReference();
        if (ref == null || !ref.isValid()) {
            return CompletableFuture.completedFuture(null);
        }

        Store<EntityStore> store = ref.getStore();
        // Taken from the sender's store, so the region is always looked up in the world the sender
        // is in, not the target's world.
        World world = store.getExternalData().getWorld();

        // The world is passed as the executor, so the body runs on the same world whose store is
        // read below.
        return CompletableFuture.runAsync(() -> {
            String regionId = context.get(idArg);
            PlayerRef targetPlayerRef = context.get(playerArg);
            String worldName = world.getName();

            if (targetPlayerRef == null) {
                player.sendMessage(MessageFormatter.parse("&redPlayer not found."));
                return;
            }

            RegionManager manager = plugin.getRegionContainer().get(worldName);
            ProtectedRegion region = manager.getRegion(regionId);

            if (region == null) {
                player.sendMessage(MessageFormatter.parse(
                        "&redRegion '&white" + regionId + "&red' not found."));
                return;
            }

            // Get target player's display name for feedback; a target in another world has its
            // components in that world's store, which is not read from here.
            Player targetPlayer = targetPlayerRef.getReference().getStore() == store
                    ? store.getComponent(targetPlayerRef.getReference(), Player.getComponentType()) : null;
            // Falls back to a shortened UUID when the target's Player component is not read; for
            // example, a UUID starting 123e4567-e89b-... shows as "123e4567...".
            String targetName = targetPlayer != null ? targetPlayer.getDisplayName() : targetPlayerRef.getUuid().toString().substring(0, 8) + "...";

            // Check if already a member
            if (region.getMembers().containsPlayer(targetPlayerRef.getUuid())) {
                player.sendMessage(MessageFormatter.parse(
                        "&yellow" + targetName + " &yellowis already a member of '&white" + regionId + "&yellow'."));
                return;
            }

            // Add member
            region.getMembers().addPlayer(targetPlayerRef.getUuid());
            // Saved only after the add; the already-a-member path above returns before any save.
            manager.saveChanges();

            // Cache the player name
            plugin.getRegionContainer().setPlayerName(targetPlayerRef.getUuid(), targetName);

            player.sendMessage(MessageFormatter.parse(
                    "&greenAdded &white" + targetName + " &greenas member to '&yellow" + regionId + "&green'."));

        }, world);
    }
}
