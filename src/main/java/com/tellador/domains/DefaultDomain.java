package com.tellador.domains;

import com.tellador.util.ChangeTracked;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A set of player UUIDs and groups that can be associated with a region.
 * Players are stored by UUID.
 * Groups are string identifiers (e.g., "tellador.admin", "vip").
 */
public class DefaultDomain implements ChangeTracked {
    
    /**
     * Concurrent key sets, so reads and writes from several threads need no outside lock. They
     * reject null elements, so every mutator checks for null before touching them.
     */
    private final Set<UUID> players;
    /**
     * Groups are stored lowercased with Locale.ROOT, so every group lookup is case-insensitive.
     */
    private final Set<String> groups;
    /**
     * Transient, so it is left out of Java serialization and default Gson output. It is set only
     * when a mutator actually changes a set.
     */
    private transient boolean dirty; // ChangeTracked interface
    
    public DefaultDomain() {
        this.players = ConcurrentHashMap.newKeySet();
        this.groups = ConcurrentHashMap.newKeySet();
        this.dirty = false; // ChangeTracked interface
    }
    
    /**
     * Copies directly, bypassing addPlayer, so a fresh domain starts clean. A null element inside
     * the given set fails here, because the concurrent set rejects nulls.
     */
    public DefaultDomain(Set<UUID> players) {
        this();
        if (players != null) {
            this.players.addAll(players);
        }
    }
    
    // ==================== Player Management ====================
    
    /**
     * Adds a player to the domain.
     */
    public void addPlayer(UUID uuid) {
        // add returns false for an existing UUID, so adding a duplicate does not mark the domain
        // dirty.
        if (uuid != null && players.add(uuid)) {
            dirty = true;
        }
    }
    
    /**
     * Removes a player from the domain.
     */
    public void removePlayer(UUID uuid) {
        if (uuid != null && players.remove(uuid)) {
            dirty = true;
        }
    }
    
    /**
     * Checks if a player is in this domain.
     */
    public boolean containsPlayer(UUID uuid) {
        return uuid != null && players.contains(uuid);
    }
    
    /**
     * Gets an unmodifiable view of all players in this domain.
     */
    public Set<UUID> getPlayers() {
        // A live read-only view: later adds and removes show through it.
        return Collections.unmodifiableSet(players);
    }
    
    /**
     * Gets the number of players in this domain.
     */
    public int getPlayerCount() {
        return players.size();
    }
    
    // ==================== Group Management ====================
    
    /**
     * Adds a group to the domain.
     * Groups can be permission nodes (e.g., "tellador.admin") or custom group names.
     */
    public void addGroup(String group) {
        // Empty names are rejected. Locale.ROOT keeps the lowercasing the same on every default
        // locale, so "VIP" and "vip" are one entry.
        if (group != null && !group.isEmpty() && groups.add(group.toLowerCase(Locale.ROOT))) {
            dirty = true;
        }
    }
    
    /**
     * Removes a group from the domain.
     */
    public void removeGroup(String group) {
        // Lowercased the same way as addGroup, so "VIP" removes "vip".
        if (group != null && groups.remove(group.toLowerCase(Locale.ROOT))) {
            dirty = true;
        }
    }
    
    /**
     * Checks if a group is in this domain.
     */
    public boolean containsGroup(String group) {
        return group != null && groups.contains(group.toLowerCase(Locale.ROOT));
    }
    
    /**
     * Gets an unmodifiable view of all groups in this domain.
     */
    public Set<String> getGroups() {
        return Collections.unmodifiableSet(groups);
    }
    
    /**
     * Gets the number of groups in this domain.
     */
    public int getGroupCount() {
        return groups.size();
    }
    
    // ==================== Combined Checks ====================
    
    /**
     * Checks if a player is in this domain (by direct membership only).
     * Use containsPlayer for just the players set.
     */
    public boolean contains(UUID uuid) {
        return containsPlayer(uuid);
    }
    
    /**
     * Checks if a player (with their permission groups) is in this domain.
     * 
     * @param uuid The player's UUID
     * @param playerGroups The groups/permissions the player has
     * @return true if the player is directly in the domain or has a matching group
     */
    public boolean contains(UUID uuid, Set<String> playerGroups) {
        // Check direct player membership
        if (containsPlayer(uuid)) {
            return true;
        }
        
        // Check group membership
        if (playerGroups != null) {
            // Each player group is lowercased by containsGroup before matching. Null entries never
            // match.
            for (String group : playerGroups) {
                if (containsGroup(group)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    // ==================== Utility Methods ====================
    
    public boolean isEmpty() {
        return players.isEmpty() && groups.isEmpty();
    }
    
    public int size() {
        // Players and groups are counted separately. One UUID and two groups gives 3.
        return players.size() + groups.size();
    }
    
    public void clear() {
        // Only marks dirty when something was removed; clearing an empty domain leaves it clean.
        if (!players.isEmpty() || !groups.isEmpty()) {
            players.clear();
            groups.clear();
            dirty = true;
        }
    }
    
    /**
     * Adds all players and groups from another domain.
     */
    public void addAll(DefaultDomain other) {
        if (other == null) {
            return;
        }
        
        // Goes through addPlayer/addGroup, so dirty is set only if something new was added. The
        // other domain's groups are already lowercase.
        for (UUID uuid : other.players) {
            addPlayer(uuid);
        }

        for (String group : other.groups) {
            addGroup(group);
        }
    }
    
    /**
     * Removes all players and groups that are in another domain.
     */
    public void removeAll(DefaultDomain other) {
        if (other == null) {
            return;
        }
        
        // Entries missing from this domain are skipped without setting dirty.
        for (UUID uuid : other.players) {
            removePlayer(uuid);
        }

        for (String group : other.groups) {
            removeGroup(group);
        }
    }
    
    /**
     * Returns true if this domain has been modified since last save.
     * Implements ChangeTracked interface.
     */
    @Override
    public boolean isDirty() {
        return dirty;
    }
    
    /**
     * Marks this domain as dirty or clean.
     * Implements ChangeTracked interface.
     */
    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Domain{");
        // Players appear only as a count, groups in full. An empty domain prints "Domain{}".
        if (!players.isEmpty()) {
            sb.append("players=").append(players.size());
        }
        if (!groups.isEmpty()) {
            if (!players.isEmpty()) {
                sb.append(", ");
            }
            sb.append("groups=").append(groups);
        }
        sb.append("}");
        return sb.toString();
    }
    
    /**
     * Creates a copy of this domain.
     */
    public DefaultDomain copy() {
        // Copies the sets directly, so the copy always starts clean, even if this domain is dirty.
        DefaultDomain copy = new DefaultDomain();
        copy.players.addAll(this.players);
        copy.groups.addAll(this.groups);
        return copy;
    }
}
