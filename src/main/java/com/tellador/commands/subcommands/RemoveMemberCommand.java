/*
 * Implements the removemember subcommand (aliases remmember, delmember), which takes a player off
 * a region's member list. Its permission-denial text comes from the plugin config, and its replies
 * are colour-formatted through MessageFormatter. The body runs with the world as executor. It
 * resolves the region by id and the target from the player argument, and derives a display name.
 * It refuses if the target is not a member; otherwise it removes the UUID and saves.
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
 * Remove a player from a region's members.
 */
public class RemoveMemberCommand extends AbstractAsyncCommand {

    private final TellaDorPlugin plugin;
    private final RequiredArg<String> idArg;
    /**
     * Parsed with ArgTypes.PLAYER_REF, so the target arrives as a player reference rather than a
     * raw name string.
     */
    private final RequiredArg<PlayerRef> playerArg;

    public RemoveMemberCommand(TellaDorPlugin plugin) {
        super("removemember", "Remove a member from a region");
        this.plugin = plugin;
        addAliases("remmember", "delmember");
        this.idArg = withRequiredArg("id", "Region ID", ArgTypes.STRING);
        this.playerArg = withRequiredArg("player", "Player name", ArgTypes.PLAYER_REF);
    }

    @NonNullDecl
    @Override
    protected CompletableFuture<Void> executeAsync(CommandContext context) {
        if (!(context.sender() instanceof Player player)) {
            return CompletableFuture.completedFuture(null);
        }

        if (!player.hasPermission("tellador.admin")) {
            // The denial text is read from the plugin config and passed through MessageFormatter,
            // so it can carry colour codes.
            player.sendMessage(MessageFormatter.parse(plugin.getConfig().getNoPermission()));
            return CompletableFuture.completedFuture(null);
        }

        Ref<EntityStore> ref = player.getReference();
        if (ref == null || !ref.isValid()) return CompletableFuture.completedFuture(null);

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();

        return CompletableFuture.runAsync(() -> {
            String regionId = context.get(idArg);
            PlayerRef targetPlayerRef = context.get(playerArg);
            String worldName = world.getName();

            RegionManager manager = plugin.getRegionContainer().get(worldName);
            ProtectedRegion region = manager.getRegion(regionId);

            // The region is checked before the target player, so a bad id is reported even when
            // the player argument is also unresolved.
            if (region == null) {
                player.sendMessage(MessageFormatter.parse("&redRegion '&white" + regionId + "&red' not found."));
                return;
            }

            if (targetPlayerRef == null) {
                player.sendMessage(MessageFormatter.parse("&redPlayer not found."));
                return;
            }

            // The target's Player component is read from the sender's store when the target is in
            // it. Otherwise, or if it is absent, the name falls back to the first 8 UUID characters
            // plus "...".
            Player targetPlayer = targetPlayerRef.getReference().getStore() == store
                    ? store.getComponent(targetPlayerRef.getReference(), Player.getComponentType()) : null;
            String targetName = targetPlayer != null ? targetPlayer.getDisplayName() : targetPlayerRef.getUuid().toString().substring(0, 8) + "...";

            // Membership is checked first, so a non-member gets a warning and no save is
            // triggered.
            if (!region.getMembers().containsPlayer(targetPlayerRef.getUuid())) {
                player.sendMessage(MessageFormatter.parse("&yellow" + targetName + " &yellow" + "is not a member of '&white" + regionId + "&yellow" + "'."));
                return;
            }

            // Membership is keyed by UUID, so removal does not depend on the display name derived
            // above; saveChanges then persists the change.
            region.getMembers().removePlayer(targetPlayerRef.getUuid());
            manager.saveChanges();

            player.sendMessage(MessageFormatter.parse("&green" + "Removed &white" + targetName + " &green" + "from members of '&yellow" + regionId + "&green" + "'."));
        }, world);
    }
}
