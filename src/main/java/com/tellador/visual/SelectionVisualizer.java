package com.tellador.visual;

import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.protocol.DebugShape;
import com.hypixel.hytale.protocol.Vector3f;
import com.hypixel.hytale.protocol.packets.player.ClearDebugShapes;
import com.hypixel.hytale.protocol.packets.player.DisplayDebug;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.tellador.TellaDorPlugin;
import com.tellador.selection.SelectionManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Visualizes current selections for players in wand mode by periodically sending
 * debug cubes for both selection corners and the selected area.
 */
public class SelectionVisualizer {
    private final TellaDorPlugin plugin;
    private final ScheduledExecutorService scheduler;
    /**
     * Concurrent map, because players are tracked and untracked from other threads while the
     * scheduler iterates.
     */
    private final Map<UUID, PlayerRef> trackedPlayers = new ConcurrentHashMap<>();
    
    // Vector3f color for selection cube (Green)
    private static final Vector3f SELECTION_COLOR = new Vector3f(0.0f, 1.0f, 0.0f);
    
    /**
     * Must stay longer than the 500ms refresh period, so each cube is redrawn before the previous
     * one expires.
     */
    private static final float DISPLAY_TIME = 1.0f; // seconds (will be refreshed every 500ms)

    public SelectionVisualizer(TellaDorPlugin plugin) {
        this.plugin = plugin;
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    public void start() {
        // Update selection visualization every 500ms
        scheduler.scheduleAtFixedRate(this::updateAllSelections, 500, 500, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        scheduler.shutdown();
        // Send cleanup packets to all tracked players
        for (PlayerRef playerRef : trackedPlayers.values()) {
            try {
                playerRef.getPacketHandler().write(new ClearDebugShapes());
            } catch (Exception ignored) {
                // Ignore send failures
            }
        }
        trackedPlayers.clear();
    }

    public void trackPlayer(UUID uuid, PlayerRef playerRef) {
        trackedPlayers.put(uuid, playerRef);
    }

    public void untrackPlayer(UUID uuid) {
        // Sends a clear only to players that were actually tracked.
        PlayerRef playerRef = trackedPlayers.remove(uuid);
        if (playerRef != null) {
            try {
                playerRef.getPacketHandler().write(new ClearDebugShapes());
            } catch (Exception ignored) {
                // Ignore send failures
            }
        }
    }
    
    /**
     * Update visualization for all tracked players with selections
     */
    private void updateAllSelections() {
        SelectionManager selectionManager = plugin.getSelectionManager();
        
        for (Map.Entry<UUID, PlayerRef> entry : trackedPlayers.entrySet()) {
            UUID uuid = entry.getKey();
            PlayerRef playerRef = entry.getValue();
            
            // No exception may escape this loop body. A periodic task that throws is not run
            // again, and one failing player must not stop the others.
            try {
                // Players outside wand mode remain tracked. Their last shapes simply expire after
                // DISPLAY_TIME.
                if (!selectionManager.isInWandMode(uuid)) {
                    continue;
                }
                
                Vector3i pos1 = selectionManager.getPos1(uuid);
                Vector3i pos2 = selectionManager.getPos2(uuid);
                
                if (pos1 != null) {
                    // Send Red Cube at Pos1
                    sendCubeAt(playerRef, pos1.x + 0.5f, pos1.y + 0.5f, pos1.z + 0.5f, 1.02f, 1.02f, 1.02f, new Vector3f(1.0f, 0.2f, 0.2f));
                }
                if (pos2 != null) {
                    // Send Blue Cube at Pos2
                    sendCubeAt(playerRef, pos2.x + 0.5f, pos2.y + 0.5f, pos2.z + 0.5f, 1.02f, 1.02f, 1.02f, new Vector3f(0.2f, 0.2f, 1.0f));
                }
                
                // If both selected, draw a Green Cube for the selection area
                if (pos1 != null && pos2 != null) {
                    int minX = Math.min(pos1.x, pos2.x);
                    int minY = Math.min(pos1.y, pos2.y);
                    int minZ = Math.min(pos1.z, pos2.z);
                    int maxX = Math.max(pos1.x, pos2.x);
                    int maxY = Math.max(pos1.y, pos2.y);
                    int maxZ = Math.max(pos1.z, pos2.z);
                    
                    int sizeX = maxX - minX + 1;
                    int sizeY = maxY - minY + 1;
                    int sizeZ = maxZ - minZ + 1;
                    
                    // Centers the box on the selection's outer faces, not on block centers.
                    // Corners 2 and 5 give size 4 and center 4.0, so the box spans 2.0 to 6.0 and
                    // covers blocks 2 through 5 in full.
                    float centerX = minX + sizeX / 2.0f;
                    float centerY = minY + sizeY / 2.0f;
                    float centerZ = minZ + sizeZ / 2.0f;
                    
                    sendCubeAt(playerRef, centerX, centerY, centerZ, sizeX, sizeY, sizeZ, SELECTION_COLOR);
                }
            } catch (Exception e) {
                // Silently ignore individual failures
            }
        }
    }
    
    /**
     * Send a debug cube packet to a player at the specified location.
     */
    private void sendCubeAt(PlayerRef playerRef, float x, float y, float z, float scaleX, float scaleY, float scaleZ, Vector3f color) {
        // Create 4x4 affine transformation matrix (translation + scale)
        float[] matrix = new float[16];
        // Column-major layout: scale sits on the diagonal and translation in slots 12 to 14. All
        // other slots stay at their default of zero.
        matrix[0] = scaleX;
        matrix[5] = scaleY;
        matrix[10] = scaleZ;
        matrix[15] = 1.0f;
        matrix[12] = x;
        matrix[13] = y;
        matrix[14] = z;
        
        DisplayDebug packet = new DisplayDebug(
            DebugShape.Cube,
            matrix,
            color,
            DISPLAY_TIME,
            true, // fade
            null  // frustumProjection
        );
        
        playerRef.getPacketHandler().write(packet);
    }
}
