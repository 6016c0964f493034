package com.tellador.bypass;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages player bypass states for region protection.
 */
public class BypassManager {

    /**
     * Concurrent key set, so single lookups, adds and removes are thread-safe. It holds null-free
     * UUIDs only.
     */
    private final Set<UUID> bypassing = ConcurrentHashMap.newKeySet();

    /**
     * Check if a player is bypassing region protection.
     *
     * @param playerUuid the player's UUID
     * @return true if bypassing
     */
    public boolean isBypassing(UUID playerUuid) {
        // The set is backed by ConcurrentHashMap, so a null UUID throws NullPointerException
        // instead of returning false.
        return bypassing.contains(playerUuid);
    }

    /**
     * Set a player's bypass state.
     *
     * @param playerUuid the player's UUID
     * @param bypass true to enable bypass, false to disable
     */
    public void setBypassing(UUID playerUuid, boolean bypass) {
        if (bypass) {
            bypassing.add(playerUuid);
        } else {
            bypassing.remove(playerUuid);
        }
    }

    /**
     * Toggle a player's bypass state.
     *
     * @param playerUuid the player's UUID
     * @return the new bypass state (true if now bypassing)
     */
    public boolean toggleBypass(UUID playerUuid) {
        // The check and the change are two separate operations.
        if (bypassing.contains(playerUuid)) {
            bypassing.remove(playerUuid);
            return false;
        } else {
            bypassing.add(playerUuid);
            return true;
        }
    }

    /**
     * Clear a player's bypass state.
     *
     * @param playerUuid the player's UUID
     */
    public void clearBypass(UUID playerUuid) {
        // Same effect as setBypassing with false; removing an absent UUID is a no-op.
        bypassing.remove(playerUuid);
    }

    /**
     * Get all players currently bypassing.
     *
     * @return unmodifiable set of UUIDs
     */
    public Set<UUID> getBypassingPlayers() {
        // Returns a snapshot, so later bypass changes are not reflected in it.
        return Set.copyOf(bypassing);
    }
}
