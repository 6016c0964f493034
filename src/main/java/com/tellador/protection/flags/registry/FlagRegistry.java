/*
 * Defines a name-keyed catalogue of flags: register rejects a taken name with a checked exception,
 * and the lookup, presence and count helpers all build on get and getAll.
 */
package com.tellador.protection.flags.registry;

import com.tellador.protection.flags.Flag;

import java.util.Collection;
import java.util.Optional;

public interface FlagRegistry {

    void register(Flag<?> flag) throws FlagConflictException;

    Optional<Flag<?>> get(String name);

    default Flag<?> getOrNull(String name) {
        return get(name).orElse(null);
    }

    Collection<Flag<?>> getAll();

    default boolean isRegistered(String name) {
        return get(name).isPresent();
    }

    default int size() {
        return getAll().size();
    }

    /**
     * Checked exception that register throws when the name is already taken.
     */
    class FlagConflictException extends Exception {
        public FlagConflictException(String message) {
            super(message);
        }
    }
}
