package com.tellador.protection;

import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3i;
import com.tellador.protection.flags.Flags;
import com.tellador.protection.flags.StateFlag;
import com.tellador.protection.managers.ApplicableRegionSet;

import java.util.UUID;

/**
 * High-level query interface for protection checks.
 * Used by listeners and commands to determine if actions are allowed.
 */
public class RegionQuery {
    
    private final RegionContainer container;
    
    public RegionQuery(RegionContainer container) {
        this.container = container;
    }
    
    /**
     * Gets all regions applicable at a position.
     * 
     * @param worldName the world name
     * @param position the position
     * @return the applicable region set
     */
    public ApplicableRegionSet getApplicableRegions(String worldName, Vector3d position) {
        // The container floors the double coordinates to the enclosing block.
        return container.getApplicableRegions(worldName, position);
    }
    
    /**
     * Gets all regions applicable at a block position.
     * 
     * @param worldName the world name
     * @param position the block position
     * @return the applicable region set
     */
    public ApplicableRegionSet getApplicableRegions(String worldName, Vector3i position) {
        // Block coordinates are used as-is, with no rounding.
        return container.getApplicableRegions(worldName, position.x, position.y, position.z);
    }
    
    /**
     * Tests if an action is allowed at a position.
     * 
     * @param worldName the world name
     * @param position the position
     * @param flag the flag to test
     * @return true if allowed
     */
    public boolean testState(String worldName, Vector3d position, StateFlag flag) {
        // Tested without a player, so membership cannot affect the result.
        ApplicableRegionSet regions = getApplicableRegions(worldName, position);
        return regions.testState(flag);
    }
    
    /**
     * Tests if an action is allowed at a position for a player.
     * 
     * @param worldName the world name
     * @param position the position
     * @param flag the flag to test
     * @param playerUuid the player UUID
     * @return true if allowed
     */
    public boolean testState(String worldName, Vector3d position, StateFlag flag, UUID playerUuid) {
        ApplicableRegionSet regions = getApplicableRegions(worldName, position);
        return regions.testState(flag, playerUuid);
    }
    
    /**
     * Checks if a player can build at a position.
     * Takes into account build and passthrough flags.
     * Members of all applicable regions can always build.
     * 
     * @param worldName the world name
     * @param position the position
     * @param playerUuid the player UUID
     * @return true if building is allowed
     */
    public boolean canBuild(String worldName, Vector3d position, UUID playerUuid) {
        // Every check here goes through container.get, which creates an empty manager for a world
        // name it has not seen yet.
        ApplicableRegionSet regions = getApplicableRegions(worldName, position);
        
        // Check passthrough (allows bypassing build restrictions)
        if (regions.testState(Flags.PASSTHROUGH)) {
            // PASSTHROUGH is tested with no player, so when it allows, anyone may build, members
            // or not.
            return true;
        }
        
        // Members of all applicable regions are always allowed
        if (regions.isMemberOfAll(playerUuid)) {
            return true;
        }
        
        // For non-members, check build flag
        return regions.testState(Flags.BUILD, playerUuid);
    }
    
    /**
     * Checks if a player can break blocks at a position.
     * 
     * @param worldName the world name
     * @param position the position
     * @param playerUuid the player UUID
     * @return true if breaking is allowed
     */
    public boolean canBreakBlock(String worldName, Vector3d position, UUID playerUuid) {
        ApplicableRegionSet regions = getApplicableRegions(worldName, position);
        
        // Check passthrough
        if (regions.testState(Flags.PASSTHROUGH)) {
            return true;
        }
        
        // Members of all applicable regions are always allowed
        if (regions.isMemberOfAll(playerUuid)) {
            return true;
        }
        
        // For non-members, check block-break first, then build
        // queryState falls back to the flag's default, so only an explicit value may stand before
        // build.
        StateFlag.State blockBreak = regions.queryState(Flags.BLOCK_BREAK, playerUuid);
        if (regions.isExplicitlySet(Flags.BLOCK_BREAK)) {
            return blockBreak == StateFlag.State.ALLOW;
        }
        return regions.testState(Flags.BUILD, playerUuid);
    }
    
    /**
     * Checks if a player can place blocks at a position.
     * 
     * @param worldName the world name
     * @param position the position
     * @param playerUuid the player UUID
     * @return true if placing is allowed
     */
    public boolean canPlaceBlock(String worldName, Vector3d position, UUID playerUuid) {
        ApplicableRegionSet regions = getApplicableRegions(worldName, position);
        
        // Check passthrough
        if (regions.testState(Flags.PASSTHROUGH)) {
            return true;
        }
        
        // Members of all applicable regions are always allowed
        if (regions.isMemberOfAll(playerUuid)) {
            return true;
        }
        
        // For non-members, check block-place first, then build
        // queryState falls back to the flag's default, so only an explicit value may stand before
        // build.
        StateFlag.State blockPlace = regions.queryState(Flags.BLOCK_PLACE, playerUuid);
        if (regions.isExplicitlySet(Flags.BLOCK_PLACE)) {
            return blockPlace == StateFlag.State.ALLOW;
        }
        return regions.testState(Flags.BUILD, playerUuid);
    }
    
    /**
     * Checks if a player can use blocks (doors, buttons, levers) at a position.
     * 
     * @param worldName the world name
     * @param position the position
     * @param playerUuid the player UUID
     * @return true if using is allowed
     */
    public boolean canUseBlock(String worldName, Vector3d position, UUID playerUuid) {
        ApplicableRegionSet regions = getApplicableRegions(worldName, position);
        
        // Members of all applicable regions are always allowed
        if (regions.isMemberOfAll(playerUuid)) {
            return true;
        }
        
        return regions.testState(Flags.USE, playerUuid);
    }
    
    /**
     * Checks if a player can access chests/inventories at a position.
     * 
     * @param worldName the world name
     * @param position the position
     * @param playerUuid the player UUID
     * @return true if access is allowed
     */
    public boolean canAccessChest(String worldName, Vector3d position, UUID playerUuid) {
        ApplicableRegionSet regions = getApplicableRegions(worldName, position);
        
        // Members of all applicable regions are always allowed
        if (regions.isMemberOfAll(playerUuid)) {
            return true;
        }
        
        return regions.testState(Flags.CHEST_ACCESS, playerUuid);
    }
    
    /**
     * Checks if a player is a member of all applicable regions.
     * 
     * @param worldName the world name
     * @param position the position
     * @param playerUuid the player UUID
     * @return true if member of all
     */
    public boolean isMemberOfAll(String worldName, Vector3d position, UUID playerUuid) {
        ApplicableRegionSet regions = getApplicableRegions(worldName, position);
        return regions.isMemberOfAll(playerUuid);
    }
    
    /**
     * Checks if a player is a member of any applicable region.
     * 
     * @param worldName the world name
     * @param position the position
     * @param playerUuid the player UUID
     * @return true if member of any
     */
    public boolean isMemberOfAny(String worldName, Vector3d position, UUID playerUuid) {
        ApplicableRegionSet regions = getApplicableRegions(worldName, position);
        return regions.isMemberOfAny(playerUuid);
    }
    
    /**
     * Checks if a player is an owner of any applicable region.
     * 
     * @param worldName the world name
     * @param position the position
     * @param playerUuid the player UUID
     * @return true if owner of any
     */
    public boolean isOwnerOfAny(String worldName, Vector3d position, UUID playerUuid) {
        ApplicableRegionSet regions = getApplicableRegions(worldName, position);
        return regions.isOwnerOfAny(playerUuid);
    }
}
