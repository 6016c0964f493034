// Stand-in for the Hytale server API (the real server is not available here): a colour or vector in a packet.
package com.hypixel.hytale.protocol;

public class Vector3f {

    public float x;
    public float y;
    public float z;

    public Vector3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
