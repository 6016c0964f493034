/*
 * Keeps flags in a concurrent map keyed by the lower-cased name, so names that differ only in case
 * collide and lookups ignore case. register refuses a taken key, while registerForce overwrites
 * it.
 */
package com.tellador.protection.flags.registry;

import com.tellador.protection.flags.Flag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleFlagRegistry implements FlagRegistry {

    private final Map<String, Flag<?>> flags;

    public SimpleFlagRegistry() {
        this.flags = new ConcurrentHashMap<>();
    }

    @Override
    public void register(Flag<?> flag) throws FlagConflictException {
        Objects.requireNonNull(flag, "Flag cannot be null");
        
        // The root locale keeps lower-casing independent of the default locale; for example, 'PvP'
        // and 'pvp' both become key 'pvp'.
        String name = flag.getName().toLowerCase(Locale.ROOT);
        if (flags.containsKey(name)) {
            throw new FlagConflictException("A flag named '" + flag.getName() + "' is already registered");
        }

        flags.put(name, flag);
    }

    /**
     * Replaces any flag already stored under the same lower-cased name instead of throwing.
     */
    public void registerForce(Flag<?> flag) {
        Objects.requireNonNull(flag, "Flag cannot be null");
        String name = flag.getName().toLowerCase(Locale.ROOT);
        flags.put(name, flag);
    }

    @Override
    public Optional<Flag<?>> get(String name) {
        if (name == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(flags.get(name.toLowerCase(Locale.ROOT)));
    }

    @Override
    public Collection<Flag<?>> getAll() {
        return Collections.unmodifiableCollection(flags.values());
    }

    /**
     * Returns a fresh list of the stored lower-cased keys in natural string order, so callers may
     * change it.
     */
    public List<String> getSortedNames() {
        List<String> names = new ArrayList<>(flags.keySet());
        Collections.sort(names);
        return names;
    }
}
