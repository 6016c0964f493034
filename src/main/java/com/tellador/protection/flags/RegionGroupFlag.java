/*
 * Parses, prints and stores a RegionGroup value, used as the companion that sets which players
 * another flag applies to. Text input accepts several aliases, while stringify and marshal always
 * write the group's short name, which fromName reads back on unmarshal.
 */
package com.tellador.protection.flags;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * A flag for storing a RegionGroup value.
 */
public class RegionGroupFlag extends Flag<RegionGroup> {
    
    private final RegionGroup defaultValue;
    
    /**
     * Creates a new region group flag.
     *
     * @param name The flag name
     * @param defaultValue The default value
     */
    public RegionGroupFlag(String name, RegionGroup defaultValue) {
        // Because this object is a RegionGroupFlag, the base constructor creates no companion for
        // it, which stops an endless chain of "-group-group" flags.
        super(name, RegionGroup.ALL);
        this.defaultValue = defaultValue;
    }
    
    @Override
    public RegionGroup getDefault() {
        // Returns the constructor's value, e.g. NON_MEMBERS for the companion of BUILD, not the
        // ALL passed to the base class.
        return defaultValue;
    }
    
    @Override
    public RegionGroup parseInput(String input) throws InvalidFlagValueException {
        if (input == null || input.isEmpty()) {
            throw new InvalidFlagValueException("Group value cannot be empty");
        }
        
        String trimmed = input.trim().toLowerCase();
        
        RegionGroup result = switch (trimmed) {
            case "owners", "owner" -> RegionGroup.OWNERS;
            case "members", "member" -> RegionGroup.MEMBERS;
            case "nonowners", "nonowner", "non-owners", "non-owner" -> RegionGroup.NON_OWNERS;
            case "nonmembers", "nonmember", "non-members", "non-member" -> RegionGroup.NON_MEMBERS;
            case "all", "everyone", "anyone" -> RegionGroup.ALL;
            case "none", "noone", "nobody" -> RegionGroup.NONE;
            default -> RegionGroup.fromName(trimmed);
        };
        
        // Input matching no alias, such as "guests", falls through to fromName, and its null
        // result is turned into an exception here.
        if (result == null) {
            throw new InvalidFlagValueException(
                "Unknown group: " + input + ". Valid: all, members, owners, nonmembers, nonowners, none"
            );
        }
        
        return result;
    }
    
    @Override
    public String stringify(RegionGroup value) {
        return value != null ? value.getName() : "";
    }
    
    @Override
    public JsonElement marshal(RegionGroup value) {
        return value != null ? new JsonPrimitive(value.getName()) : null;
    }
    
    @Override
    public RegionGroup unmarshal(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // Unknown stored names yield null instead of an exception.
        return RegionGroup.fromName(json.getAsString());
    }
}
