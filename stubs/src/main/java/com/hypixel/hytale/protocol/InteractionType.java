// Stand-in for the Hytale server API (the real server is not available here): which click an interaction is.
package com.hypixel.hytale.protocol;

public enum InteractionType {
    Primary,
    Secondary
}
