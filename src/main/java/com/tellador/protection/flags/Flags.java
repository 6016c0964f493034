/*
 * Declares the built-in region flags as shared constants and registers them into a FlagRegistry.
 * Each constant is built through the Flag constructor, which also creates a companion
 * RegionGroupFlag named after it with a "-group" suffix. registerAll hands both the flag and that
 * companion to the registry. Registration conflicts are logged as warnings instead of aborting, so
 * one clash does not stop the remaining flags from being registered.
 */
package com.tellador.protection.flags;

import com.tellador.protection.flags.registry.FlagRegistry;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Standard flag definitions for TellaDor.
 */
public final class Flags {
    
    private static final Logger LOGGER = Logger.getLogger("TellaDor");
    
    /**
     * Private so the class only serves as a holder for the constants and the static registration
     * methods.
     */
    private Flags() {}
    
    // Build permissions
    public static final StateFlag BUILD = new StateFlag("build", false, RegionGroup.NON_MEMBERS);
    /**
     * Passing NON_MEMBERS makes the companion group flag, e.g. "block-break-group", default to
     * NON_MEMBERS; flags without a group argument get ALL.
     */
    public static final StateFlag BLOCK_BREAK = new StateFlag("block-break", false, RegionGroup.NON_MEMBERS);
    public static final StateFlag BLOCK_PLACE = new StateFlag("block-place", false, RegionGroup.NON_MEMBERS);
    
    // Interaction permissions
    public static final StateFlag USE = new StateFlag("use", true);
    public static final StateFlag CHEST_ACCESS = new StateFlag("chest-access", false, RegionGroup.NON_MEMBERS);
    
    // Item permissions
    public static final StateFlag ITEM_PICKUP = new StateFlag("item-pickup", true);
    public static final StateFlag ITEM_DROP = new StateFlag("item-drop", true);
    public static final StateFlag CRAFTING = new StateFlag("crafting", true);
    
    // Movement
    public static final StateFlag ENTRY = new StateFlag("entry", true);
    public static final StateFlag EXIT = new StateFlag("exit", true);
    
    // Combat
    public static final StateFlag PVP = new StateFlag("pvp", true);
    public static final StateFlag DAMAGE = new StateFlag("damage", true);
    public static final StateFlag FALL_DAMAGE = new StateFlag("fall-damage", true);
    
    // Special
    public static final StateFlag PASSTHROUGH = new StateFlag("passthrough", false);
    /**
     * String flags keep the base default of null and the ALL group.
     */
    public static final StringFlag DENY_MESSAGE = new StringFlag("deny-message");
    public static final StringFlag GREET_TITLE = new StringFlag("greet-title");
    public static final StringFlag GREET_MESSAGE = new StringFlag("greet-message");
    public static final StringFlag FAREWELL_TITLE = new StringFlag("farewell-title");
    public static final StringFlag FAREWELL_MESSAGE = new StringFlag("farewell-message");
    
    // Notifications
    public static final StateFlag NOTIFY_ENTER = new StateFlag("notify-enter", true);
    public static final StateFlag NOTIFY_LEAVE = new StateFlag("notify-leave", true);
    
    /**
     * Register all standard flags in the given registry.
     */
    public static void registerAll(FlagRegistry registry) {
        // Build permissions
        registerSafe(registry, BUILD);
        registerSafe(registry, BLOCK_BREAK);
        registerSafe(registry, BLOCK_PLACE);
        
        // Interactions
        registerSafe(registry, USE);
        registerSafe(registry, CHEST_ACCESS);
        
        // Items
        registerSafe(registry, ITEM_PICKUP);
        registerSafe(registry, ITEM_DROP);
        registerSafe(registry, CRAFTING);
        
        // Movement
        registerSafe(registry, ENTRY);
        registerSafe(registry, EXIT);
        
        // Combat
        registerSafe(registry, PVP);
        registerSafe(registry, DAMAGE);
        registerSafe(registry, FALL_DAMAGE);
        
        // Special
        registerSafe(registry, PASSTHROUGH);
        registerSafe(registry, DENY_MESSAGE);
        registerSafe(registry, GREET_TITLE);
        registerSafe(registry, GREET_MESSAGE);
        registerSafe(registry, FAREWELL_TITLE);
        registerSafe(registry, FAREWELL_MESSAGE);
        
        // Notifications
        registerSafe(registry, NOTIFY_ENTER);
        registerSafe(registry, NOTIFY_LEAVE);
        
        // Reports registry.size() after all attempts, so the figure counts companion group flags
        // too and is not the number added by this call.
        LOGGER.info("Registered " + registry.size() + " flags");
    }
    
    /**
     * Registers the flag first; if that throws a conflict, the companion is skipped as well, while
     * a conflict on the companion leaves the flag itself registered.
     */
    private static void registerSafe(FlagRegistry registry, Flag<?> flag) {
        try {
            registry.register(flag);
            // The companion is null only for RegionGroupFlag instances, so for each constant above
            // this adds a second entry, e.g. "pvp" plus "pvp-group".
            if (flag.getRegionGroupFlag() != null) {
                registry.register(flag.getRegionGroupFlag());
            }
        } catch (FlagRegistry.FlagConflictException e) {
            LOGGER.log(Level.WARNING, "Failed to register flag: " + flag.getName(), e);
        }
    }
}
