// Stand-in for the Hytale server API (the real server is not available here): the component that asks the server to move an entity; the server applies it after the tick.
package com.hypixel.hytale.server.core.modules.entity.teleport;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class Teleport {

    private static final ComponentType<EntityStore, Teleport> COMPONENT_TYPE = new ComponentType<>();

    private final Transform target;

    public Teleport(Transform target) {
        this.target = target;
    }

    public static ComponentType<EntityStore, Teleport> getComponentType() {
        return COMPONENT_TYPE;
    }

    public Transform getTarget() {
        return target;
    }
}
