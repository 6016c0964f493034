// Stand-in for the Hytale server API (the real server is not available here): the key of one kind of component; as a query it matches the entities that have that component.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

public class ComponentType<ECS, T> implements Query<ECS> {

    @Override
    public boolean test(Ref<ECS> ref) {
        return ref.components.containsKey(this);
    }
}
