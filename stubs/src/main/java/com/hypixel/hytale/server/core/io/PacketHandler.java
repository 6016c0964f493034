// Stand-in for the Hytale server API (the real server is not available here): a player's connection; each packet written is printed as a line that starts with the player's name.
package com.hypixel.hytale.server.core.io;

import java.io.PrintStream;

public class PacketHandler {

    private final String playerName;
    private final PrintStream out;

    public PacketHandler(String playerName, PrintStream out) {
        this.playerName = playerName;
        this.out = out;
    }

    public void write(Object packet) {
        out.println(playerName + " " + packet);
    }
}
