package com.tellador.protection.regions;

import com.hypixel.hytale.math.vector.Vector2i;
import com.hypixel.hytale.math.vector.Vector3i;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents a protected polygonal (prism) region defined by a polygon base and height range.
 *
 * <p>The polygon is defined by a list of 2D points (x, z coordinates in Hytale's coordinate system).
 * The region extends vertically from minY to maxY.</p>
 *
 * <p>Containment testing uses the ray casting algorithm.</p>
 */
public class ProtectedPolygonalRegion extends ProtectedRegion {

    /**
     * The polygon base points (x, z coordinates).
     */
    private List<Vector2i> points;

    /**
     * Minimum Y coordinate (bottom of the prism).
     */
    private int minY;

    /**
     * Maximum Y coordinate (top of the prism).
     */
    private int maxY;

    /**
     * Cached bounding box for quick initial rejection.
     */
    private Vector3i cachedMin;
    private Vector3i cachedMax;

    /**
     * Creates a new polygonal region.
     *
     * @param id the region ID
     * @param worldName the world name
     * @param points the polygon base points (minimum 3)
     * @param minY the minimum Y coordinate
     * @param maxY the maximum Y coordinate
     */
    public ProtectedPolygonalRegion(String id, String worldName, List<Vector2i> points, int minY, int maxY) {
        super(id, worldName);
        setPoints(points, minY, maxY);
    }

    /**
     * Sets the polygon points.
     *
     * @param points the polygon points
     * @param minY the minimum Y
     * @param maxY the maximum Y
     */
    public void setPoints(List<Vector2i> points, int minY, int maxY) {
        if (points == null || points.size() < 3) {
            throw new IllegalArgumentException("Polygon must have at least 3 points");
        }
        // Copied so later changes to the caller's list cannot leave the cached box out of step
        // with the points.
        this.points = new ArrayList<>(points);
        // The bounds may be given in either order. For example, (10, 2) is stored as minY 2 and
        // maxY 10.
        this.minY = Math.min(minY, maxY);
        this.maxY = Math.max(minY, maxY);

        // Calculate cached bounding box
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;

        for (Vector2i p : this.points) {
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            // Vector2i.y holds the z coordinate.
            minZ = Math.min(minZ, p.y);
            maxZ = Math.max(maxZ, p.y);
        }

        this.cachedMin = new Vector3i(minX, this.minY, minZ);
        this.cachedMax = new Vector3i(maxX, this.maxY, maxZ);

        // This also runs from the constructor, so a new region starts dirty.
        setDirty(true);
    }

    /**
     * Gets the polygon points.
     *
     * @return unmodifiable list of points
     */
    public List<Vector2i> getPoints() {
        return Collections.unmodifiableList(points);
    }

    /**
     * Gets the minimum Y coordinate.
     *
     * @return min Y
     */
    public int getMinY() {
        return minY;
    }

    /**
     * Gets the maximum Y coordinate.
     *
     * @return max Y
     */
    public int getMaxY() {
        return maxY;
    }

    @Override
    public RegionType getType() {
        return RegionType.POLYGONAL;
    }

    @Override
    public boolean contains(int x, int y, int z) {
        // Check Y bounds first
        if (y < minY || y > maxY) {
            // Both Y bounds are inclusive.
            return false;
        }

        // Quick bounding box check
        if (x < cachedMin.x || x > cachedMax.x || z < cachedMin.z || z > cachedMax.z) {
            // Cheap rejection before walking every edge. The box is inclusive, like the polygon
            // test.
            return false;
        }

        // Ray casting algorithm for point in polygon
        return isPointInPolygon(x, z);
    }

    /**
     * Ray casting algorithm to determine if a 2D point is inside the polygon.
     *
     * @param x the x coordinate
     * @param z the z coordinate
     * @return true if the point is inside the polygon
     */
    private boolean isPointInPolygon(int x, int z) {
        boolean inside = false;
        int n = points.size();

        // j trails i, so each pass tests the edge from points[j] to points[i], including the
        // closing edge from the last point back to the first.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            Vector2i pi = points.get(i);
            Vector2i pj = points.get(j);

            // A vertex whose neighbours both lie below it in z is on no edge that the tests below
            // count, so vertices are accepted here.
            if (pi.x == x && pi.y == z) {
                return true;
            }

            // Check if point is on an edge (for inclusive boundary)
            if (pi.y == pj.y && pi.y == z && (pi.x <= x && x <= pj.x || pj.x <= x && x <= pi.x)) {
                // The crossing test below skips horizontal edges because both ends lie on the same
                // side, so points on them are accepted here.
                return true;
            }

            // Check if edge crosses the horizontal line through the point
            if ((pi.y > z) != (pj.y > z)) {
                // Cross product: which side of the edge the point lies on
                double cross = (double)(x - pi.x) * (pj.y - pi.y) - (double)(pj.x - pi.x) * (z - pi.y);

                // Zero means the point is collinear with the edge. The crossing check already put
                // z within the edge's z range, so the point lies on the edge. Doubles keep the
                // products from overflowing int.
                if (cross == 0) {
                    return true; // Point is on edge
                }

                // Check if ray crosses edge
                if ((cross < 0) != (pj.y < pi.y)) {
                    // Each crossing flips the parity, and an odd count means inside.
                    inside = !inside;
                }
            }
        }

        return inside;
    }

    @Override
    public Vector3i getMinimumPoint() {
        return cachedMin;
    }

    @Override
    public Vector3i getMaximumPoint() {
        return cachedMax;
    }

    @Override
    public int getVolume() {
        // Calculate polygon area using shoelace formula
        double area = 0;
        int n = points.size();

        for (int i = 0; i < n; i++) {
            Vector2i p1 = points.get(i);
            Vector2i p2 = points.get((i + 1) % n);
            // Multiplied as doubles so large coordinates do not overflow.
            area += (double) p1.x * p2.y;
            area -= (double) p2.x * p1.y;
        }
        area = Math.abs(area) / 2.0;

        // Multiply by height
        int height = maxY - minY + 1;
        // Square (0,0),(10,0),(10,10),(0,10) with y 0..4 gives area 100 × height 5 = 500.
        // contains() accepts 11 × 11 columns there, so this is not a block count. The cast
        // truncates, and results above Integer.MAX_VALUE become MAX_VALUE.
        return (int) (area * height);
    }
}
