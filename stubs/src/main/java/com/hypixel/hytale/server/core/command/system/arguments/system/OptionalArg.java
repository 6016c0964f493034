// Stand-in for the Hytale server API (the real server is not available here): an argument that may be left out.
package com.hypixel.hytale.server.core.command.system.arguments.system;

import com.hypixel.hytale.server.core.command.system.arguments.types.ArgumentType;

public class OptionalArg<T> extends Argument<T> {

    public OptionalArg(String name, String description, ArgumentType<T> type) {
        super(name, description, type);
    }
}
