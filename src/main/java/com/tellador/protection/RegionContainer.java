package com.tellador.protection;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.hypixel.hytale.math.vector.Vector3d;
import com.tellador.protection.flags.registry.FlagRegistry;
import com.tellador.protection.managers.ApplicableRegionSet;
import com.tellador.protection.managers.RegionManager;
import com.tellador.protection.regions.ProtectedRegion;
import com.tellador.storage.RegionStorage;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Container for all world region managers.
 * Central access point for region queries across all worlds.
 * 
 * Also handles persistence for data not tied to specific regions,
 * such as player name mappings.
 */
public class RegionContainer {
    
    private static final Logger LOGGER = Logger.getLogger("TellaDor");
    private static final String PLAYER_NAMES_FILE = "player_names.json";
    
    private final RegionStorage storage;
    private final FlagRegistry flagRegistry;
    /**
     * Keyed by world name. ConcurrentHashMap rejects null keys, so a null world name throws on
     * lookup.
     */
    private final Map<String, RegionManager> managers;
    
    // Player name storage (not tied to specific regions)
    private final Map<UUID, String> playerNames;
    private final Gson gson;
    private final Path dataFolder;
    
    public RegionContainer(RegionStorage storage, FlagRegistry flagRegistry) {
        this.storage = storage;
        this.flagRegistry = flagRegistry;
        this.managers = new ConcurrentHashMap<>();
        this.playerNames = new ConcurrentHashMap<>();
        this.gson = new GsonBuilder().setPrettyPrinting().create();
        // A relative path, resolved against the server's working directory.
        this.dataFolder = Path.of("mods/TellaDor");
    }
    
    /**
     * Gets or creates a region manager for a world.
     */
    public RegionManager get(String worldName) {
        // Atomic per key, so each world gets exactly one manager. A manager is created for any
        // name asked about, even by a query, and is not loaded from storage here; load() does
        // that.
        return managers.computeIfAbsent(worldName, name -> 
                new RegionManager(name, storage, flagRegistry));
    }
    
    /**
     * Gets a region manager for a world if it exists.
     */
    public RegionManager getIfLoaded(String worldName) {
        // Unlike get, never creates a manager. Returns null for unseen worlds.
        return managers.get(worldName);
    }
    
    /**
     * Checks if a world's regions are loaded.
     */
    public boolean isLoaded(String worldName) {
        return managers.containsKey(worldName);
    }
    
    /**
     * Gets all loaded world names.
     */
    public Set<String> getLoadedWorlds() {
        // Live read-only view that follows later loads and unloads.
        return Collections.unmodifiableSet(managers.keySet());
    }
    
    /**
     * Gets all loaded region managers.
     */
    public Collection<RegionManager> getAllManagers() {
        return Collections.unmodifiableCollection(managers.values());
    }
    
    /**
     * Creates a new region query.
     */
    public RegionQuery createQuery() {
        return new RegionQuery(this);
    }
    
    /**
     * Convenience method to get applicable regions at a location.
     */
    public ApplicableRegionSet getApplicableRegions(String worldName, int x, int y, int z) {
        RegionManager manager = get(worldName);
        return manager.getApplicableRegionSet(x, y, z);
    }
    
    /**
     * Convenience method to get applicable regions at a position.
     */
    public ApplicableRegionSet getApplicableRegions(String worldName, Vector3d position) {
        // Math.floor rather than a cast, so negative coordinates map to the right block: x = -0.5
        // gives block -1, whereas (int) -0.5 gives 0.
        return getApplicableRegions(worldName, 
                (int) Math.floor(position.x), 
                (int) Math.floor(position.y), 
                (int) Math.floor(position.z));
    }
    
    /**
     * Finds a region by ID across all worlds.
     * 
     * @param id the region ID to find
     * @return the region, or null if not found
     */
    public ProtectedRegion findRegion(String id) {
        // Map iteration order is unspecified. If the same ID exists in several worlds, which one
        // is returned is not fixed.
        for (RegionManager manager : managers.values()) {
            ProtectedRegion region = manager.getRegion(id);
            if (region != null) {
                return region;
            }
        }
        return null;
    }
    
    /**
     * Gets all regions owned by a player across all worlds.
     * 
     * @param playerUuid the player UUID
     * @return map of world name to list of regions
     */
    public Map<String, List<ProtectedRegion>> getRegionsOwnedBy(UUID playerUuid) {
        // Worlds where the player owns nothing are omitted, so no ownership gives an empty map.
        Map<String, List<ProtectedRegion>> result = new HashMap<>();
        for (RegionManager manager : managers.values()) {
            List<ProtectedRegion> owned = manager.getRegionsOwnedBy(playerUuid);
            if (!owned.isEmpty()) {
                result.put(manager.getWorldName(), owned);
            }
        }
        return result;
    }
    
    /**
     * Loads regions for all known worlds.
     */
    public void loadAll() {
        Set<String> worlds = storage.getKnownWorlds();
        for (String worldName : worlds) {
            RegionManager manager = get(worldName);
            manager.load();
        }
        LOGGER.info("Loaded regions for " + worlds.size() + " worlds");
    }
    
    /**
     * Loads regions for a specific world.
     */
    public void load(String worldName) {
        RegionManager manager = get(worldName);
        manager.load();
    }
    
    /**
     * Saves all loaded regions.
     */
    public void saveAll() {
        for (RegionManager manager : managers.values()) {
            manager.save();
        }
        LOGGER.info("Saved regions for " + managers.size() + " worlds");
    }
    
    /**
     * Saves regions for a specific world.
     */
    public void save(String worldName) {
        RegionManager manager = managers.get(worldName);
        if (manager != null) {
            manager.save();
        }
    }
    
    /**
     * Saves only changed regions across all worlds.
     */
    public void saveChanges() {
        for (RegionManager manager : managers.values()) {
            manager.saveChanges();
        }
    }
    
    /**
     * Unloads a world's regions.
     */
    public void unload(String worldName, boolean save) {
        // Unloading a world that was never created does nothing.
        RegionManager manager = managers.get(worldName);
        if (manager != null) {
            if (save) {
                manager.save();
            }
            managers.remove(worldName);
        }
    }
    
    /**
     * Gets the total region count across all loaded worlds.
     */
    public int getTotalRegionCount() {
        int total = 0;
        for (RegionManager manager : managers.values()) {
            total += manager.size();
        }
        return total;
    }
    
    /**
     * Gets statistics about loaded regions.
     */
    public Map<String, Integer> getStatistics() {
        // Insertion order keeps "worlds" and "totalRegions" ahead of the per-world
        // "regions_<world>" entries.
        Map<String, Integer> stats = new LinkedHashMap<>();
        stats.put("worlds", managers.size());
        stats.put("totalRegions", getTotalRegionCount());
        
        for (RegionManager manager : managers.values()) {
            stats.put("regions_" + manager.getWorldName(), manager.size());
        }
        
        return stats;
    }
    
    // ==================== Player Name Storage ====================
    
    /**
     * Sets a player's name mapping.
     * 
     * @param uuid the player UUID
     * @param name the player name
     */
    public void setPlayerName(UUID uuid, String name) {
        // Nulls are ignored because the concurrent map rejects them. Every accepted call rewrites
        // the whole names file.
        if (uuid == null || name == null) {
            return;
        }
        playerNames.put(uuid, name);
        savePlayerNames();
    }
    
    /**
     * Gets a player's name by UUID.
     * 
     * @param uuid the player UUID
     * @return the player name, or null if not found
     */
    public String getPlayerName(UUID uuid) {
        return playerNames.get(uuid);
    }
    
    /**
     * Loads player names from disk.
     */
    public void loadPlayerNames() {
        Path file = dataFolder.resolve(PLAYER_NAMES_FILE);
        // A missing file leaves the in-memory names untouched.
        if (!Files.exists(file)) {
            return;
        }
        
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // JSON object keys are strings, so UUIDs are read as strings and parsed per entry.
            Type type = new TypeToken<Map<String, String>>(){}.getType();
            // Entries are merged into the current map, not replacing it. Names already held but
            // absent from the file stay.
            Map<String, String> data = gson.fromJson(reader, type);
            if (data != null) {
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    try {
                        // A bad key skips only that entry. A null name makes the concurrent map
                        // throw, which ends the load at the catch below; entries read before it
                        // stay.
                        UUID uuid = UUID.fromString(entry.getKey());
                        playerNames.put(uuid, entry.getValue());
                    } catch (IllegalArgumentException e) {
                        // Skip invalid UUIDs
                    }
                }
            }
            // The count includes names that were in memory before loading.
            LOGGER.info("Loaded " + playerNames.size() + " player names");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to load player names", e);
        }
    }
    
    /**
     * Saves player names to disk.
     */
    public void savePlayerNames() {
        Path file = dataFolder.resolve(PLAYER_NAMES_FILE);
        try {
            // Created first so the first save works when the folder does not exist yet.
            Files.createDirectories(dataFolder);
            Map<String, String> data = new LinkedHashMap<>();
            for (Map.Entry<UUID, String> entry : playerNames.entrySet()) {
                data.put(entry.getKey().toString(), entry.getValue());
            }
            // Overwrites the file with the full map each time. Any failure is only logged, and the
            // in-memory names stay.
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                gson.toJson(data, writer);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to save player names", e);
        }
    }
}
