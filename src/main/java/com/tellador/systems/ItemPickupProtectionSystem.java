/*
 * Guards item pickup through the shared ProtectionSystem handler, by testing the item-pickup flag
 * for the player.
 */
package com.tellador.systems;

import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.server.core.event.events.ecs.PickupItemEvent;
import com.tellador.TellaDorPlugin;
import com.tellador.protection.RegionQuery;
import com.tellador.protection.flags.Flags;

import java.util.UUID;

/**
 * Refuses picking up an item where item-pickup is denied for the player.
 */
public class ItemPickupProtectionSystem extends ProtectionSystem<PickupItemEvent> {

    public ItemPickupProtectionSystem(TellaDorPlugin plugin) {
        super(plugin, PickupItemEvent.class);
    }

    @Override
    protected String getDeniedText(RegionQuery query, String worldName, Vector3d position, UUID playerUuid,
            PickupItemEvent event) {
        // With no target block, the test uses where the player stands. A denied state returns the
        // configured pickup text, and an allowed state returns null.
        return query.testState(worldName, position, Flags.ITEM_PICKUP, playerUuid) ? null : plugin.getConfig().getItemPickupDenied();
    }
}
