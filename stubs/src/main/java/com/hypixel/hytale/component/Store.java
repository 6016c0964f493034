// Stand-in for the Hytale server API (the real server is not available here): the entities of a world with their components, and the systems that run over them in the order they were registered.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.component.system.ISystem;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;

import java.util.ArrayList;
import java.util.List;

public class Store<ECS> {

    private final ECS externalData;
    private final List<Ref<ECS>> entities = new ArrayList<>();
    private final List<ISystem<ECS>> systems = new ArrayList<>();

    public Store(ECS externalData) {
        this.externalData = externalData;
    }

    public ECS getExternalData() {
        return externalData;
    }

    public void registerSystem(ISystem<ECS> system) {
        systems.add(system);
    }

    public Ref<ECS> addEntity() {
        Ref<ECS> ref = new Ref<>(this);
        entities.add(ref);
        return ref;
    }

    public void removeEntity(Ref<ECS> ref) {
        entities.remove(ref);
        ref.invalidate();
    }

    @SuppressWarnings("unchecked")
    public <T> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        return (T) ref.components.get(type);
    }

    public <T> void putComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        ref.components.put(type, component);
    }

    public void removeComponent(Ref<ECS> ref, ComponentType<ECS, ?> type) {
        ref.components.remove(type);
    }

    /** Runs every ticking system once over the entities its query matches, then the queued changes. */
    public void tick(float deltaTime) {
        CommandBuffer<ECS> buffer = new CommandBuffer<>();
        for (ISystem<ECS> system : systems) {
            if (system instanceof EntityTickingSystem<ECS> ticking) {
                ArchetypeChunk<ECS> chunk = new ArchetypeChunk<>(matching(ticking.getQuery()));
                for (int i = 0; i < chunk.size(); i++) {
                    ticking.tick(deltaTime, i, chunk, this, buffer);
                }
            }
        }
        buffer.apply();
    }

    /** Hands an event that happened to one entity to every event system of its type. */
    @SuppressWarnings("unchecked")
    public void invoke(Ref<ECS> ref, Object event) {
        CommandBuffer<ECS> buffer = new CommandBuffer<>();
        ArchetypeChunk<ECS> chunk = new ArchetypeChunk<>(List.of(ref));
        for (ISystem<ECS> system : systems) {
            if (system instanceof EntityEventSystem<?, ?> eventSystem && eventSystem.getEventType().isInstance(event)
                    && (system.getQuery() == null || system.getQuery().test(ref))) {
                ((EntityEventSystem<ECS, Object>) eventSystem).handle(0, chunk, this, buffer, event);
            }
        }
        buffer.apply();
    }

    private List<Ref<ECS>> matching(Query<ECS> query) {
        List<Ref<ECS>> result = new ArrayList<>();
        for (Ref<ECS> ref : entities) {
            if (query == null || query.test(ref)) {
                result.add(ref);
            }
        }
        return result;
    }
}
