// Stand-in for the Hytale server API (the real server is not available here): the entities a system runs over, by index.
package com.hypixel.hytale.component;

import java.util.List;

public class ArchetypeChunk<ECS> {

    private final List<Ref<ECS>> refs;

    public ArchetypeChunk(List<Ref<ECS>> refs) {
        this.refs = refs;
    }

    public Ref<ECS> getReferenceTo(int index) {
        return refs.get(index);
    }

    public int size() {
        return refs.size();
    }
}
