package com.tellador.systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.CancellableEcsEvent;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.tellador.TellaDorPlugin;
import com.tellador.protection.RegionQuery;
import com.tellador.protection.flags.Flags;
import com.tellador.protection.managers.ApplicableRegionSet;
import com.tellador.util.MessageFormatter;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base of the event systems that refuse a player's action inside a region. A player who is
 * bypassing or holds tellador.bypass is never stopped, and an event that is already cancelled (the
 * wand cancels its own clicks) is left alone. A refusal cancels the event and tells the player.
 */
public abstract class ProtectionSystem<E extends CancellableEcsEvent> extends EntityEventSystem<EntityStore, E> {

    protected final TellaDorPlugin plugin;

    protected ProtectionSystem(TellaDorPlugin plugin, Class<E> eventType) {
        super(eventType);
        this.plugin = plugin;
    }

    /**
     * The config text to refuse the action with, or null when the regions allow it.
     */
    protected abstract String getDeniedText(RegionQuery query, String worldName, Vector3d position, UUID playerUuid,
            E event);

    /**
     * The block acted on, or null for an action that happens at the player's own position.
     */
    protected Vector3i getTargetBlock(E event) {
        return null;
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                       @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull E event) {
        if (event.isCancelled()) {
            return;
        }

        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
        Player player = store.getComponent(ref, Player.getComponentType());
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        if (player == null || playerRef == null) {
            return;
        }

        UUID playerUuid = playerRef.getUuid();
        if (isBypassing(plugin, player, playerUuid)) {
            return;
        }

        String worldName = store.getExternalData().getWorld().getName();
        Vector3i block = getTargetBlock(event);
        Vector3d position = block != null
                ? new Vector3d(block.x, block.y, block.z)
                : player.getTransformComponent().getPosition();

        RegionQuery query = plugin.getRegionContainer().createQuery();
        String deniedText = getDeniedText(query, worldName, position, playerUuid, event);
        if (deniedText != null) {
            event.setCancelled(true);
            player.sendMessage(getDenyMessage(query.getApplicableRegions(worldName, position), playerUuid, deniedText));
        }
    }

    /**
     * True for a player who has /rg bypass on or holds tellador.bypass.
     */
    static boolean isBypassing(TellaDorPlugin plugin, Player player, UUID playerUuid) {
        return plugin.getBypassManager().isBypassing(playerUuid) || player.hasPermission("tellador.bypass");
    }

    /**
     * Chosen as EntryProtectionSystem chooses it: the deny-message flag where the regions set one,
     * else the config's text.
     */
    static Message getDenyMessage(ApplicableRegionSet regions, UUID playerUuid, String configText) {
        String denyMessage = regions.queryValue(Flags.DENY_MESSAGE, playerUuid);
        return MessageFormatter.parse(denyMessage != null && !denyMessage.isEmpty() ? denyMessage : configText);
    }

    @Override
    @Nullable
    public Query<EntityStore> getQuery() {
        return PlayerRef.getComponentType();
    }
}
