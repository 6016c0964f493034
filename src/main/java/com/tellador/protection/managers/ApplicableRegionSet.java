/*
 * Answers flag and membership questions for the regions covering one position, plus the world's
 * global region, which is held apart from the sorted set. Queries walk the sorted regions in order
 * and merge set values through the flag's chooseValue. They merge the global region's value last
 * and fall back to the flag's default when nothing applies. When a player is given, a region's
 * value counts only if that region's effective group admits the player's membership there. The
 * regions are copied into a new TreeSet, so later changes to the caller's set do not reach this
 * one.
 */
package com.tellador.protection.managers;

import com.tellador.protection.flags.Flag;
import com.tellador.protection.flags.RegionGroup;
import com.tellador.protection.flags.RegionGroupFlag;
import com.tellador.protection.flags.StateFlag;
import com.tellador.protection.regions.GlobalProtectedRegion;
import com.tellador.protection.regions.ProtectedRegion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

public class ApplicableRegionSet implements Iterable<ProtectedRegion> {

    /**
     * Ordered by the regions' natural ordering; regions that compare as equal collapse into one
     * entry.
     */
    private final SortedSet<ProtectedRegion> regions;

    private final GlobalProtectedRegion globalRegion;

    /**
     * Needs a non-null set whose elements are mutually comparable; globalRegion may be null, and
     * every query checks for that.
     */
    public ApplicableRegionSet(Set<ProtectedRegion> regions, GlobalProtectedRegion globalRegion) {
        this.regions = new TreeSet<>(regions);
        this.globalRegion = globalRegion;
    }

    public boolean isEmpty() {
        return regions.isEmpty();
    }

    /**
     * True if any non-global region is present, or if the global region carries at least one flag;
     * an empty set with a flagless or null global region gives false.
     */
    public boolean hasProtectiveRegions() {
        for (ProtectedRegion region : regions) {
            if (!(region instanceof GlobalProtectedRegion)) {
                return true;
            }
        }
        if (globalRegion != null && !globalRegion.getFlags().isEmpty()) {
            return true;
        }
        return false;
    }

    public int size() {
        return regions.size();
    }

    public SortedSet<ProtectedRegion> getRegions() {
        return Collections.unmodifiableSortedSet(regions);
    }

    public GlobalProtectedRegion getGlobalRegion() {
        return globalRegion;
    }

    @Override
    public Iterator<ProtectedRegion> iterator() {
        return regions.iterator();
    }

    /**
     * Looks for a value of the flag on any region, ignoring player groups and the flag's default.
     */
    public boolean isExplicitlySet(Flag<?> flag) {
        for (ProtectedRegion region : regions) {
            if (region.getFlag(flag) != null) {
                return true;
            }
        }

        if (globalRegion != null && globalRegion.getFlag(flag) != null) {
            return true;
        }

        return false;
    }

    public boolean testState(StateFlag flag) {
        StateFlag.State state = queryState(flag);
        return state == StateFlag.State.ALLOW;
    }

    public boolean testState(StateFlag flag, UUID playerUuid) {
        StateFlag.State state = queryState(flag, playerUuid);
        return state == StateFlag.State.ALLOW;
    }

    public StateFlag.State queryState(StateFlag flag) {
        return queryState(flag, null);
    }

    public StateFlag.State queryState(StateFlag flag, UUID playerUuid) {
        StateFlag.State result = null;

        for (ProtectedRegion region : regions) {
            StateFlag.State value = region.getFlag(flag);
            if (value == null) continue;

            if (playerUuid != null) {
                // For example, if a region sets the flag to DENY but its effective group does not
                // contain the player's membership there, that DENY is skipped. The result then
                // comes from other regions, the global region or the default.
                RegionGroup group = getEffectiveGroup(region, flag);
                if (group != RegionGroup.ALL) {
                    RegionGroup.RegionMembership membership = getMembership(region, playerUuid);
                    if (!group.contains(membership)) continue;
                }
            }

            result = flag.chooseValue(result, value);
        }

        if (globalRegion != null) {
            StateFlag.State globalValue = globalRegion.getFlag(flag);
            if (globalValue != null) {
                if (result == null) {
                    result = globalValue;
                } else {
                    result = flag.chooseValue(result, globalValue);
                }
            }
        }

        // When no value applied and the flag's default group is NON_MEMBERS, membership in any
        // region (the global one included) yields ALLOW instead of the flag's default; queryValue
        // has no such fallback.
        if (result == null) {
            if (playerUuid != null && flag.getDefaultGroup() == RegionGroup.NON_MEMBERS) {
                if (isMemberOfAny(playerUuid)) {
                    return StateFlag.State.ALLOW;
                }
            }

            return flag.getDefault();
        }

        return result;
    }

    /**
     * A group stored on the region under the flag's companion group flag overrides the flag's
     * default group; without a companion flag or a stored value, the default group applies.
     */
    private RegionGroup getEffectiveGroup(ProtectedRegion region, Flag<?> flag) {
        RegionGroupFlag groupFlag = flag.getRegionGroupFlag();
        if (groupFlag != null) {
            RegionGroup storedGroup = region.getFlag(groupFlag);
            if (storedGroup != null) {
                return storedGroup;
            }
        }
        
        return flag.getDefaultGroup();
    }

    public <T> T queryValue(Flag<T> flag) {
        return queryValue(flag, null);
    }

    public <T> T queryValue(Flag<T> flag, UUID playerUuid) {
        T result = null;

        for (ProtectedRegion region : regions) {
            T value = region.getFlag(flag);
            if (value == null) continue;

            if (playerUuid != null) {
                RegionGroup group = getEffectiveGroup(region, flag);
                if (group != RegionGroup.ALL) {
                    RegionGroup.RegionMembership membership = getMembership(region, playerUuid);
                    if (!group.contains(membership)) continue;
                }
            }

            // The first value found is taken as is; later ones are merged with it through
            // chooseValue.
            if (result == null) {
                result = value;
            } else {
                result = flag.chooseValue(result, value);
            }
        }

        if (globalRegion != null) {
            T globalValue = globalRegion.getFlag(flag);
            if (globalValue != null) {
                if (result == null) {
                    result = globalValue;
                } else {
                    result = flag.chooseValue(result, globalValue);
                }
            }
        }

        return result != null ? result : flag.getDefault();
    }

    /**
     * Gathers every non-null value in the set's order, with the global value last, without group
     * filtering or merging, so equal values repeat; an unset flag gives an empty list.
     */
    public <T> Collection<T> queryAllValues(Flag<T> flag) {
        List<T> values = new ArrayList<>();

        for (ProtectedRegion region : regions) {
            T value = region.getFlag(flag);
            if (value != null) {
                values.add(value);
            }
        }

        if (globalRegion != null) {
            T value = globalRegion.getFlag(flag);
            if (value != null) {
                values.add(value);
            }
        }

        return values;
    }

    /**
     * Checks only the covering regions; unlike isMemberOfAny, it ignores the global region.
     */
    public boolean isOwnerOfAny(UUID playerUuid) {
        for (ProtectedRegion region : regions) {
            if (region.isOwner(playerUuid)) {
                return true;
            }
        }
        return false;
    }

    public boolean isMemberOfAny(UUID playerUuid) {
        for (ProtectedRegion region : regions) {
            if (region.isMember(playerUuid)) {
                return true;
            }
        }

        if (globalRegion != null && globalRegion.isMember(playerUuid)) {
            return true;
        }

        return false;
    }

    /**
     * An empty set counts as true, and the global region is not consulted.
     */
    public boolean isMemberOfAll(UUID playerUuid) {
        if (regions.isEmpty()) {
            return true;
        }

        for (ProtectedRegion region : regions) {
            if (!region.isMember(playerUuid)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Owner is tested first, so a player who is both owner and member reports OWNER.
     */
    private RegionGroup.RegionMembership getMembership(ProtectedRegion region, UUID playerUuid) {
        if (region.isOwner(playerUuid)) {
            return RegionGroup.RegionMembership.OWNER;
        }
        if (region.isMember(playerUuid)) {
            return RegionGroup.RegionMembership.MEMBER;
        }
        return RegionGroup.RegionMembership.NON_MEMBER;
    }

    /**
     * Returns the first region in the set's sort order, or null when no region covers the
     * position.
     */
    public ProtectedRegion getHighestPriorityRegion() {
        return regions.isEmpty() ? null : regions.first();
    }

    /**
     * Collects the ids into a HashSet, so they do not keep the set's sort order.
     */
    public Set<String> getRegionIds() {
        Set<String> ids = new HashSet<>();
        for (ProtectedRegion region : regions) {
            ids.add(region.getId());
        }
        return ids;
    }

    @Override
    public String toString() {
        return "ApplicableRegionSet{" +
                "regions=" + regions.size() +
                ", ids=" + getRegionIds() +
                '}';
    }
}
