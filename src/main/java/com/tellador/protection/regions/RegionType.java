package com.tellador.protection.regions;

/**
 * The kinds of protected region.
 */
public enum RegionType {
    /** A box between two corners */
    CUBOID("cuboid"),

    /** A polygon base extended between two heights */
    POLYGONAL("polygonal"),

    /** The whole world */
    GLOBAL("global");

    /**
     * The name shown by /rg list and /rg info and stored in regions.json, where fromName reads it
     * back.
     */
    private final String name;

    RegionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Gets a RegionType by name; null for a null or unknown name.
     */
    public static RegionType fromName(String name) {
        if (name == null) return null;
        for (RegionType type : values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
