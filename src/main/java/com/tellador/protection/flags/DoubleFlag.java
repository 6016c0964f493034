package com.tellador.protection.flags;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * A flag that stores a double value.
 */
public class DoubleFlag extends Flag<Double> {
    
    /**
     * Either bound may be null to leave that side open.
     */
    private final Double minValue;
    private final Double maxValue;
    
    /**
     * Creates a new double flag.
     *
     * @param name The flag name
     */
    public DoubleFlag(String name) {
        this(name, null, null);
    }
    
    /**
     * Creates a new double flag with min/max constraints.
     *
     * @param name The flag name
     * @param minValue The minimum value (null for no minimum)
     * @param maxValue The maximum value (null for no maximum)
     */
    public DoubleFlag(String name, Double minValue, Double maxValue) {
        super(name);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
    
    @Override
    public Double parseInput(String input) throws InvalidFlagValueException {
        if (input == null || input.isEmpty()) {
            throw new InvalidFlagValueException("Input cannot be empty");
        }
        
        try {
            double value = Double.parseDouble(input.trim());
            return validate(value);
        } catch (NumberFormatException e) {
            throw new InvalidFlagValueException("Invalid number: '" + input + "'");
        }
    }
    
    @Override
    public Double validate(Double value) throws InvalidFlagValueException {
        if (value == null) {
            return null;
        }
        
        // NaN fails every comparison, so without this check it would pass both bounds below.
        // Double.parseDouble accepts "NaN" and "Infinity", so those inputs reach this point.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new InvalidFlagValueException("Value must be a finite number");
        }
        
        // Both bounds are inclusive. With min 0.0, the value 0.0 passes and -0.1 fails.
        if (minValue != null && value < minValue) {
            throw new InvalidFlagValueException("Value must be at least " + minValue);
        }
        
        if (maxValue != null && value > maxValue) {
            throw new InvalidFlagValueException("Value must be at most " + maxValue);
        }
        
        return value;
    }
    
    @Override
    public JsonElement marshal(Double value) {
        return value != null ? new JsonPrimitive(value) : null;
    }
    
    @Override
    public Double unmarshal(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // Stored values are returned without validate, so bounds apply only to input that goes
        // through parseInput.
        return json.getAsDouble();
    }
}
