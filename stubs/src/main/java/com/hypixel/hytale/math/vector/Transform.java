// Stand-in for the Hytale server API (the real server is not available here): where an entity stands.
package com.hypixel.hytale.math.vector;

public class Transform {

    private Vector3d position;

    public Transform(Vector3d position) {
        this.position = position;
    }

    public Vector3d getPosition() {
        return position;
    }

    public void setPosition(Vector3d position) {
        this.position = position;
    }
}
