package com.tellador.selection;

import com.hypixel.hytale.math.vector.Vector3i;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages per-player region selections.
 * Tracks pos1 and pos2 for each player during region creation.
 */
public class SelectionManager {
    
    /**
     * Positions are kept in separate maps, so a player can have only one of them set; hasSelection
     * and getSelectionVolume need both.
     */
    private final Map<UUID, Vector3i> pos1 = new ConcurrentHashMap<>();
    private final Map<UUID, Vector3i> pos2 = new ConcurrentHashMap<>();
    /**
     * Wand mode is independent of the stored positions. Clearing a selection leaves wand mode as
     * it is, and disabling wand mode leaves pos1 and pos2 in place.
     */
    private final Set<UUID> wandMode = ConcurrentHashMap.newKeySet();
    
    /**
     * Sets the first position for a player.
     */
    public void setPos1(UUID playerUuid, Vector3i position) {
        pos1.put(playerUuid, position);
    }
    
    /**
     * Sets the second position for a player.
     */
    public void setPos2(UUID playerUuid, Vector3i position) {
        pos2.put(playerUuid, position);
    }
    
    /**
     * Gets the first position for a player.
     */
    public Vector3i getPos1(UUID playerUuid) {
        // Returns null when the player has not set this position.
        return pos1.get(playerUuid);
    }
    
    /**
     * Gets the second position for a player.
     */
    public Vector3i getPos2(UUID playerUuid) {
        return pos2.get(playerUuid);
    }
    
    /**
     * Checks if a player has both positions set.
     */
    public boolean hasSelection(UUID playerUuid) {
        return pos1.containsKey(playerUuid) && pos2.containsKey(playerUuid);
    }
    
    /**
     * Clears the selection for a player.
     */
    public void clearSelection(UUID playerUuid) {
        pos1.remove(playerUuid);
        pos2.remove(playerUuid);
    }
    
    /**
     * Gets the volume of the current selection.
     * Returns 0 if no complete selection.
     */
    public int getSelectionVolume(UUID playerUuid) {
        Vector3i p1 = pos1.get(playerUuid);
        Vector3i p2 = pos2.get(playerUuid);
        
        if (p1 == null || p2 == null) {
            return 0;
        }
        
        // Bounds are inclusive, so each span adds one. For example p1 (0,0,0) and p2 (2,1,4) give
        // 3 × 2 × 5 = 30 blocks, whichever corner is first.
        int dx = Math.abs(p2.x - p1.x) + 1;
        int dy = Math.abs(p2.y - p1.y) + 1;
        int dz = Math.abs(p2.z - p1.z) + 1;
        
        return dx * dy * dz;
    }
    
    /**
     * Checks if a player is in wand selection mode.
     */
    public boolean isInWandMode(UUID playerUuid) {
        return wandMode.contains(playerUuid);
    }
    
    /**
     * Toggles wand selection mode for a player.
     * 
     * @return true if wand mode is now enabled, false if disabled
     */
    public boolean toggleWandMode(UUID playerUuid) {
        if (wandMode.contains(playerUuid)) {
            wandMode.remove(playerUuid);
            return false;
        } else {
            wandMode.add(playerUuid);
            return true;
        }
    }
    
    /**
     * Disables wand mode for a player.
     */
    public void disableWandMode(UUID playerUuid) {
        wandMode.remove(playerUuid);
    }
}
