// Stand-in for the Hytale server API (the real server is not available here): what the server hands a plug-in it builds.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public record JavaPluginInit(String name, Store<EntityStore> entityStore, CommandRegistry commandRegistry,
        EventRegistry eventRegistry) {
}
