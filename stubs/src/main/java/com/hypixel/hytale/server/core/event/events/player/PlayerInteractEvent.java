// Stand-in for the Hytale server API (the real server is not available here): a player's click on a block.
package com.hypixel.hytale.server.core.event.events.player;

import com.hypixel.hytale.component.system.CancellableEcsEvent;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.entity.entities.Player;

public class PlayerInteractEvent extends CancellableEcsEvent {

    private final Player player;
    private final InteractionType actionType;
    private final Vector3i targetBlock;

    public PlayerInteractEvent(Player player, InteractionType actionType, Vector3i targetBlock) {
        this.player = player;
        this.actionType = actionType;
        this.targetBlock = targetBlock;
    }

    public Player getPlayer() {
        return player;
    }

    public InteractionType getActionType() {
        return actionType;
    }

    public Vector3i getTargetBlock() {
        return targetBlock;
    }
}
