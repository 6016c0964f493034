package com.tellador.protection.flags;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A flag that stores a set of values.
 *
 * @param <T> The type of elements in the set
 */
public class SetFlag<T> extends Flag<Set<T>> {
    
    private final Flag<T> elementFlag;
    
    /**
     * Creates a new set flag.
     *
     * @param name The flag name
     * @param elementFlag The flag type for set elements
     */
    public SetFlag(String name, Flag<T> elementFlag) {
        super(name);
        this.elementFlag = elementFlag;
    }
    
    /**
     * Creates a new set flag with a default region group.
     *
     * @param name The flag name
     * @param elementFlag The flag type for set elements
     * @param defaultGroup The default region group
     */
    public SetFlag(String name, Flag<T> elementFlag, RegionGroup defaultGroup) {
        super(name, defaultGroup);
        this.elementFlag = elementFlag;
    }
    
    public Flag<T> getElementFlag() {
        return elementFlag;
    }
    
    @Override
    public Set<T> parseInput(String input) throws InvalidFlagValueException {
        if (input == null || input.isEmpty()) {
            // This empty set is immutable, while non-empty input yields a mutable HashSet.
            return Collections.emptySet();
        }
        
        Set<T> result = new HashSet<>();
        // Elements cannot contain commas. Blank pieces are skipped and duplicates collapse, so "a,
        // ,a,b" gives {a, b}, and ", ," gives an empty set.
        String[] parts = input.split(",");
        
        for (String part : parts) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                // One invalid element aborts the whole parse with that element's exception. No
                // partial set is returned.
                T value = elementFlag.parseInput(trimmed);
                result.add(value);
            }
        }
        
        return result;
    }
    
    @Override
    public String stringify(Set<T> value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        
        StringBuilder sb = new StringBuilder();
        // Output follows HashSet iteration order, not input order.
        for (T element : value) {
            if (!sb.isEmpty()) {
                sb.append(", ");
            }
            sb.append(elementFlag.stringify(element));
        }
        
        return sb.toString();
    }
    
    @Override
    public JsonElement marshal(Set<T> value) {
        if (value == null) {
            return null;
        }
        
        JsonArray array = new JsonArray();
        for (T element : value) {
            JsonElement marshalledElement = elementFlag.marshal(element);
            // Elements that marshal to null are left out of the array.
            if (marshalledElement != null) {
                array.add(marshalledElement);
            }
        }
        
        return array;
    }
    
    @Override
    public Set<T> unmarshal(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        
        if (!json.isJsonArray()) {
            // Non-array JSON is treated as unset, not as an error.
            return null;
        }
        
        Set<T> result = new HashSet<>();
        JsonArray array = json.getAsJsonArray();
        
        for (JsonElement element : array) {
            T value = elementFlag.unmarshal(element);
            // Elements that unmarshal to null, such as unknown group names, are dropped without
            // error.
            if (value != null) {
                result.add(value);
            }
        }
        
        return result;
    }
    
    @Override
    public Set<T> chooseValue(Set<T> currentValue, Set<T> newValue) {
        // The result is the union, and neither argument is modified. For example, {a, b} merged
        // with {b, c} gives {a, b, c}.
        if (currentValue == null) return newValue;
        if (newValue == null) return currentValue;
        
        // Merge both sets - append new values
        Set<T> merged = new HashSet<>(currentValue);
        merged.addAll(newValue);
        return merged;
    }
}
