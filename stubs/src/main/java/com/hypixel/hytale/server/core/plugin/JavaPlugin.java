// Stand-in for the Hytale server API (the real server is not available here): the base of a plug-in; the server calls its setup and its shutdown.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.event.EventRegistry;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.command.system.CommandRegistry;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

public abstract class JavaPlugin {

    private final JavaPluginInit init;
    private final HytaleLogger logger;

    public JavaPlugin(JavaPluginInit init) {
        this.init = init;
        this.logger = new HytaleLogger(init.name());
    }

    protected void setup() {
    }

    protected void shutdown() {
    }

    /** Called by the server once the plug-in is built. */
    public final void runSetup() {
        setup();
    }

    /** Called by the server when it stops. */
    public final void runShutdown() {
        shutdown();
    }

    public HytaleLogger getLogger() {
        return logger;
    }

    public Store<EntityStore> getEntityStoreRegistry() {
        return init.entityStore();
    }

    public CommandRegistry getCommandRegistry() {
        return init.commandRegistry();
    }

    public EventRegistry getEventRegistry() {
        return init.eventRegistry();
    }
}
