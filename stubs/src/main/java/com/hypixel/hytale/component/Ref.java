// Stand-in for the Hytale server API (the real server is not available here): a reference to one entity of a store.
package com.hypixel.hytale.component;

import java.util.HashMap;
import java.util.Map;

public class Ref<ECS> {

    private final Store<ECS> store;
    final Map<ComponentType<ECS, ?>, Object> components = new HashMap<>();
    private boolean valid = true;

    Ref(Store<ECS> store) {
        this.store = store;
    }

    public Store<ECS> getStore() {
        return store;
    }

    public boolean isValid() {
        return valid;
    }

    void invalidate() {
        valid = false;
    }
}
