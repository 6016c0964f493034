/*
 * Guards crafting through the shared ProtectionSystem handler, by testing the crafting flag for
 * the player.
 */
package com.tellador.systems;

import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.server.core.event.events.ecs.CraftRecipeEvent;
import com.tellador.TellaDorPlugin;
import com.tellador.protection.RegionQuery;
import com.tellador.protection.flags.Flags;

import java.util.UUID;

/**
 * Refuses crafting where crafting is denied for the player.
 */
public class CraftingProtectionSystem extends ProtectionSystem<CraftRecipeEvent> {

    public CraftingProtectionSystem(TellaDorPlugin plugin) {
        super(plugin, CraftRecipeEvent.class);
    }

    @Override
    protected String getDeniedText(RegionQuery query, String worldName, Vector3d position, UUID playerUuid,
            CraftRecipeEvent event) {
        // No target block is given, so the test uses the player's own position. A denied state
        // returns the configured crafting text, and an allowed state returns null.
        return query.testState(worldName, position, Flags.CRAFTING, playerUuid) ? null : plugin.getConfig().getCraftingDenied();
    }
}
