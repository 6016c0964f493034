// Stand-in for the Hytale server API (the real server is not available here): an ordering constraint of a system (the stand-in runs systems in registration order).
package com.hypixel.hytale.component.dependency;

public interface Dependency<ECS> {
}
