// Stand-in for the Hytale server API (the real server is not available here): the shape of a debug packet.
package com.hypixel.hytale.protocol;

public enum DebugShape {
    Cube
}
