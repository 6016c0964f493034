package com.tellador.protection.flags;

import com.google.gson.JsonElement;

import java.util.Objects;

/**
 * Base class for all flags in TellaDor.
 * Flags define region behavior.
 *
 * @param <T> The type of value this flag stores
 */
public abstract class Flag<T> {
    
    private final String name;
    private final RegionGroup defaultGroup;
    private final RegionGroupFlag regionGroupFlag;
    
    /**
     * Creates a new flag with default region group ALL.
     *
     * @param name The flag name
     */
    protected Flag(String name) {
        this(name, RegionGroup.ALL);
    }
    
    /**
     * Creates a new flag with a specified default region group.
     *
     * @param name The flag name
     * @param defaultGroup The default region group
     */
    protected Flag(String name, RegionGroup defaultGroup) {
        this.name = name;
        this.defaultGroup = defaultGroup;
        // Every flag gets a companion named name + "-group" that carries the same default group.
        // For example, "build" gets "build-group" defaulting to NON_MEMBERS. RegionGroupFlag
        // itself gets none, because otherwise each companion would build its own companion with no
        // end.
        this.regionGroupFlag = (this instanceof RegionGroupFlag) ? null : 
            new RegionGroupFlag(name + "-group", defaultGroup);
    }
    
    public String getName() {
        return name;
    }
    
    public RegionGroup getDefaultGroup() {
        return defaultGroup;
    }
    
    /**
     * Null for RegionGroupFlag instances.
     */
    public RegionGroupFlag getRegionGroupFlag() {
        return regionGroupFlag;
    }
    
    /**
     * Gets the default value for this flag.
     */
    public T getDefault() {
        // Null means no default. StateFlag and RegionGroupFlag override this.
        return null;
    }
    
    /**
     * Parses a user input string into a value of this flag type.
     *
     * @param input The string input from user
     * @return The parsed value
     * @throws InvalidFlagValueException if the input is invalid
     */
    public abstract T parseInput(String input) throws InvalidFlagValueException;
    
    /**
     * Converts a value to its string representation.
     *
     * @param value The value to stringify
     * @return String representation
     */
    public String stringify(T value) {
        // Null renders as "", so for a StringFlag an unset value and an empty one look the same.
        return value != null ? value.toString() : "";
    }
    
    /**
     * Marshals a value to JSON for storage.
     *
     * @param value The value to marshal
     * @return JSON representation
     */
    public abstract JsonElement marshal(T value);
    
    /**
     * Unmarshals a value from JSON.
     *
     * @param json The JSON to unmarshal
     * @return The unmarshalled value
     */
    public abstract T unmarshal(JsonElement json);
    
    /**
     * Validates a parsed value.
     *
     * @param value The value to validate
     * @return The validated value
     * @throws InvalidFlagValueException if validation fails
     */
    public T validate(T value) throws InvalidFlagValueException {
        // The base class performs no checks. The numeric subclasses override this and call it from
        // parseInput.
        return value;
    }
    
    /**
     * Determines which value to use when merging flag values from multiple sources.
     * Default implementation prioritizes the current value.
     *
     * @param currentValue The current value
     * @param newValue The new value that would be applied
     * @return The value that should be used
     */
    public T chooseValue(T currentValue, T newValue) {
        // Keeps the current value even when it is null. StateFlag and SetFlag override this with
        // their own merge rules.
        return currentValue;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Flag<?> other)) return false;
        // Identity is the name alone. Two flags with the same name but different value types are
        // equal and hash the same.
        return name.equals(other.name);
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
    
    @Override
    public String toString() {
        return name;
    }
    
    /**
     * Exception thrown when a flag value is invalid.
     */
    public static class InvalidFlagValueException extends Exception {
        public InvalidFlagValueException(String message) {
            super(message);
        }
        
        public InvalidFlagValueException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
