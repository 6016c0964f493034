package com.tellador.protection.flags;

/**
 * Defines which groups of players a flag applies to.
 */
public enum RegionGroup {
    /** Only region owners */
    OWNERS("owners"),
    
    /** Owners and members */
    MEMBERS("members"),
    
    /** Everyone except owners */
    NON_OWNERS("nonowners"),
    
    /** Only non-members (neither owners nor members) */
    NON_MEMBERS("nonmembers"),
    
    /** Everyone */
    ALL("all"),
    
    /** No one */
    NONE("none");
    
    /**
     * These lowercase names are the stored form. RegionGroupFlag.marshal writes them and fromName
     * reads them back, so renaming one stops saved values from resolving.
     */
    private final String name;
    
    RegionGroup(String name) {
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Checks if this group contains a given player relationship.
     *
     * @param membership The player's membership level
     * @return true if this group contains the given membership
     */
    public boolean contains(RegionMembership membership) {
        return switch (this) {
            case OWNERS -> membership == RegionMembership.OWNER;
            // MEMBERS includes owners, so NON_MEMBERS is its exact complement. NON_OWNERS still
            // includes members.
            case MEMBERS -> membership == RegionMembership.OWNER || membership == RegionMembership.MEMBER;
            // A null membership counts as a non-owner, and every other case except ALL returns
            // false for it.
            case NON_OWNERS -> membership != RegionMembership.OWNER;
            case NON_MEMBERS -> membership == RegionMembership.NON_MEMBER;
            case ALL -> true;
            case NONE -> false;
        };
    }
    
    /**
     * Gets a RegionGroup by name.
     */
    public static RegionGroup fromName(String name) {
        // Null or unknown names return null rather than throwing, so callers must check the
        // result.
        if (name == null) return null;
        for (RegionGroup group : values()) {
            if (group.name.equalsIgnoreCase(name)) {
                return group;
            }
        }
        return null;
    }
    
    /**
     * Player's membership relationship to a region.
     */
    public enum RegionMembership {
        OWNER,
        MEMBER,
        NON_MEMBER
    }
}
