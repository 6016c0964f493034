// Stand-in for the Hytale server API (the real server is not available here): which entities a system runs over.
package com.hypixel.hytale.component.query;

import com.hypixel.hytale.component.Ref;

public interface Query<ECS> {

    boolean test(Ref<ECS> ref);
}
