/*
 * Guards item dropping through the shared ProtectionSystem handler, by testing the item-drop flag
 * for the player.
 */
package com.tellador.systems;

import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.server.core.event.events.ecs.DropItemEvent;
import com.tellador.TellaDorPlugin;
import com.tellador.protection.RegionQuery;
import com.tellador.protection.flags.Flags;

import java.util.UUID;

/**
 * Refuses dropping an item where item-drop is denied for the player.
 */
public class ItemDropProtectionSystem extends ProtectionSystem<DropItemEvent> {

    public ItemDropProtectionSystem(TellaDorPlugin plugin) {
        super(plugin, DropItemEvent.class);
    }

    @Override
    protected String getDeniedText(RegionQuery query, String worldName, Vector3d position, UUID playerUuid,
            DropItemEvent event) {
        // No target block is given, so the player's own position is tested. A denied state returns
        // the configured drop text, and an allowed state returns null.
        return query.testState(worldName, position, Flags.ITEM_DROP, playerUuid) ? null : plugin.getConfig().getItemDropDenied();
    }
}
