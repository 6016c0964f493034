// Stand-in for the Hytale server API (the real server is not available here): the packet that shows a debug shape to a player.
package com.hypixel.hytale.protocol.packets.player;

import com.hypixel.hytale.protocol.DebugShape;
import com.hypixel.hytale.protocol.Vector3f;

public class DisplayDebug {

    private final DebugShape shape;
    private final float[] matrix;
    private final Vector3f color;
    private final float time;

    public DisplayDebug(DebugShape shape, float[] matrix, Vector3f color, float time, boolean fade,
            float[] frustumProjection) {
        this.shape = shape;
        this.matrix = matrix;
        this.color = color;
        this.time = time;
    }

    @Override
    public String toString() {
        return "DisplayDebug{" + shape + " at (" + matrix[12] + ", " + matrix[13] + ", " + matrix[14] + ") size ("
                + matrix[0] + ", " + matrix[5] + ", " + matrix[10] + ") color " + color + " for " + time + "s}";
    }
}
