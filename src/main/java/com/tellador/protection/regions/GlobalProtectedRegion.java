package com.tellador.protection.regions;

import com.hypixel.hytale.math.vector.Vector3i;

/**
 * Represents a global region that applies to an entire world.
 * This is a special region that has the lowest priority and applies everywhere.
 */
public class GlobalProtectedRegion extends ProtectedRegion {

    /**
     * Creates a global region for a world.
     *
     * @param worldName the world name
     */
    public GlobalProtectedRegion(String worldName) {
        // normalizeId leaves this ID unchanged. Every world's global region has this ID, so
        // equals() tells them apart by world name only.
        super(GLOBAL_REGION_ID, worldName);
        // compareTo sorts this after every other region. A region that also has MIN_VALUE priority
        // is ordered against it by ID.
        this.priority = Integer.MIN_VALUE; // Lowest priority
    }

    @Override
    public RegionType getType() {
        return RegionType.GLOBAL;
    }

    @Override
    public boolean contains(int x, int y, int z) {
        return true; // Global region contains everything
    }

    @Override
    public Vector3i getMinimumPoint() {
        return new Vector3i(Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public Vector3i getMaximumPoint() {
        return new Vector3i(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public int getVolume() {
        // The real extent does not fit in an int.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean intersects(ProtectedRegion other) {
        return true; // Global intersects with everything
    }

    @Override
    public void setParent(ProtectedRegion parent) throws CircularInheritanceException {
        // Unchecked, so callers catching only CircularInheritanceException will not see it.
        throw new UnsupportedOperationException("Global region cannot have a parent");
    }
}
