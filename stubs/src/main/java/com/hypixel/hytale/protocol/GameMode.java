// Stand-in for the Hytale server API (the real server is not available here): a player's game mode.
package com.hypixel.hytale.protocol;

public enum GameMode {
    Adventure
}
