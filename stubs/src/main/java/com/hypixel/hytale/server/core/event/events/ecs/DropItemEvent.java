// Stand-in for the Hytale server API (the real server is not available here): a player dropping an item.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.component.system.CancellableEcsEvent;

public class DropItemEvent extends CancellableEcsEvent {
}
