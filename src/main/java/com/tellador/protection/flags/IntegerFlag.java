package com.tellador.protection.flags;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * A flag that stores an integer value.
 */
public class IntegerFlag extends Flag<Integer> {
    
    /**
     * A null bound leaves that side open.
     */
    private final Integer minValue;
    private final Integer maxValue;
    
    /**
     * Creates a new integer flag.
     *
     * @param name The flag name
     */
    public IntegerFlag(String name) {
        this(name, null, null);
    }
    
    /**
     * Creates a new integer flag with min/max constraints.
     *
     * @param name The flag name
     * @param minValue The minimum value (null for no minimum)
     * @param maxValue The maximum value (null for no maximum)
     */
    public IntegerFlag(String name, Integer minValue, Integer maxValue) {
        super(name);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
    
    @Override
    public Integer parseInput(String input) throws InvalidFlagValueException {
        if (input == null || input.isEmpty()) {
            throw new InvalidFlagValueException("Input cannot be empty");
        }
        
        try {
            // parseInt rejects decimals such as "1.5" and values beyond int range such as
            // "3000000000". Both are reported as an invalid integer.
            int value = Integer.parseInt(input.trim());
            // Range errors from validate pass straight through, because only NumberFormatException
            // is caught here.
            return validate(value);
        } catch (NumberFormatException e) {
            throw new InvalidFlagValueException("Invalid integer: '" + input + "'");
        }
    }
    
    @Override
    public Integer validate(Integer value) throws InvalidFlagValueException {
        if (value == null) {
            return null;
        }
        
        // Both bounds are inclusive. With min 1 and max 10, the values 1 and 10 pass, while 0 and
        // 11 fail.
        if (minValue != null && value < minValue) {
            throw new InvalidFlagValueException("Value must be at least " + minValue);
        }
        
        if (maxValue != null && value > maxValue) {
            throw new InvalidFlagValueException("Value must be at most " + maxValue);
        }
        
        return value;
    }
    
    @Override
    public JsonElement marshal(Integer value) {
        return value != null ? new JsonPrimitive(value) : null;
    }
    
    @Override
    public Integer unmarshal(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // Stored values skip validate, so bounds apply only to parsed input.
        return json.getAsInt();
    }
}
