// Stand-in for the Hytale server API (the real server is not available here): an argument that must be given.
package com.hypixel.hytale.server.core.command.system.arguments.system;

import com.hypixel.hytale.server.core.command.system.arguments.types.ArgumentType;

public class RequiredArg<T> extends Argument<T> {

    public RequiredArg(String name, String description, ArgumentType<T> type) {
        super(name, description, type);
    }
}
