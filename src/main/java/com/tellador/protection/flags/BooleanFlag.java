package com.tellador.protection.flags;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * A flag that has a boolean value.
 */
public class BooleanFlag extends Flag<Boolean> {
    
    /**
     * Creates a new boolean flag.
     *
     * @param name The flag name
     */
    public BooleanFlag(String name) {
        super(name);
    }
    
    /**
     * Creates a new boolean flag with a default region group.
     *
     * @param name The flag name
     * @param defaultGroup The default region group
     */
    public BooleanFlag(String name, RegionGroup defaultGroup) {
        super(name, defaultGroup);
    }
    
    @Override
    public Boolean parseInput(String input) throws InvalidFlagValueException {
        if (input == null || input.isEmpty()) {
            throw new InvalidFlagValueException("Input cannot be empty");
        }
        
        // Trimming happens after the emptiness check, so whitespace-only input reaches the switch
        // and is rejected there as an invalid boolean, not as empty.
        String normalized = input.toLowerCase().trim();
        
        // Accepts the same words as StateFlag.parseInput, so "on"/"off" and "1"/"0" work for both
        // kinds of flag.
        return switch (normalized) {
            case "true", "yes", "on", "1" -> true;
            case "false", "no", "off", "0" -> false;
            default -> throw new InvalidFlagValueException(
                "Invalid boolean: '" + input + "'. Use 'true' or 'false'."
            );
        };
    }
    
    @Override
    public JsonElement marshal(Boolean value) {
        // Null stays null, so an unset value is never stored as false.
        return value != null ? new JsonPrimitive(value) : null;
    }
    
    @Override
    public Boolean unmarshal(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        return json.getAsBoolean();
    }
}
