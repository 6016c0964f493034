// Stand-in for the Hytale server API (the real server is not available here): how a typed word becomes an argument's value.
package com.hypixel.hytale.server.core.command.system.arguments.types;

import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.Map;

public interface ArgumentType<T> {

    /** Throws IllegalArgumentException, with a message for the sender, on a word it cannot read. */
    T parse(String input, Map<String, PlayerRef> onlinePlayers);
}
