package com.tellador.protection.flags;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * A flag that has a binary state: ALLOW or DENY.
 */
public class StateFlag extends Flag<StateFlag.State> {
    
    /**
     * Represents the state of a flag.
     */
    public enum State {
        /** Action is allowed */
        ALLOW,
        /** Action is denied */
        DENY;
        
        /**
         * Gets the opposite state.
         */
        public State opposite() {
            return this == ALLOW ? DENY : ALLOW;
        }
    }
    
    private final State defaultState;
    
    /**
     * Creates a new state flag.
     *
     * @param name The flag name
     * @param defaultAllow The default state (true = ALLOW, false = DENY)
     */
    public StateFlag(String name, boolean defaultAllow) {
        super(name);
        this.defaultState = defaultAllow ? State.ALLOW : State.DENY;
    }
    
    /**
     * Creates a new state flag with a default region group.
     *
     * @param name The flag name
     * @param defaultAllow The default state
     * @param defaultGroup The default region group
     */
    public StateFlag(String name, boolean defaultAllow, RegionGroup defaultGroup) {
        super(name, defaultGroup);
        this.defaultState = defaultAllow ? State.ALLOW : State.DENY;
    }
    
    @Override
    public State getDefault() {
        // Never null, since the constructors always set ALLOW or DENY.
        return defaultState;
    }
    
    @Override
    public State parseInput(String input) throws InvalidFlagValueException {
        if (input == null || input.isEmpty()) {
            throw new InvalidFlagValueException("Input cannot be empty");
        }
        
        String normalized = input.toLowerCase().trim();
        
        return switch (normalized) {
            case "allow", "yes", "true", "on", "1" -> State.ALLOW;
            case "deny", "no", "false", "off", "0" -> State.DENY;
            default -> throw new InvalidFlagValueException(
                "Invalid state: '" + input + "'. Use 'allow' or 'deny'."
            );
        };
    }
    
    @Override
    public String stringify(State value) {
        return value != null ? value.name().toLowerCase() : "";
    }
    
    @Override
    public JsonElement marshal(State value) {
        // The stored form is "allow" or "deny", which parseInput accepts back.
        return value != null ? new JsonPrimitive(value.name().toLowerCase()) : null;
    }
    
    @Override
    public State unmarshal(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        String stringValue = json.getAsString();
        try {
            // Reuses parseInput, so stored "yes", "1" and similar also load. Unrecognized text
            // becomes null (unset) instead of failing the load.
            return parseInput(stringValue);
        } catch (InvalidFlagValueException e) {
            return null;
        }
    }
    
    /**
     * Null on either side counts as not DENY, so two nulls, or null with ALLOW, give ALLOW rather
     * than null.
     */
    @Override
    public State chooseValue(State currentValue, State newValue) {
        // Conservative: DENY beats ALLOW
        return (currentValue == State.DENY || newValue == State.DENY) ? State.DENY : State.ALLOW;
    }
    
    /**
     * Tests if a given state equals ALLOW.
     */
    public static boolean test(State state) {
        // Null counts as not allowed.
        return state == State.ALLOW;
    }
}
