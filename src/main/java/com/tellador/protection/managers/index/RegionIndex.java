package com.tellador.protection.managers.index;

import com.tellador.protection.regions.ProtectedRegion;

import java.util.Collection;

/**
 * Interface for region indexing structures.
 *
 * <p>Different implementations may provide different performance characteristics
 * for various use cases.</p>
 */
public interface RegionIndex {

    /**
     * Adds a region to the index.
     *
     * @param region the region to add
     */
    void add(ProtectedRegion region);

    /**
     * Removes a region from the index.
     *
     * @param id the region ID
     */
    void remove(String id);

    /**
     * Gets a region by ID.
     *
     * @param id the region ID
     * @return the region or null if not found
     */
    ProtectedRegion get(String id);

    /**
     * Gets all regions in the index.
     *
     * @return collection of all regions
     */
    Collection<ProtectedRegion> getAll();

    /**
     * Clears the index.
     */
    void clear();

    /**
     * Gets the number of regions in the index.
     *
     * @return region count
     */
    int size();

    /**
     * Checks if the index is empty.
     *
     * @return true if empty
     */
    default boolean isEmpty() {
        // Every implementation gets this from size(). ConcurrentHashMap.size() is only an estimate
        // while other threads are changing the map, so this can be momentarily out of date.
        return size() == 0;
    }
}
