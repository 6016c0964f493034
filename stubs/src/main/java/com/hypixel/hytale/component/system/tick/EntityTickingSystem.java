// Stand-in for the Hytale server API (the real server is not available here): a system that runs for each matching entity on every tick.
package com.hypixel.hytale.component.system.tick;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.system.ISystem;

public abstract class EntityTickingSystem<ECS> implements ISystem<ECS> {

    public abstract void tick(float deltaTime, int index, ArchetypeChunk<ECS> archetypeChunk, Store<ECS> store,
            CommandBuffer<ECS> commandBuffer);
}
