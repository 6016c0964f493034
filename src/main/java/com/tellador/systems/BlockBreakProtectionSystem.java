/*
 * Guards block breaking. The shared ProtectionSystem handler tests the broken block's position
 * through canBreakBlock and cancels the event whenever getDeniedText returns a text.
 */
package com.tellador.systems;

import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.server.core.event.events.ecs.BreakBlockEvent;
import com.tellador.TellaDorPlugin;
import com.tellador.protection.RegionQuery;

import java.util.UUID;

/**
 * Refuses breaking a block unless block-break, or else build, allows it for the player.
 */
public class BlockBreakProtectionSystem extends ProtectionSystem<BreakBlockEvent> {

    public BlockBreakProtectionSystem(TellaDorPlugin plugin) {
        super(plugin, BreakBlockEvent.class);
    }

    @Override
    protected Vector3i getTargetBlock(BreakBlockEvent event) {
        // Returning the event's block makes the base handler test the block being broken, not
        // where the player stands.
        return event.getTargetBlock();
    }

    @Override
    protected String getDeniedText(RegionQuery query, String worldName, Vector3d position, UUID playerUuid,
            BreakBlockEvent event) {
        // Null means allowed. Otherwise the configured break text is used, which a region's
        // deny-message flag can still replace.
        return query.canBreakBlock(worldName, position, playerUuid) ? null : plugin.getConfig().getBlockBreakDenied();
    }
}
