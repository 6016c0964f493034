// Stand-in for the Hytale server API (the real server is not available here): changes queued by systems and applied after the tick or event.
package com.hypixel.hytale.component;

import java.util.ArrayList;
import java.util.List;

public class CommandBuffer<ECS> {

    private final List<Runnable> queued = new ArrayList<>();

    public <T> void addComponent(Ref<ECS> ref, ComponentType<ECS, T> type, T component) {
        queued.add(() -> ref.getStore().putComponent(ref, type, component));
    }

    void apply() {
        queued.forEach(Runnable::run);
        queued.clear();
    }
}
