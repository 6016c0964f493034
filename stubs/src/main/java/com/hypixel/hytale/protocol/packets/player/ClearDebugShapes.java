// Stand-in for the Hytale server API (the real server is not available here): the packet that clears a player's debug shapes.
package com.hypixel.hytale.protocol.packets.player;

public class ClearDebugShapes {

    @Override
    public String toString() {
        return "ClearDebugShapes";
    }
}
