/*
 * Lets a player in wand mode mark the two corners of a selection by clicking blocks. register
 * subscribes onInteract globally to PlayerInteractEvent. Each event is logged first, then checked
 * against the selection manager's wand mode and the event's target block. A primary click stores
 * the block as Pos1 and a secondary click stores it as Pos2. The player is told the coordinates,
 * is shown the block volume once both corners exist, and the event is cancelled.
 */
package com.tellador.listeners;

import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.protocol.InteractionType;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.event.events.player.PlayerInteractEvent;
import com.tellador.TellaDorPlugin;

import java.util.UUID;

/**
 * Listens for player interactions to set selection points when in wand mode.
 * 
 * Interaction Types:
 * - Primary = Left-click (breaks blocks) → Pos1
 * - Secondary = Right-click (places/opens blocks) → Pos2
 */
public class SelectionListener {
    
    private final TellaDorPlugin plugin;
    
    public SelectionListener(TellaDorPlugin plugin) {
        this.plugin = plugin;
    }
    
    public void register() {
        plugin.getLogger().at(java.util.logging.Level.INFO).log("Registering SelectionListener for PlayerInteractEvent...");
        plugin.getEventRegistry().registerGlobal(PlayerInteractEvent.class, this::onInteract);
        plugin.getLogger().at(java.util.logging.Level.INFO).log("SelectionListener registered!");
    }
    
    private void onInteract(PlayerInteractEvent event) {
        // Logged at INFO before the wand-mode check, so every interaction by every player writes a
        // line here.
        plugin.getLogger().at(java.util.logging.Level.INFO).log("Interact event: " + event.getActionType() + " target=" + event.getTargetBlock());
        
        // Get player UUID directly from the player entity
        UUID playerUuid = event.getPlayer().getUuid();
        plugin.getLogger().at(java.util.logging.Level.INFO).log("Player UUID: " + playerUuid + " wandMode=" + plugin.getSelectionManager().isInWandMode(playerUuid));
        
        // Check if player is in wand mode
        if (!plugin.getSelectionManager().isInWandMode(playerUuid)) {
            // Players outside wand mode return before cancellation, so their interaction proceeds
            // unchanged.
            return;
        }
        
        // Get target block position from the event
        Vector3i targetBlock = event.getTargetBlock();
        // Without a target block there is no position to record, so the event is left uncancelled.
        if (targetBlock == null) {
            plugin.getLogger().at(java.util.logging.Level.INFO).log("No target block");
            return;
        }
        
        // Determine which position to set based on interaction type
        InteractionType actionType = event.getActionType();
        
        // Only Primary and Secondary are handled; any other action type falls through with the
        // selection and the event untouched.
        if (actionType == InteractionType.Primary) {
            // Left-click = Position 1
            plugin.getSelectionManager().setPos1(playerUuid, targetBlock);
            event.getPlayer().sendMessage(Message.raw("Pos1: (" + targetBlock.x + ", " + targetBlock.y + ", " + targetBlock.z + ")"));
            
            // hasSelection guards getSelectionVolume, so the volume is reported only once both
            // corners have been set.
            if (plugin.getSelectionManager().hasSelection(playerUuid)) {
                int volume = plugin.getSelectionManager().getSelectionVolume(playerUuid);
                event.getPlayer().sendMessage(Message.raw("Selection: " + volume + " blocks"));
            }

            // Cancelled so the click only records a corner and does not also act on the block.
            event.setCancelled(true);
        } else if (actionType == InteractionType.Secondary) {
            // Right-click = Position 2
            plugin.getSelectionManager().setPos2(playerUuid, targetBlock);
            event.getPlayer().sendMessage(Message.raw("Pos2: (" + targetBlock.x + ", " + targetBlock.y + ", " + targetBlock.z + ")"));
            
            if (plugin.getSelectionManager().hasSelection(playerUuid)) {
                int volume = plugin.getSelectionManager().getSelectionVolume(playerUuid);
                event.getPlayer().sendMessage(Message.raw("Selection: " + volume + " blocks"));
            }

            event.setCancelled(true);
        }
    }
}
