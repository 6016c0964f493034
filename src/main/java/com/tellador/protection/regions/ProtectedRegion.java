package com.tellador.protection.regions;

import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3i;
import com.tellador.domains.DefaultDomain;
import com.tellador.protection.flags.Flag;
import com.tellador.util.ChangeTracked;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base class for protected regions in TellaDor.
 *
 * <p>A region defines a protected area in a specific world with:
 * <ul>
 *   <li>An identifier</li>
 *   <li>A bounding box given by a minimum and maximum point</li>
 *   <li>Priority for overlap resolution (higher priority regions override lower ones)</li>
 *   <li>Parent region for inheritance (child inherits from parent)</li>
 *   <li>Owners and members</li>
 *   <li>Flags for various protection settings</li>
 * </ul>
 * </p>
 *
 * <p>Valid region IDs contain letters, digits, underscores, and hyphens.</p>
 */
public abstract class ProtectedRegion implements ChangeTracked, Comparable<ProtectedRegion> {

    /**
     * The unique identifier for the global region.
     */
    public static final String GLOBAL_REGION_ID = "__global__";

    /**
     * Default priority for new regions.
     */
    public static final int DEFAULT_PRIORITY = 0;

    /**
     * Stored normalized and never changed. equals and hashCode rely on it.
     */
    protected final String id;
    protected final String worldName;

    protected int priority = DEFAULT_PRIORITY;
    protected ProtectedRegion parent;

    protected final DefaultDomain owners = new DefaultDomain();
    protected final DefaultDomain members = new DefaultDomain();

    /**
     * ConcurrentHashMap rejects null values, so setFlag removes the flag on null instead of
     * storing it.
     */
    protected final Map<Flag<?>, Object> flags = new ConcurrentHashMap<>();

    /**
     * Skipped by Java serialization.
     */
    protected transient boolean dirty = false;

    /**
     * Creates a new protected region.
     *
     * @param id the region ID (will be normalized)
     * @param worldName the world name
     */
    protected ProtectedRegion(String id, String worldName) {
        // A null ID throws NullPointerException inside normalizeId.
        this.id = normalizeId(id);
        this.worldName = worldName;
    }

    /**
     * Normalizes a region ID to lowercase, replacing spaces with underscores.
     *
     * @param id the raw ID
     * @return the normalized ID
     */
    public static String normalizeId(String id) {
        // Locale.ROOT keeps the result the same under any default locale, such as Turkish dotted
        // I. Only spaces are replaced: "My Region" becomes "my_region", but a tab is kept.
        return id.toLowerCase(Locale.ROOT).replace(" ", "_");
    }

    /**
     * Validates a region ID.
     *
     * <p>Valid IDs contain only letters, digits, underscores, and hyphens.</p>
     *
     * @param id the ID to validate
     * @return true if valid
     */
    public static boolean isValidId(String id) {
        if (id == null || id.isEmpty()) {
            return false;
        }
        // Checked separately from normalization. Uppercase passes here although stored IDs are
        // lowercase, and "a.b" fails both before and after normalizing.
        return id.matches("^[a-zA-Z0-9_-]+$");
    }

    /**
     * Gets the region type.
     *
     * @return the type of this region
     */
    public abstract RegionType getType();

    /**
     * Checks if a point is contained within this region.
     *
     * @param x the x coordinate
     * @param y the y coordinate
     * @param z the z coordinate
     * @return true if the point is inside this region
     */
    public abstract boolean contains(int x, int y, int z);

    /**
     * Checks if a point is contained within this region.
     *
     * @param point the point to check
     * @return true if the point is inside this region
     */
    public boolean contains(Vector3i point) {
        return contains(point.x, point.y, point.z);
    }

    /**
     * Checks if a point is contained within this region.
     *
     * @param point the point to check
     * @return true if the point is inside this region
     */
    public boolean contains(Vector3d point) {
        // floor, not a cast, so x = -0.5 maps to block -1 rather than 0.
        return contains((int)Math.floor(point.x), (int)Math.floor(point.y), (int)Math.floor(point.z));
    }

    /**
     * Gets the minimum corner of the region's bounding box.
     *
     * @return the minimum point
     */
    public abstract Vector3i getMinimumPoint();

    /**
     * Gets the maximum corner of the region's bounding box.
     *
     * @return the maximum point
     */
    public abstract Vector3i getMaximumPoint();

    /**
     * Gets the volume of blocks contained in this region.
     *
     * @return the volume in blocks
     */
    public abstract int getVolume();

    /**
     * Checks if this region's bounding box intersects with another region's.
     *
     * @param other the other region to check
     * @return true if regions intersect
     */
    public boolean intersects(ProtectedRegion other) {
        if (other == null) return false;

        Vector3i thisMin = getMinimumPoint();
        Vector3i thisMax = getMaximumPoint();
        Vector3i otherMin = other.getMinimumPoint();
        Vector3i otherMax = other.getMaximumPoint();

        // Inclusive on every axis, so boxes that only touch still intersect. Only bounding boxes
        // are compared, so two polygons can be reported as intersecting when their shapes do not.
        return thisMax.x >= otherMin.x && thisMin.x <= otherMax.x
            && thisMax.y >= otherMin.y && thisMin.y <= otherMax.y
            && thisMax.z >= otherMin.z && thisMin.z <= otherMax.z;
    }

    /**
     * Gets the region's identifier.
     *
     * @return the region ID
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the world name this region is in.
     *
     * @return the world name
     */
    public String getWorldName() {
        return worldName;
    }

    /**
     * Gets the region's priority.
     *
     * <p>Higher priority regions take precedence when regions overlap.</p>
     *
     * @return the priority value
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Sets the region's priority.
     *
     * @param priority the new priority
     */
    public void setPriority(int priority) {
        this.priority = priority;
        setDirty(true);
    }

    /**
     * Gets the parent region.
     *
     * @return the parent region or null if no parent
     */
    public ProtectedRegion getParent() {
        return parent;
    }

    /**
     * Sets the parent region for inheritance.
     *
     * @param parent the parent region or null to remove parent
     * @throws CircularInheritanceException if this would create a circular reference
     */
    public void setParent(ProtectedRegion parent) throws CircularInheritanceException {
        if (parent == null) {
            this.parent = null;
            setDirty(true);
            return;
        }

        // Check for circular inheritance
        if (parent == this) {
            throw new CircularInheritanceException("A region cannot be its own parent");
        }

        // Check if parent would create a loop
        ProtectedRegion current = parent;
        // Walks up from the proposed parent. Every existing parent link passed this same check, so
        // the chain has no loop and the walk ends. The parent == this check above only gives a
        // clearer message for a case this loop would also catch.
        while (current != null) {
            if (current == this) {
                throw new CircularInheritanceException("Circular inheritance detected");
            }
            current = current.getParent();
        }

        this.parent = parent;
        setDirty(true);
    }

    /**
     * Gets the owners domain.
     *
     * @return the owners
     */
    public DefaultDomain getOwners() {
        return owners;
    }

    /**
     * Gets the members domain.
     *
     * @return the members
     */
    public DefaultDomain getMembers() {
        return members;
    }

    /**
     * Checks if a player is an owner (including inherited ownership).
     *
     * @param playerUuid the player UUID
     * @return true if the player is an owner
     */
    public boolean isOwner(UUID playerUuid) {
        // Recurses up the parent chain, which the setParent checks keep acyclic.
        if (owners.contains(playerUuid)) {
            return true;
        }
        if (parent != null) {
            return parent.isOwner(playerUuid);
        }
        return false;
    }

    /**
     * Checks if a player is a member or owner (including inherited).
     *
     * @param playerUuid the player UUID
     * @return true if the player is a member or owner
     */
    public boolean isMember(UUID playerUuid) {
        // Owners count as members. isOwner already walks the whole chain, so recursing through
        // parent.isMember repeats those owner checks.
        if (isOwner(playerUuid)) {
            return true;
        }
        if (members.contains(playerUuid)) {
            return true;
        }
        if (parent != null) {
            return parent.isMember(playerUuid);
        }
        return false;
    }

    /**
     * Gets the value of a flag, following inheritance.
     *
     * @param flag the flag to look up
     * @param <T> the flag value type
     * @return the flag value, possibly inherited from a parent, or null if not set
     */
    @SuppressWarnings("unchecked")
    public <T> T getFlag(Flag<T> flag) {
        // A local value hides the parent's. Because null means unset, a child cannot blank out an
        // inherited flag.
        Object value = flags.get(flag);
        if (value != null) {
            return (T) value;
        }
        if (parent != null) {
            return parent.getFlag(flag);
        }
        return null;
    }

    /**
     * Gets the value of a flag without following inheritance.
     *
     * @param flag the flag to look up
     * @param <T> the flag value type
     * @return the local flag value only
     */
    @SuppressWarnings("unchecked")
    public <T> T getLocalFlag(Flag<T> flag) {
        // Unchecked cast. If setFlags stored a value of the wrong type, the ClassCastException
        // surfaces at the caller. Returns null when the flag is not set locally.
        return (T) flags.get(flag);
    }

    /**
     * Sets a flag value; a null value removes the flag.
     *
     * @param flag the flag to set
     * @param value the value
     * @param <T> the flag value type
     */
    public <T> void setFlag(Flag<T> flag, T value) {
        if (value == null) {
            flags.remove(flag);
        } else {
            flags.put(flag, value);
        }
        setDirty(true);
    }

    /**
     * Gets all flags set on this region (not including inherited).
     *
     * @return unmodifiable map of flags
     */
    public Map<Flag<?>, Object> getFlags() {
        return Collections.unmodifiableMap(flags);
    }

    /**
     * Sets all flags.
     *
     * @param flags the flags map
     */
    public void setFlags(Map<Flag<?>, Object> flags) {
        this.flags.clear();
        // Replaces rather than merges. Entries are copied, so later changes to the argument have
        // no effect.
        this.flags.putAll(flags);
        setDirty(true);
    }

    /**
     * Copies priority, flags, owners and members from another region.
     *
     * @param other the region to copy from
     */
    public void copyFrom(ProtectedRegion other) {
        // ID, world and parent are not copied. Players are re-added one by one, so both domains
        // keep their own sets.
        this.priority = other.priority;
        this.flags.clear();
        this.flags.putAll(other.flags);
        this.owners.clear();
        for (UUID uuid : other.owners.getPlayers()) {
            this.owners.addPlayer(uuid);
        }
        this.members.clear();
        for (UUID uuid : other.members.getPlayers()) {
            this.members.addPlayer(uuid);
        }
        setDirty(true);
    }

    @Override
    public boolean isDirty() {
        // Dirty if this region or either domain has changed since the last clear.
        return dirty || owners.isDirty() || members.isDirty();
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
        // Clearing also resets both domains. Setting true leaves them as they are.
        if (!dirty) {
            owners.setDirty(false);
            members.setDirty(false);
        }
    }

    @Override
    public int compareTo(ProtectedRegion other) {
        // Higher priority comes first
        int priorityCompare = Integer.compare(other.priority, this.priority);
        // World name is not compared, so regions with the same ID and priority in two worlds
        // compare as 0 even though equals() is false.
        if (priorityCompare != 0) {
            return priorityCompare;
        }
        // Then sort by ID for consistency
        return this.id.compareTo(other.id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ProtectedRegion)) return false;
        ProtectedRegion other = (ProtectedRegion) obj;
        // Identity is ID plus world only. Priority, flags and shape are ignored.
        return this.id.equals(other.id) && this.worldName.equals(other.worldName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, worldName);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", world=" + worldName + "}";
    }

    /**
     * Exception thrown when circular inheritance is detected.
     */
    public static class CircularInheritanceException extends Exception {
        public CircularInheritanceException(String message) {
            super(message);
        }
    }
}
