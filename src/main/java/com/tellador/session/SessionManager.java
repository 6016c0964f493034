package com.tellador.session;

import com.tellador.TellaDorPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Manages player sessions and pending operations.
 * Thread-safe session storage using ConcurrentHashMap.
 */
public class SessionManager {
    
    private static final Logger LOGGER = Logger.getLogger("TellaDor");
    
    private final TellaDorPlugin plugin;
    private final Map<UUID, Session> sessions = new ConcurrentHashMap<>();
    
    // Pending messages to send
    private final Map<UUID, List<String>> pendingMessages = new ConcurrentHashMap<>();
    
    public SessionManager(TellaDorPlugin plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Gets or creates a session for a player.
     */
    public Session getOrCreateSession(UUID playerUuid, String playerName) {
        // The name is used only when the session is first created; later calls with another name
        // keep the original. The map creates at most one session per UUID.
        return sessions.computeIfAbsent(playerUuid, uuid -> {
            LOGGER.fine("Created session for player: " + playerName);
            return new Session(uuid, playerName);
        });
    }
    
    /**
     * Gets a session if it exists.
     */
    public Session getSession(UUID playerUuid) {
        return sessions.get(playerUuid);
    }
    
    /**
     * Checks if a session exists.
     */
    public boolean hasSession(UUID playerUuid) {
        return sessions.containsKey(playerUuid);
    }
    
    /**
     * Removes a session (on player disconnect).
     */
    public Session removeSession(UUID playerUuid) {
        Session session = sessions.remove(playerUuid);
        if (session != null) {
            LOGGER.fine("Removed session for player: " + session.getPlayerName());
        }
        // Queued messages are dropped even when no session existed, so nothing is left behind for
        // a player who has left.
        pendingMessages.remove(playerUuid);
        return session;
    }
    
    /**
     * Gets all active sessions.
     */
    public Collection<Session> getAllSessions() {
        // This is a live view: sessions added or removed later show up in it, and it cannot be
        // used to change the map.
        return Collections.unmodifiableCollection(sessions.values());
    }
    
    /**
     * Gets the number of active sessions.
     */
    public int getSessionCount() {
        return sessions.size();
    }
    
    /**
     * Checks if a player has bypass for a world.
     */
    public boolean hasBypass(UUID playerUuid, String worldName) {
        Session session = sessions.get(playerUuid);
        // A player with no session never has bypass.
        return session != null && session.hasBypass(worldName);
    }
    
    /**
     * Sets bypass for a player.
     */
    public void setBypass(UUID playerUuid, boolean bypass) {
        Session session = sessions.get(playerUuid);
        if (session != null) {
            session.setBypass(bypass);
        }
    }
    
    /**
     * Toggles bypass for a player.
     */
    public boolean toggleBypass(UUID playerUuid) {
        Session session = sessions.get(playerUuid);
        if (session != null) {
            return session.toggleBypass();
        }
        // Without a session the result is false, the same as bypass being off.
        return false;
    }
    
    /**
     * Queues a chat message for a player.
     */
    public void sendMessage(UUID playerUuid, String message) {
        // Null or empty input is ignored and does not use up the cooldown.
        if (playerUuid == null || message == null || message.isEmpty()) return;
        
        // Check rate limiting
        Session session = sessions.get(playerUuid);
        // All queued messages share the session's one-second deny cooldown, so a second message
        // within that second is dropped, not delayed. Players without a session are queued with no
        // limit.
        if (session != null && !session.canSendDenyMessage()) {
            return;
        }
        
        // Queue message
        // Appended inside compute, so it cannot race another append or go to a list already
        // handed out by getPendingMessages.
        pendingMessages.compute(playerUuid, (k, messages) -> {
            List<String> queue = messages != null ? messages : new ArrayList<>();
            queue.add(message);
            return queue;
        });
        
        // Log for debugging
        LOGGER.fine("Message to " + playerUuid + ": " + message);
    }
    
    /**
     * Sends a title to a player (currently only logged).
     */
    public void sendTitle(UUID playerUuid, String title, String subtitle) {
        if (playerUuid == null) return;
        
        // Log for debugging
        LOGGER.fine("Title to " + playerUuid + ": " + title + (subtitle != null ? " / " + subtitle : ""));
    }
    
    /**
     * Gets and clears pending messages for a player.
     */
    public List<String> getPendingMessages(UUID playerUuid) {
        // Removing the list hands out each message once. A later call returns an empty list until
        // new messages are queued.
        List<String> messages = pendingMessages.remove(playerUuid);
        return messages != null ? messages : Collections.emptyList();
    }
    
    /**
     * Heals a player (currently only logged).
     */
    public void healPlayer(UUID playerUuid, int amount) {
        if (playerUuid == null || amount <= 0) return;
        
        LOGGER.fine("Healing player " + playerUuid + " by " + amount);
    }
    
    /**
     * Feeds a player (currently only logged).
     */
    public void feedPlayer(UUID playerUuid, int amount) {
        if (playerUuid == null || amount <= 0) return;
        
        LOGGER.fine("Feeding player " + playerUuid + " by " + amount);
    }
    
    /**
     * Teleports a player to a location (currently only logged).
     */
    public void teleportPlayer(UUID playerUuid, String worldName, 
                               double x, double y, double z) {
        if (playerUuid == null) return;
        
        LOGGER.fine("Teleporting player " + playerUuid + " to " + worldName + " (" + x + ", " + y + ", " + z + ")");
    }
    
    /**
     * Shuts down the session manager.
     */
    public void shutdown() {
        // Drops all state at once; sessions are not reset one by one.
        sessions.clear();
        pendingMessages.clear();
        LOGGER.info("Session manager shut down");
    }
    
    /**
     * Called when a player joins the server.
     */
    public void onPlayerJoin(UUID playerUuid, String playerName) {
        getOrCreateSession(playerUuid, playerName);
    }
    
    /**
     * Called when a player leaves the server.
     */
    public void onPlayerLeave(UUID playerUuid) {
        removeSession(playerUuid);
    }
}
