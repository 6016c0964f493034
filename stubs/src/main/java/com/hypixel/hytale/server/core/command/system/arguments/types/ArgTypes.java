// Stand-in for the Hytale server API (the real server is not available here): the argument types.
package com.hypixel.hytale.server.core.command.system.arguments.types;

import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.Locale;

public final class ArgTypes {

    public static final ArgumentType<String> STRING = (input, onlinePlayers) -> input;

    public static final ArgumentType<Integer> INTEGER = (input, onlinePlayers) -> {
        try {
            return Integer.parseInt(input);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("'" + input + "' is not a whole number.");
        }
    };

    /** The online player of that name, or null when no such player is online. */
    public static final ArgumentType<PlayerRef> PLAYER_REF =
            (input, onlinePlayers) -> onlinePlayers.get(input.toLowerCase(Locale.ROOT));

    private ArgTypes() {
    }
}
