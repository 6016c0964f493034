// Stand-in for the Hytale server API (the real server is not available here): a declared argument of a command.
package com.hypixel.hytale.server.core.command.system.arguments.system;

import com.hypixel.hytale.server.core.command.system.arguments.types.ArgumentType;

public abstract class Argument<T> {

    private final String name;
    private final ArgumentType<T> type;

    protected Argument(String name, String description, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ArgumentType<T> getType() {
        return type;
    }
}
