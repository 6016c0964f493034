/*
 * Enforces the entry flag by bouncing players out of regions they may not enter. The tick runs for
 * every entity that has a PlayerRef, but it does real work only when the player's floored block
 * position changes. On such a change it first skips bypassing players and players with the bypass
 * permission. For everyone else it compares the non-global region ids at the new block with the
 * ids recorded at the last accepted position. If a newly entered region has entry set to DENY and
 * the player is not a member, it queues a Teleport back to the last accepted position and sends a
 * throttled deny message. Otherwise the new position and region set become the accepted state. All
 * per-player state lives in four UUID-keyed maps, which clearPlayer empties.
 */
package com.tellador.systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.teleport.Teleport;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.tellador.TellaDorPlugin;
import com.tellador.protection.flags.Flags;
import com.tellador.protection.flags.StateFlag;
import com.tellador.protection.managers.ApplicableRegionSet;
import com.tellador.protection.regions.GlobalProtectedRegion;
import com.tellador.protection.regions.ProtectedRegion;
import com.tellador.util.MessageFormatter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;
import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Entry protection system that enforces the entry flag.
 * Checks whenever a player enters a new block position.
 */
public class EntryProtectionSystem extends EntityTickingSystem<EntityStore> {

    /**
     * Source of the bypass manager, region container and configuration used on each check.
     */
    private final TellaDorPlugin plugin;

    // Track last block position per player to detect block entry
    private final Map<UUID, Vector3i> lastBlockPos;

    // Track last valid position for teleportation
    private final Map<UUID, Vector3d> lastValidPos;

    // Track last region set to detect entry
    private final Map<UUID, Set<String>> lastRegionSet;

    // Track last deny message time per player for throttling
    private final Map<UUID, Long> lastDenyMessageTime;
    /**
     * Minimum gap between two deny messages to one player. The check in tick is a strict
     * greater-than, so a bounce 1500 ms or exactly 2000 ms after the last message stays silent,
     * while one 2001 ms later sends again.
     */
    private static final long MESSAGE_THRESHOLD_MS = 2000;

    public EntryProtectionSystem(TellaDorPlugin plugin) {
        this.plugin = plugin;
        this.lastBlockPos = new HashMap<>();
        this.lastValidPos = new HashMap<>();
        this.lastRegionSet = new HashMap<>();
        this.lastDenyMessageTime = new HashMap<>();
    }

    @Override
    public void tick(float deltaTime, int index, @NonNullDecl ArchetypeChunk<EntityStore> archetypeChunk,
            @NonNullDecl Store<EntityStore> store, @NonNullDecl CommandBuffer<EntityStore> commandBuffer) {
        // Component lookups may return null for this ref, and any missing one ends the tick for
        // this entity.
        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        Player player = store.getComponent(ref, Player.getComponentType());
        TransformComponent transform = store.getComponent(ref,
                TransformComponent.getComponentType());

        if (playerRef == null || player == null || transform == null)
            return;

        UUID playerUuid = playerRef.getUuid();
        String worldName = store.getExternalData().getWorld().getName();

        Vector3d currentPos = transform.getPosition();
        // Math.floor rather than a plain int cast keeps negative coordinates in the right block:
        // -0.5 floors to -1, while a cast would give 0.
        int blockX = (int) Math.floor(currentPos.getX());
        int blockY = (int) Math.floor(currentPos.getY());
        int blockZ = (int) Math.floor(currentPos.getZ());
        Vector3i currentBlockPos = new Vector3i(blockX, blockY, blockZ);

        // Check if player moved to a new block
        Vector3i lastBlock = lastBlockPos.get(playerUuid);
        // A player's first tick has no stored block, so it always goes on to the full check. Later
        // ticks in the same block stop here.
        if (lastBlock != null && lastBlock.equals(currentBlockPos)) {
            return; // Still in same block, skip
        }

        // Update block position
        lastBlockPos.put(playerUuid, currentBlockPos);

        // Skip if bypassing
        if (plugin.getBypassManager().isBypassing(playerUuid)) {
            // Bypassing players still record their accepted position and regions. That way, when
            // the bypass ends, regions they already stand in are not treated as newly entered.
            updateValidState(playerUuid, currentPos, worldName, blockX, blockY, blockZ);
            return;
        }

        // Permission check
        if (player.hasPermission("tellador.bypass")) {
            updateValidState(playerUuid, currentPos, worldName, blockX, blockY, blockZ);
            return;
        }

        // Get current regions
        ApplicableRegionSet regions = plugin.getRegionContainer().getApplicableRegions(worldName, blockX, blockY,
                blockZ);
        // Global regions are left out, so the global region can never count as entered and cannot
        // trigger a bounce.
        Set<String> currentRegions = new HashSet<>();
        for (ProtectedRegion region : regions.getRegions()) {
            if (!(region instanceof GlobalProtectedRegion)) {
                currentRegions.add(region.getId());
            }
        }

        // Get last known regions
        Set<String> previousRegions = lastRegionSet.getOrDefault(playerUuid, new HashSet<>());

        // Find entered regions
        Set<String> enteredRegions = new HashSet<>(currentRegions);
        // Entered regions are the current ids minus the previous ids. For example, previous
        // {spawn} and current {spawn, vault} gives {vault}. With no recorded set, every region at
        // the block counts as entered.
        enteredRegions.removeAll(previousRegions);

        // Check entry flag
        if (!enteredRegions.isEmpty()) {
            boolean entryDenied = false;

            for (String regionId : enteredRegions) {
                // Maps the id back to its region object through a linear scan of the same
                // applicable set.
                ProtectedRegion region = getRegionById(regions, regionId);
                if (region == null)
                    continue;

                StateFlag.State entryState = region.getFlag(Flags.ENTRY);
                // Only an explicit DENY blocks entry; any other state lets the player through.
                // Members of the region are exempt even when it denies entry.
                if (entryState == StateFlag.State.DENY) {
                    if (!region.isMember(playerUuid)) {
                        entryDenied = true;
                        break;
                    }
                }
            }

            if (entryDenied) {
                // Teleport back
                Vector3d lastValid = lastValidPos.get(playerUuid);
                // With no accepted position recorded yet, nothing is teleported or sent. The
                // method still returns without storing state, so the next block change checks
                // again.
                if (lastValid != null) {
                    Transform targetTransform = new Transform(lastValid);
                    Teleport teleport = new Teleport(targetTransform);
                    // The Teleport is added through the command buffer instead of the store, which
                    // defers the change to the buffer.
                    commandBuffer.addComponent(ref, Teleport.getComponentType(), teleport);

                    // Message throttling
                    long now = System.currentTimeMillis();
                    Long lastTime = lastDenyMessageTime.get(playerUuid);
                    // Throttling is per player and measured in wall-clock milliseconds.
                    if (lastTime == null || (now - lastTime) > MESSAGE_THRESHOLD_MS) {
                        // A deny message from the applicable regions wins. If it is null or empty,
                        // the configured entry-denied text is used.
                        String denyMessage = regions.queryValue(Flags.DENY_MESSAGE, playerUuid);
                        if (denyMessage != null && !denyMessage.isEmpty()) {
                            player.sendMessage(MessageFormatter.parse(denyMessage));
                        } else {
                            player.sendMessage(MessageFormatter.parse(plugin.getConfig().getEntryDenied()));
                        }
                        lastDenyMessageTime.put(playerUuid, now);
                    }
                }
                // The accepted position and region set are deliberately not updated, so later
                // bounces keep returning to the pre-entry spot. The block position was already
                // stored, though, so the teleported player is checked afresh on their next block
                // change.
                return;
            }
        }

        // Update valid state
        updateValidState(playerUuid, currentPos, currentRegions);
    }

    /**
     * Used on the bypass paths, where the region set was not yet computed. It rebuilds the
     * non-global id set for the block and stores it like the normal path.
     */
    private void updateValidState(UUID playerUuid, Vector3d pos, String worldName, int x, int y, int z) {
        ApplicableRegionSet regions = plugin.getRegionContainer().getApplicableRegions(worldName, x, y, z);
        Set<String> currentRegions = new HashSet<>();
        for (ProtectedRegion region : regions.getRegions()) {
            if (!(region instanceof GlobalProtectedRegion)) {
                currentRegions.add(region.getId());
            }
        }
        updateValidState(playerUuid, pos, currentRegions);
    }

    private void updateValidState(UUID playerUuid, Vector3d pos, Set<String> regions) {
        // Copies the coordinates into a new vector, so the stored point does not share the
        // instance returned by the transform.
        lastValidPos.put(playerUuid, new Vector3d(pos.getX(), pos.getY(), pos.getZ()));
        lastRegionSet.put(playerUuid, regions);
    }

    /**
     * Returns the first region in the set whose id matches, or null if none does.
     */
    private ProtectedRegion getRegionById(ApplicableRegionSet regions, String id) {
        for (ProtectedRegion region : regions.getRegions()) {
            if (region.getId().equals(id)) {
                return region;
            }
        }
        return null;
    }

    /**
     * Entries stay in all four maps until this is called for the player's UUID.
     */
    public void clearPlayer(UUID playerUuid) {
        lastBlockPos.remove(playerUuid);
        lastValidPos.remove(playerUuid);
        lastRegionSet.remove(playerUuid);
        lastDenyMessageTime.remove(playerUuid);
    }

    @Override
    @NullableDecl
    public Query<EntityStore> getQuery() {
        // Limits ticking to entities that carry a PlayerRef component.
        return PlayerRef.getComponentType();
    }
}
