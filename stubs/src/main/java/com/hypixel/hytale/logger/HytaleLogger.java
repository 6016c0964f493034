// Stand-in for the Hytale server API (the real server is not available here): a plug-in's logger, printing to standard error.
package com.hypixel.hytale.logger;

import java.util.logging.Level;

public class HytaleLogger {

    private final String name;

    public HytaleLogger(String name) {
        this.name = name;
    }

    public Api at(Level level) {
        return message -> System.err.println("[" + level + "] [" + name + "] " + message);
    }

    public interface Api {
        void log(String message);
    }
}
