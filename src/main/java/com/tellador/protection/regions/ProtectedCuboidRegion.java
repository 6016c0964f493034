package com.tellador.protection.regions;

import com.hypixel.hytale.math.vector.Vector3i;

/**
 * Represents a protected cuboid region: the box between two corners, bounds inclusive.
 */
public class ProtectedCuboidRegion extends ProtectedRegion {

    private final Vector3i min;
    private final Vector3i max;

    /**
     * Creates a new cuboid region.
     *
     * @param id the region ID
     * @param worldName the world name
     * @param pos1 one corner
     * @param pos2 the opposite corner, in either order
     */
    public ProtectedCuboidRegion(String id, String worldName, Vector3i pos1, Vector3i pos2) {
        super(id, worldName);
        this.min = new Vector3i(Math.min(pos1.x, pos2.x), Math.min(pos1.y, pos2.y), Math.min(pos1.z, pos2.z));
        this.max = new Vector3i(Math.max(pos1.x, pos2.x), Math.max(pos1.y, pos2.y), Math.max(pos1.z, pos2.z));
    }

    @Override
    public RegionType getType() {
        return RegionType.CUBOID;
    }

    @Override
    public boolean contains(int x, int y, int z) {
        return x >= min.x && x <= max.x
            && y >= min.y && y <= max.y
            && z >= min.z && z <= max.z;
    }

    @Override
    public Vector3i getMinimumPoint() {
        return min;
    }

    @Override
    public Vector3i getMaximumPoint() {
        return max;
    }

    @Override
    public int getVolume() {
        // Counted as SelectionManager.getSelectionVolume counts a selection.
        return (max.x - min.x + 1) * (max.y - min.y + 1) * (max.z - min.z + 1);
    }
}
