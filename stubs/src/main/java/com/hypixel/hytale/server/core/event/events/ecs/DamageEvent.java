// Stand-in for the Hytale server API (the real server is not available here): damage done to an entity: its cause, and the entity that did it, if any.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.system.CancellableEcsEvent;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public class DamageEvent extends CancellableEcsEvent {

    public enum Cause {
        FALL,
        ENTITY
    }

    private final Cause cause;
    private final Ref<EntityStore> source;

    public DamageEvent(Cause cause, Ref<EntityStore> source) {
        this.cause = cause;
        this.source = source;
    }

    public Cause getCause() {
        return cause;
    }

    /** The attacking entity, or null when nothing did the damage. */
    public Ref<EntityStore> getSource() {
        return source;
    }
}
