// Stand-in for the Hytale server API (the real server is not available here): a world: its name, and an executor that runs what it is given.
package com.hypixel.hytale.server.core.universe.world;

import java.util.concurrent.Executor;

public class World implements Executor {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
