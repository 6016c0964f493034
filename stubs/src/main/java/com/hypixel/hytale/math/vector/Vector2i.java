// Stand-in for the Hytale server API (the real server is not available here): a column position (x, z).
package com.hypixel.hytale.math.vector;

public class Vector2i {

    public int x;
    public int y;

    public Vector2i(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
