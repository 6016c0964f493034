package com.tellador.storage;

import com.tellador.protection.flags.registry.FlagRegistry;
import com.tellador.protection.regions.ProtectedRegion;

import java.util.Set;

/**
 * Storage for protected regions per world.
 * 
 * <p>Implementations handle persistence of region data to disk in a
 * specific format (such as JSON).
 */
public interface RegionStorage {
    /**
     * Loads all regions for a world.
     * 
     * <p>Returns an empty set if no regions file exists or if the file is empty.
     * 
     * @param worldName the world to load regions for
     * @param flagRegistry the flag registry for deserialization
     * @return the set of loaded regions, possibly empty
     */
    Set<ProtectedRegion> loadRegions(String worldName, FlagRegistry flagRegistry);
    
    /**
     * Saves regions for a world to persistent storage.
     * 
     * @param worldName the world to save regions for
     * @param regions the set of regions to save
     */
    void saveRegions(String worldName, Set<ProtectedRegion> regions);
    
    /**
     * Deletes all region data for a world.
     * 
     * @param worldName the world to delete data for
     */
    void deleteWorld(String worldName);
    
    /**
     * Gets all known world names with stored data.
     * 
     * @return the set of known world names
     */
    Set<String> getKnownWorlds();
    
    /**
     * Checks if a world has any stored region data.
     * 
     * @param worldName the world to check
     * @return true if the world has stored regions
     */
    boolean hasWorld(String worldName);
}
