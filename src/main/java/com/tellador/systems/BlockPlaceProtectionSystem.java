/*
 * Guards block placing. The shared ProtectionSystem handler tests the target block's position
 * through canPlaceBlock and cancels the event whenever a text comes back.
 */
package com.tellador.systems;

import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.tellador.TellaDorPlugin;
import com.tellador.protection.RegionQuery;

import java.util.UUID;

/**
 * Refuses placing a block unless block-place, or else build, allows it for the player.
 */
public class BlockPlaceProtectionSystem extends ProtectionSystem<PlaceBlockEvent> {

    public BlockPlaceProtectionSystem(TellaDorPlugin plugin) {
        super(plugin, PlaceBlockEvent.class);
    }

    @Override
    protected Vector3i getTargetBlock(PlaceBlockEvent event) {
        // The placed block's position, rather than the player's, decides which regions apply.
        return event.getTargetBlock();
    }

    @Override
    protected String getDeniedText(RegionQuery query, String worldName, Vector3d position, UUID playerUuid,
            PlaceBlockEvent event) {
        // Null lets the placement through. Otherwise the configured place text is sent, unless a
        // region's deny-message flag overrides it.
        return query.canPlaceBlock(worldName, position, playerUuid) ? null : plugin.getConfig().getBlockPlaceDenied();
    }
}
