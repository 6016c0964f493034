// Stand-in for the Hytale server API (the real server is not available here): what every system has.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.query.Query;

public interface ISystem<ECS> {

    Query<ECS> getQuery();
}
