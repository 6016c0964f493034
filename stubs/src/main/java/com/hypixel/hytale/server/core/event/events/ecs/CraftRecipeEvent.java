// Stand-in for the Hytale server API (the real server is not available here): a player crafting.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.component.system.CancellableEcsEvent;

public class CraftRecipeEvent extends CancellableEcsEvent {
}
