/*
 * Stores each world's regions as JSON in dataFolder/worldName/regions.json. saveRegions builds a
 * root object with version, world name and a "regions" array filled by serializeRegion.
 * loadRegions parses that array and rebuilds each entry with deserializeRegion, noting parent ids
 * as it goes. It links parents in a second pass through resolveParentReferences, so a child may
 * come before its parent in the file. Flag values are converted by each Flag's marshal and
 * unmarshal, and flag names are looked up in a FlagRegistry. A region that fails to load is logged
 * and skipped, but a failure of the file as a whole is thrown.
 */
package com.tellador.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.math.vector.Vector2i;
import com.hypixel.hytale.math.vector.Vector3i;
import com.tellador.domains.DefaultDomain;
import com.tellador.protection.flags.Flag;
import com.tellador.protection.flags.registry.FlagRegistry;
import com.tellador.protection.regions.GlobalProtectedRegion;
import com.tellador.protection.regions.ProtectedCuboidRegion;
import com.tellador.protection.regions.ProtectedPolygonalRegion;
import com.tellador.protection.regions.ProtectedRegion;
import com.tellador.protection.regions.RegionType;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Manages region persistence using JSON format.
 * Stores regions in the {dataFolder}/{world}/regions.json file.
 */
public class JsonRegionStorage implements RegionStorage {
    private static final Logger LOGGER = Logger.getLogger("TellaDor");
    /**
     * File name looked up inside each world's folder; getKnownWorlds and hasWorld test for it too.
     */
    private static final String REGIONS_FILE = "regions.json";
    
    private final Path dataFolder;
    private final FlagRegistry flagRegistry;
    private final Gson gson;
    
    public JsonRegionStorage(Path dataFolder, FlagRegistry flagRegistry) {
        this.dataFolder = dataFolder;
        this.flagRegistry = flagRegistry;
        this.gson = new GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .create();
    }
    
    /**
     * Loads all regions for a world from JSON storage.
     * 
     * <p>Returns an empty set if the regions file doesn't exist.
     * 
     * @param worldName the world to load regions for
     * @param flagRegistry the flag registry for deserialization
     * @return the set of loaded regions, or empty set if file doesn't exist
     */
    @Override
    public Set<ProtectedRegion> loadRegions(String worldName, FlagRegistry flagRegistry) {
        Path worldFolder = dataFolder.resolve(worldName);
        Path regionsFile = worldFolder.resolve(REGIONS_FILE);
        
        // A missing file gives a new mutable HashSet, unlike a damaged file, which throws below.
        if (!Files.exists(regionsFile)) {
            LOGGER.fine("No regions file for world: " + worldName);
            return new HashSet<>();
        }
        
        try (Reader reader = Files.newBufferedReader(regionsFile, StandardCharsets.UTF_8)) {
            // Any failure reading or parsing the whole file, including a missing "regions" array,
            // is logged and thrown, so that a damaged file is not taken for an empty one and
            // overwritten by the next save.
            JsonElement parsed = JsonParser.parseReader(reader);
            // An empty file holds no regions.
            if (parsed.isJsonNull()) {
                return new HashSet<>();
            }
            // A root that is not an object, for example a bare array, throws here and is rethrown
            // by the outer catch.
            JsonObject root = parsed.getAsJsonObject();
            JsonArray regionsArray = root.getAsJsonArray("regions");
            
            Set<ProtectedRegion> regions = new HashSet<>();
            // Child id to parent id, filled during the first pass. Linking waits until every
            // region exists, because the parent may appear later in the array or may not have
            // loaded.
            Map<String, String> parentReferences = new HashMap<>();
            
            // First pass: create all regions
            for (JsonElement element : regionsArray) {
                // This cast sits outside the per-region try, so an array element that is not an
                // object aborts the whole load rather than being skipped.
                JsonObject regionObj = element.getAsJsonObject();
                
                try {
                    // A region with bad data is logged and skipped here. Its parent link is then
                    // never recorded, and children naming it keep no parent.
                    ProtectedRegion region = deserializeRegion(regionObj, worldName, flagRegistry);
                    regions.add(region);
                    
                    // Store parent reference for second pass
                    if (regionObj.has("parent") && !regionObj.get("parent").isJsonNull()) {
                        parentReferences.put(region.getId(), regionObj.get("parent").getAsString());
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Failed to load region from JSON", e);
                }
            }
            
            // Second pass: resolve parent references
            resolveParentReferences(regions, parentReferences);
            
            // The count excludes regions skipped above.
            LOGGER.info("Loaded " + regions.size() + " regions for world: " + worldName);
            return regions;
            
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Failed to load regions for world: " + worldName, e);
            // Wrapped as an unchecked exception, so the caller gets a failure instead of an empty
            // set it might later save over the file.
            throw new IllegalStateException("Failed to load regions for world: " + worldName, e);
        }
    }
    
    /**
     * Saves regions for a world to JSON storage.
     * 
     * @param worldName the world identifier
     * @param regions the regions to save
     */
    @Override
    public void saveRegions(String worldName, Set<ProtectedRegion> regions) {
        Path worldFolder = dataFolder.resolve(worldName);
        Path regionsFile = worldFolder.resolve(REGIONS_FILE);
        
        try {
            // Does nothing if the folder exists, so the first save of a new world works.
            Files.createDirectories(worldFolder);
            
            JsonObject root = new JsonObject();
            // Neither "version" nor "world" is read back by loadRegions.
            root.addProperty("version", 1);
            root.addProperty("world", worldName);
            
            JsonArray regionsArray = new JsonArray();
            
            // Array order follows the set's iteration order; loading does not depend on it because
            // of the two-pass parent linking.
            for (ProtectedRegion region : regions) {
                JsonObject regionObj = serializeRegion(region);
                regionsArray.add(regionObj);
            }
            
            root.add("regions", regionsArray);
            
            // Write to file with pretty printing
            try (Writer writer = Files.newBufferedWriter(regionsFile, StandardCharsets.UTF_8)) {
                // newBufferedWriter without options creates the file or truncates an existing one
                // before writing.
                gson.toJson(root, writer);
            }
            
            LOGGER.info("Saved " + regions.size() + " regions for world: " + worldName);
            
        } catch (Exception e) {
            // Save failures are only logged, unlike load failures, so the caller gets no sign of
            // them.
            LOGGER.log(Level.SEVERE, "Failed to save regions for world: " + worldName, e);
        }
    }
    
    /**
     * Deletes all region data for a world.
     * 
     * @param worldName the world to delete data for
     */
    @Override
    public void deleteWorld(String worldName) {
        Path worldFolder = dataFolder.resolve(worldName);
        try {
            if (Files.exists(worldFolder)) {
                try (Stream<Path> paths = Files.walk(worldFolder)) {
                    // Files.walk lists a folder before its contents, and a child path sorts after
                    // its parent. Reversing puts files before their folders, for example
                    // world/regions.json before world, so each folder is empty when it is deleted.
                    paths.sorted(Comparator.reverseOrder())
                            .forEach(path -> {
                                try {
                                    Files.delete(path);
                                } catch (IOException e) {
                                    // Deletion continues past a failed path; the folder holding it
                                    // will then also fail as non-empty and be logged.
                                    LOGGER.warning("Failed to delete: " + path);
                                }
                            });
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to delete world data: " + worldName, e);
        }
    }
    
    /**
     * Gets all known world names with stored data.
     * 
     * @return the set of known world names
     */
    @Override
    public Set<String> getKnownWorlds() {
        if (!Files.exists(dataFolder)) {
            return Collections.emptySet();
        }
        
        try (Stream<Path> paths = Files.list(dataFolder)) {
            // Only subdirectories holding regions.json count, and the folder name is the world
            // name, matching how loadRegions and saveRegions resolve paths.
            return paths
                    .filter(Files::isDirectory)
                    .filter(p -> Files.exists(p.resolve(REGIONS_FILE)))
                    .map(p -> p.getFileName().toString())
                    .collect(Collectors.toSet());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Failed to list known worlds", e);
            return Collections.emptySet();
        }
    }
    
    /**
     * Checks if a world has any stored region data.
     * 
     * @param worldName the world to check
     * @return true if the world has stored regions
     */
    @Override
    public boolean hasWorld(String worldName) {
        Path regionsFile = dataFolder.resolve(worldName).resolve(REGIONS_FILE);
        // Only checks that the file exists; an empty file still returns true.
        return Files.exists(regionsFile);
    }
    
    // ==================== Serialization ====================
    
    private JsonObject serializeRegion(ProtectedRegion region) {
        JsonObject obj = new JsonObject();
        obj.addProperty("id", region.getId());
        // Stored by name; deserializeRegion maps it back with RegionType.fromName.
        obj.addProperty("type", region.getType().getName());
        obj.addProperty("priority", region.getPriority());
        
        // Parent reference
        if (region.getParent() != null) {
            // Only the parent's id is written; loading links the parent again by id.
            obj.addProperty("parent", region.getParent().getId());
        }
        
        // Type-specific data
        switch (region.getType()) {
            case CUBOID:
                ProtectedCuboidRegion cuboid = (ProtectedCuboidRegion) region;
                obj.add("min", serializeVector3i(cuboid.getMinimumPoint()));
                obj.add("max", serializeVector3i(cuboid.getMaximumPoint()));
                break;
            
            case POLYGONAL:
                ProtectedPolygonalRegion poly = (ProtectedPolygonalRegion) region;
                JsonArray pointsArray = new JsonArray();
                for (Vector2i point : poly.getPoints()) {
                    pointsArray.add(serializeVector2i(point));
                }
                obj.add("points", pointsArray);
                obj.addProperty("minY", poly.getMinY());
                obj.addProperty("maxY", poly.getMaxY());
                break;
            
            // The global region has no geometry, and deserializeRegion rebuilds it from the world
            // name alone.
            default:
                // Other region types have no additional data
                break;
        }
        
        // Owners and members
        obj.add("owners", serializeDomain(region.getOwners()));
        obj.add("members", serializeDomain(region.getMembers()));
        
        // Flags
        JsonObject flagsObj = new JsonObject();
        for (Map.Entry<Flag<?>, Object> entry : region.getFlags().entrySet()) {
            // The cast lets marshal take the stored Object; a value that marshals to null is left
            // out of the file, so that flag is absent after reloading.
            Flag<Object> flag = (Flag<Object>) entry.getKey();
            JsonElement value = flag.marshal(entry.getValue());
            if (value != null) {
                flagsObj.add(flag.getName(), value);
            }
        }
        obj.add("flags", flagsObj);
        
        return obj;
    }
    
    private ProtectedRegion deserializeRegion(JsonObject obj, String worldName, FlagRegistry flagRegistry) {
        // A missing "id" or "type" makes get return null and throws here, which loadRegions's
        // per-region catch turns into a skipped region.
        String id = obj.get("id").getAsString();
        String typeName = obj.get("type").getAsString();
        RegionType type = RegionType.fromName(typeName);
        
        // fromName gives null for a name it does not know; throwing makes loadRegions skip the
        // region.
        if (type == null) {
            throw new IllegalArgumentException("Unknown region type: " + typeName);
        }
        
        ProtectedRegion region;
        
        switch (type) {
            case CUBOID: {
                Vector3i min = deserializeVector3i(obj.getAsJsonObject("min"));
                Vector3i max = deserializeVector3i(obj.getAsJsonObject("max"));
                region = new ProtectedCuboidRegion(id, worldName, min, max);
                break;
            }
            
            case POLYGONAL: {
                JsonArray pointsArray = obj.getAsJsonArray("points");
                List<Vector2i> points = new ArrayList<>();
                for (JsonElement element : pointsArray) {
                    points.add(deserializeVector2i(element.getAsJsonObject()));
                }
                // minY and maxY are required for polygons; either one missing throws.
                int minY = obj.get("minY").getAsInt();
                int maxY = obj.get("maxY").getAsInt();
                region = new ProtectedPolygonalRegion(id, worldName, points, minY, maxY);
                break;
            }
            
            case GLOBAL:
                region = new GlobalProtectedRegion(worldName);
                break;
            
            default:
                throw new IllegalArgumentException("Unsupported region type: " + type);
        }
        
        // Set priority
        if (obj.has("priority")) {
            region.setPriority(obj.get("priority").getAsInt());
        }
        
        // Set owners and members
        if (obj.has("owners")) {
            deserializeDomain(obj.getAsJsonObject("owners"), region.getOwners());
        }
        if (obj.has("members")) {
            deserializeDomain(obj.getAsJsonObject("members"), region.getMembers());
        }
        
        // Set flags
        if (obj.has("flags")) {
            JsonObject flagsObj = obj.getAsJsonObject("flags");
            for (String flagName : flagsObj.keySet()) {
                // Names the registry does not know are dropped, as are values whose unmarshal
                // gives null, so such flags disappear at the next save.
                flagRegistry.get(flagName).ifPresent(flag -> {
                    JsonElement value = flagsObj.get(flagName);
                    @SuppressWarnings("unchecked")
                    Flag<Object> typedFlag = (Flag<Object>) flag;
                    Object unmarshalled = typedFlag.unmarshal(value);
                    if (unmarshalled != null) {
                        region.setFlag(typedFlag, unmarshalled);
                    }
                });
            }
        }
        
        // Mark as clean since it's from storage
        region.setDirty(false);
        
        return region;
    }
    
    private JsonObject serializeVector3i(Vector3i vec) {
        JsonObject obj = new JsonObject();
        obj.addProperty("x", vec.x);
        obj.addProperty("y", vec.y);
        obj.addProperty("z", vec.z);
        return obj;
    }
    
    private Vector3i deserializeVector3i(JsonObject obj) {
        // Reads the same x, y, z keys that serializeVector3i writes; a missing key throws.
        return new Vector3i(obj.get("x").getAsInt(), obj.get("y").getAsInt(), obj.get("z").getAsInt());
    }
    
    private JsonObject serializeVector2i(Vector2i vec) {
        JsonObject obj = new JsonObject();
        obj.addProperty("x", vec.x);
        obj.addProperty("z", vec.y); // Use z for Y-axis in 2D vector
        return obj;
    }
    
    private Vector2i deserializeVector2i(JsonObject obj) {
        // Puts the stored "z" into the vector's y: {"x":10,"z":-4} becomes Vector2i(10, -4),
        // matching serializeVector2i.
        return new Vector2i(obj.get("x").getAsInt(), obj.get("z").getAsInt());
    }
    
    /**
     * Writes both arrays even when empty: players as UUID strings, groups as plain strings.
     */
    private JsonObject serializeDomain(DefaultDomain domain) {
        JsonObject obj = new JsonObject();
        
        JsonArray playersArray = new JsonArray();
        for (UUID uuid : domain.getPlayers()) {
            playersArray.add(uuid.toString());
        }
        obj.add("players", playersArray);
        
        JsonArray groupsArray = new JsonArray();
        for (String group : domain.getGroups()) {
            groupsArray.add(group);
        }
        obj.add("groups", groupsArray);
        
        return obj;
    }
    
    private void deserializeDomain(JsonObject obj, DefaultDomain domain) {
        // Deserialize players
        if (obj.has("players")) {
            JsonArray playersArray = obj.getAsJsonArray("players");
            for (JsonElement element : playersArray) {
                try {
                    // A malformed UUID string is logged and skipped, and the remaining players
                    // still load.
                    UUID uuid = UUID.fromString(element.getAsString());
                    domain.addPlayer(uuid);
                } catch (IllegalArgumentException e) {
                    LOGGER.warning("Invalid UUID in domain: " + element.getAsString());
                }
            }
        }
        
        // Deserialize groups
        if (obj.has("groups")) {
            JsonArray groupsArray = obj.getAsJsonArray("groups");
            for (JsonElement element : groupsArray) {
                domain.addGroup(element.getAsString());
            }
        }
    }
    
    /**
     * Entries whose child or parent is not among the loaded regions, or whose parent id matches
     * nothing, are passed over and leave the child without a parent.
     */
    private void resolveParentReferences(Set<ProtectedRegion> regions, Map<String, String> parentRefs) {
        // Build ID -> Region map for quick lookup
        Map<String, ProtectedRegion> regionMap = new HashMap<>();
        for (ProtectedRegion region : regions) {
            // With duplicate ids, the last region put wins the lookup.
            regionMap.put(region.getId(), region);
        }
        
        // Resolve each parent reference
        for (Map.Entry<String, String> entry : parentRefs.entrySet()) {
            ProtectedRegion child = regionMap.get(entry.getKey());
            ProtectedRegion parent = regionMap.get(entry.getValue());
            
            if (child != null && parent != null) {
                try {
                    child.setParent(parent);
                } catch (ProtectedRegion.CircularInheritanceException e) {
                    // A cycle found by setParent is logged, and linking goes on with the next
                    // entry.
                    LOGGER.warning("Circular inheritance detected for region: " + child.getId());
                }
            }
        }
    }
}
