/*
 * Holds one world's regions in an id index plus a separately stored global region, with access
 * guarded by a read-write lock. addRegion marks new regions dirty; save writes the index and the
 * global region through the storage and then clears their dirty flags, and saveChanges does this
 * only when something is dirty. Position queries scan the whole index and return regions in
 * natural order, and getApplicableRegionSet pairs them with the global region for flag evaluation.
 * load refills the index from storage under the write lock.
 */
package com.tellador.protection.managers;

import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3i;
import com.tellador.protection.flags.registry.FlagRegistry;
import com.tellador.protection.managers.index.HashMapIndex;
import com.tellador.protection.managers.index.RegionIndex;
import com.tellador.protection.regions.GlobalProtectedRegion;
import com.tellador.protection.regions.ProtectedRegion;
import com.tellador.storage.RegionStorage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class RegionManager {

    private static final Logger LOGGER = Logger.getLogger("TellaDor");

    private final String worldName;
    private final RegionStorage storage;
    private final FlagRegistry flagRegistry;

    /**
     * Holds only non-global regions; load keeps the global region in globalRegion instead.
     */
    private final RegionIndex index;

    /**
     * Not final because load may replace it with the stored global region; it is read without the
     * lock.
     */
    private GlobalProtectedRegion globalRegion;

    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public RegionManager(String worldName, RegionStorage storage, FlagRegistry flagRegistry) {
        this.worldName = worldName;
        this.storage = storage;
        this.flagRegistry = flagRegistry;
        this.index = new HashMapIndex();
        this.globalRegion = new GlobalProtectedRegion(worldName);
    }

    public String getWorldName() {
        return worldName;
    }

    public GlobalProtectedRegion getGlobalRegion() {
        return globalRegion;
    }

    /**
     * Rejects a second region with the same id under the write lock, and marks the new region
     * dirty so the next saveChanges writes it.
     */
    public void addRegion(ProtectedRegion region) {
        Objects.requireNonNull(region, "Region cannot be null");

        lock.writeLock().lock();
        try {
            if (index.get(region.getId()) != null) {
                throw new IllegalArgumentException("A region with ID '" + region.getId() + "' already exists");
            }
            
            index.add(region);
            region.setDirty(true);
            LOGGER.fine("Added region: " + region.getId());
        } finally {
            lock.writeLock().unlock();
        }
    }

    public ProtectedRegion removeRegion(String id) {
        if (id == null) {
            return null;
        }

        // The global id is refused before any lock is taken, so the global region cannot be
        // removed here.
        String normalizedId = ProtectedRegion.normalizeId(id);
        if (normalizedId.equals(ProtectedRegion.GLOBAL_REGION_ID)) {
            throw new IllegalArgumentException("Cannot remove the global region");
        }

        lock.writeLock().lock();
        try {
            ProtectedRegion region = index.get(normalizedId);
            if (region != null) {
                // getRegions takes the read lock while this thread holds the write lock, which
                // ReentrantReadWriteLock allows. Children whose parent is this exact instance are
                // detached, and the checked exception from setParent is ignored.
                for (ProtectedRegion child : getRegions()) {
                    if (child.getParent() == region) {
                        try {
                            child.setParent(null);
                        } catch (ProtectedRegion.CircularInheritanceException ignored) {}
                    }
                }

                index.remove(normalizedId);
                LOGGER.fine("Removed region: " + id);
            }
            return region;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public ProtectedRegion getRegion(String id) {
        if (id == null) {
            return null;
        }

        String normalizedId = ProtectedRegion.normalizeId(id);
        // The global id is answered from the field without the lock, so getRegion and hasRegion
        // find the global region even though it is not indexed.
        if (normalizedId.equals(ProtectedRegion.GLOBAL_REGION_ID)) {
            return globalRegion;
        }

        lock.readLock().lock();
        try {
            return index.get(normalizedId);
        } finally {
            lock.readLock().unlock();
        }
    }

    public boolean hasRegion(String id) {
        return getRegion(id) != null;
    }

    public Collection<ProtectedRegion> getRegions() {
        lock.readLock().lock();
        try {
            return index.getAll();
        } finally {
            lock.readLock().unlock();
        }
    }

    public int size() {
        lock.readLock().lock();
        try {
            return index.size();
        } finally {
            lock.readLock().unlock();
        }
    }


    /**
     * Scans every indexed region in turn; the global region is not included, and the TreeSet
     * orders the result naturally.
     */
    public Set<ProtectedRegion> getApplicableRegions(int x, int y, int z) {
        lock.readLock().lock();
        try {
            Set<ProtectedRegion> result = new TreeSet<>();

            for (ProtectedRegion region : index.getAll()) {
                if (region.contains(x, y, z)) {
                    result.add(region);
                }
            }

            return result;
        } finally {
            lock.readLock().unlock();
        }
    }

    public Set<ProtectedRegion> getApplicableRegions(Vector3i pos) {
        return getApplicableRegions(pos.x, pos.y, pos.z);
    }

    /**
     * Floor rather than a cast keeps negative coordinates in the right block: x = -0.5 floors to
     * -1, while (int) -0.5 gives 0.
     */
    public Set<ProtectedRegion> getApplicableRegions(Vector3d pos) {
        return getApplicableRegions(
                (int) Math.floor(pos.x),
                (int) Math.floor(pos.y),
                (int) Math.floor(pos.z)
        );
    }

    /**
     * Pairs the covering regions with the current global region, the form that flag queries need.
     */
    public ApplicableRegionSet getApplicableRegionSet(int x, int y, int z) {
        Set<ProtectedRegion> regions = getApplicableRegions(x, y, z);
        return new ApplicableRegionSet(regions, globalRegion);
    }

    public Set<ProtectedRegion> getIntersectingRegions(ProtectedRegion region) {
        if (region == null) {
            return Collections.emptySet();
        }

        lock.readLock().lock();
        try {
            Set<ProtectedRegion> result = new HashSet<>();
            for (ProtectedRegion other : index.getAll()) {
                // Skips the argument itself by equals; the result is an unordered HashSet, and a
                // null region gives an immutable empty set.
                if (!other.equals(region) && region.intersects(other)) {
                    result.add(other);
                }
            }
            return result;
        } finally {
            lock.readLock().unlock();
        }
    }

    public void load() {
        lock.writeLock().lock();
        try {
            Set<ProtectedRegion> loaded = storage.loadRegions(worldName, flagRegistry);

            // Cleared only once the regions are read, so a failed load keeps those in memory.
            index.clear();

            // A stored entry with the global id replaces globalRegion only if it is a
            // GlobalProtectedRegion; otherwise it is neither kept nor indexed.
            for (ProtectedRegion region : loaded) {
                if (region.getId().equals(ProtectedRegion.GLOBAL_REGION_ID)) {
                    if (region instanceof GlobalProtectedRegion gr) {
                        this.globalRegion = gr;
                    }
                } else {
                    index.add(region);
                }
            }

            resolveParentReferences(loaded);

            LOGGER.info("Loaded " + index.size() + " regions for world: " + worldName);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Failed to load regions for world: " + worldName, e);
            throw e;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void save() {
        // Only the read lock is taken: the index is not changed here, though each region's dirty
        // flag is.
        lock.readLock().lock();
        try {
            Set<ProtectedRegion> toSave = new HashSet<>(index.getAll());
            toSave.add(globalRegion);

            storage.saveRegions(worldName, toSave);

            // Dirty flags are cleared only after saveRegions returns, so they stay set if it
            // fails; that exception is logged and not passed on.
            for (ProtectedRegion region : toSave) {
                region.setDirty(false);
            }

            LOGGER.info("Saved " + toSave.size() + " regions for world: " + worldName);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Failed to save regions for world: " + worldName, e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Any dirty region triggers a full save of all regions, not just the dirty ones; save takes
     * the read lock again, which this thread may do reentrantly.
     */
    public void saveChanges() {
        lock.readLock().lock();
        try {
            Set<ProtectedRegion> dirty = new HashSet<>();
            for (ProtectedRegion region : index.getAll()) {
                if (region.isDirty()) {
                    dirty.add(region);
                }
            }
            if (globalRegion.isDirty()) {
                dirty.add(globalRegion);
            }

            if (!dirty.isEmpty()) {
                save();
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    private void resolveParentReferences(Set<ProtectedRegion> regions) {
    }


    /**
     * A null or empty pattern returns every indexed region.
     */
    public List<ProtectedRegion> findRegions(String pattern) {
        if (pattern == null || pattern.isEmpty()) {
            return new ArrayList<>(getRegions());
        }

        // Turn a simple wildcard pattern into a regex; all but the wildcards is matched literally
        String regex = Arrays.stream(pattern.split("\\*", -1))
                .map(Pattern::quote)
                .collect(Collectors.joining(".*"));

        lock.readLock().lock();
        try {
            // Example: 'spawn*' splits into 'spawn' and an empty string, which the -1 limit keeps.
            // That matches ids starting with spawn, but matches needs the whole id to fit and is
            // case-sensitive.
            return index.getAll().stream()
                    .filter(r -> r.getId().matches(regex))
                    .collect(Collectors.toList());
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Both owner and member lookups scan only the index, so they never return the global region.
     */
    public List<ProtectedRegion> getRegionsOwnedBy(UUID playerUuid) {
        lock.readLock().lock();
        try {
            return index.getAll().stream()
                    .filter(r -> r.isOwner(playerUuid))
                    .collect(Collectors.toList());
        } finally {
            lock.readLock().unlock();
        }
    }

    public List<ProtectedRegion> getRegionsMemberOf(UUID playerUuid) {
        lock.readLock().lock();
        try {
            return index.getAll().stream()
                    .filter(r -> r.isMember(playerUuid))
                    .collect(Collectors.toList());
        } finally {
            lock.readLock().unlock();
        }
    }
}
