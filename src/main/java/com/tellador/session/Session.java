/*
 * Holds the changing state kept for one player: a fixed UUID and name, the current world, the ids
 * of the regions the player is inside, the last accepted position, a global bypass flag with
 * per-world bypass entries, and the time of the last deny message. hasBypass(String) checks both
 * bypass stores, global first. canSendDenyMessage both tests the cooldown and advances it. reset
 * clears the world, position, region and cooldown tracking but keeps the identity and every bypass
 * setting.
 */
package com.tellador.session;

import com.hypixel.hytale.math.vector.Vector3d;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Per-player session state.
 * Tracks region membership, bypass status, and movement tracking.
 */
public class Session {
    
    private final UUID playerUuid;
    private final String playerName;
    
    // Current world the player is in
    private String currentWorld;
    
    // Regions the player is currently inside
    private final Set<String> currentRegions = new HashSet<>();
    
    // Last valid position (for movement rejection)
    private Vector3d lastValidPosition;
    
    // Admin bypass toggle
    private boolean bypass = false;
    
    // World-specific bypass
    private final Map<String, Boolean> worldBypass = new HashMap<>();
    
    // Last deny message time (for rate limiting)
    private long lastDenyMessageTime = 0;
    
    /**
     * Cooldown in milliseconds that canSendDenyMessage compares against the elapsed time since the
     * last message it allowed.
     */
    private static final long DENY_MESSAGE_COOLDOWN = 1000; // 1 second
    
    public Session(UUID playerUuid, String playerName) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
    }
    
    public UUID getPlayerUuid() {
        return playerUuid;
    }
    
    public String getPlayerName() {
        return playerName;
    }
    
    // ==================== World ====================
    
    public String getCurrentWorld() {
        return currentWorld;
    }
    
    public void setCurrentWorld(String world) {
        this.currentWorld = world;
    }
    
    // ==================== Position ====================
    
    public Vector3d getLastValidPosition() {
        return lastValidPosition;
    }
    
    public void setLastValidPosition(Vector3d position) {
        this.lastValidPosition = position;
    }
    
    // ==================== Regions ====================
    
    public Set<String> getCurrentRegions() {
        // Read-only view of the live set, so callers cannot change membership and later
        // setCurrentRegions calls show through it.
        return Collections.unmodifiableSet(currentRegions);
    }
    
    public void setCurrentRegions(Set<String> regions) {
        // Replaces the contents rather than the set object, so views handed out earlier stay
        // current; passing null leaves the set empty.
        currentRegions.clear();
        if (regions != null) {
            currentRegions.addAll(regions);
        }
    }
    
    public boolean isInRegion(String regionId) {
        return currentRegions.contains(regionId);
    }
    
    // ==================== Bypass ====================
    
    public boolean hasBypass() {
        return bypass;
    }
    
    public void setBypass(boolean bypass) {
        this.bypass = bypass;
    }
    
    public boolean hasBypass(String worldName) {
        // Global bypass takes precedence
        if (bypass) {
            return true;
        }
        // Example: with global bypass off and only "nether" mapped to true, hasBypass("nether") is
        // true and hasBypass("overworld") falls back to false.
        return worldBypass.getOrDefault(worldName, false);
    }
    
    public void setWorldBypass(String worldName, boolean bypass) {
        worldBypass.put(worldName, bypass);
    }
    
    public boolean toggleBypass() {
        // Flips only the global flag; per-world entries are untouched and are consulted again once
        // it is off.
        bypass = !bypass;
        return bypass;
    }
    
    // ==================== Rate Limiting ====================
    
    public boolean canSendDenyMessage() {
        long now = System.currentTimeMillis();
        // Starting from 0, the first call always passes. Allowed at 5000, a call at 5600 fails
        // (600 < 1000) without moving the timestamp, and one at 6000 passes (1000 >= 1000).
        if (now - lastDenyMessageTime >= DENY_MESSAGE_COOLDOWN) {
            lastDenyMessageTime = now;
            return true;
        }
        return false;
    }
    
    // ==================== Reset ====================
    
    public void reset() {
        // bypass and worldBypass survive a reset, and zeroing the timestamp lets the next deny
        // message through at once.
        currentRegions.clear();
        lastValidPosition = null;
        currentWorld = null;
        lastDenyMessageTime = 0;
    }
    
    @Override
    public String toString() {
        // Prints the region count, not the ids.
        return "Session{" +
                "player=" + playerName +
                ", uuid=" + playerUuid +
                ", world=" + currentWorld +
                ", regions=" + currentRegions.size() +
                ", bypass=" + bypass +
                '}';
    }
}
