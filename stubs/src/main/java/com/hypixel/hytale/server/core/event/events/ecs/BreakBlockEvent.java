// Stand-in for the Hytale server API (the real server is not available here): a player breaking a block.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.component.system.CancellableEcsEvent;
import com.hypixel.hytale.math.vector.Vector3i;

public class BreakBlockEvent extends CancellableEcsEvent {

    private final Vector3i targetBlock;

    public BreakBlockEvent(Vector3i targetBlock) {
        this.targetBlock = targetBlock;
    }

    public Vector3i getTargetBlock() {
        return targetBlock;
    }
}
