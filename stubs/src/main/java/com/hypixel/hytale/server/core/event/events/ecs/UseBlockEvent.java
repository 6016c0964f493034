// Stand-in for the Hytale server API (the real server is not available here): a player using a block, which may be a container that holds items.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.component.system.CancellableEcsEvent;
import com.hypixel.hytale.math.vector.Vector3i;

public class UseBlockEvent extends CancellableEcsEvent {

    private final Vector3i targetBlock;
    private final boolean container;

    public UseBlockEvent(Vector3i targetBlock, boolean container) {
        this.targetBlock = targetBlock;
        this.container = container;
    }

    public Vector3i getTargetBlock() {
        return targetBlock;
    }

    public boolean isContainer() {
        return container;
    }
}
