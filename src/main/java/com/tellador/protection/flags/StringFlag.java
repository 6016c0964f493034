package com.tellador.protection.flags;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * A flag that stores a string value.
 */
public class StringFlag extends Flag<String> {
    
    /**
     * Creates a new string flag.
     *
     * @param name The flag name
     */
    public StringFlag(String name) {
        super(name);
    }
    
    /**
     * Creates a new string flag with a default region group.
     *
     * @param name The flag name
     * @param defaultGroup The default region group
     */
    public StringFlag(String name, RegionGroup defaultGroup) {
        super(name, defaultGroup);
    }
    
    @Override
    public String parseInput(String input) throws InvalidFlagValueException {
        // Only null is rejected. Input is not trimmed, so surrounding whitespace is kept as given.
        if (input == null) {
            throw new InvalidFlagValueException("Input cannot be null");
        }
        // Empty string is valid
        return input;
    }
    
    @Override
    public JsonElement marshal(String value) {
        // An empty string is stored as "" and stays distinct from null in storage, even though
        // stringify shows both as "".
        return value != null ? new JsonPrimitive(value) : null;
    }
    
    @Override
    public String unmarshal(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        return json.getAsString();
    }
}
