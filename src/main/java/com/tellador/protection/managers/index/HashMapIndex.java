/*
 * Keeps regions in a concurrent map keyed by normalized ID, so get and remove find a region under
 * any spelling that normalizes to its ID; null arguments are ignored.
 */
package com.tellador.protection.managers.index;

import com.tellador.protection.regions.ProtectedRegion;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Default region index using a ConcurrentHashMap.
 *
 * <p>This implementation provides O(1) lookup by region ID and is thread-safe.</p>
 */
public class HashMapIndex implements RegionIndex {

    private final ConcurrentHashMap<String, ProtectedRegion> regions = new ConcurrentHashMap<>();

    @Override
    public void add(ProtectedRegion region) {
        if (region == null) {
            return;
        }
        // getId() is already normalized by the ProtectedRegion constructor; adding a region whose
        // ID is present replaces the earlier one, whatever its world.
        regions.put(region.getId(), region);
    }

    @Override
    public void remove(String id) {
        if (id == null) {
            return;
        }
        regions.remove(ProtectedRegion.normalizeId(id));
    }

    @Override
    public ProtectedRegion get(String id) {
        if (id == null) {
            return null;
        }
        // Normalizing matches the keys stored by add, so "My Region" finds "my_region".
        return regions.get(ProtectedRegion.normalizeId(id));
    }

    @Override
    public Collection<ProtectedRegion> getAll() {
        // A read-only view backed by the map, so later adds and removes show through it.
        return Collections.unmodifiableCollection(regions.values());
    }

    @Override
    public void clear() {
        regions.clear();
    }

    @Override
    public int size() {
        return regions.size();
    }
}
