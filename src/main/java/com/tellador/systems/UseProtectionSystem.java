package com.tellador.systems;

import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.server.core.event.events.ecs.UseBlockEvent;
import com.tellador.TellaDorPlugin;
import com.tellador.protection.RegionQuery;

import java.util.UUID;

/**
 * Refuses using a block by the use flag, and opening a container by chest-access.
 */
public class UseProtectionSystem extends ProtectionSystem<UseBlockEvent> {

    public UseProtectionSystem(TellaDorPlugin plugin) {
        super(plugin, UseBlockEvent.class);
    }

    @Override
    protected Vector3i getTargetBlock(UseBlockEvent event) {
        return event.getTargetBlock();
    }

    @Override
    protected String getDeniedText(RegionQuery query, String worldName, Vector3d position, UUID playerUuid,
            UseBlockEvent event) {
        // A block that holds items is a container and goes by chest-access; any other by use.
        if (event.isContainer()) {
            return query.canAccessChest(worldName, position, playerUuid) ? null : plugin.getConfig().getChestAccessDenied();
        }
        return query.canUseBlock(worldName, position, playerUuid) ? null : plugin.getConfig().getBlockUseDenied();
    }
}
