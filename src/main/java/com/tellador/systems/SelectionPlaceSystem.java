/*
 * Turns block placement into setting the second corner of a selection while a player is in wand
 * mode. It handles PlaceBlockEvent for entities with a PlayerRef. Placements by players not in
 * wand mode, and events without a target block, are left alone. For a wand-mode player it records
 * the target coordinates as Pos2, cancels the placement, echoes the position, and reports the
 * selection volume once the selection manager says both corners exist.
 */
package com.tellador.systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.RootDependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.tellador.TellaDorPlugin;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

/**
 * Event system that captures block placement to set Pos2.
 */
public class SelectionPlaceSystem extends EntityEventSystem<EntityStore, PlaceBlockEvent> {

    /**
     * Provides the selection manager that tracks wand mode and corners.
     */
    private final TellaDorPlugin plugin;

    public SelectionPlaceSystem(TellaDorPlugin plugin) {
        // Registers this handler for PlaceBlockEvent.
        super(PlaceBlockEvent.class);
        this.plugin = plugin;
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                       @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull PlaceBlockEvent event) {
        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);

        Player player = store.getComponent(ref, Player.getComponentType());
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());

        // Entities missing either player component are skipped.
        if (player == null || playerRef == null) {
            return;
        }

        // The UUID keys every selection manager call below.
        UUID uuid = playerRef.getUuid();

        // Only handle if player is in wand mode
        if (!plugin.getSelectionManager().isInWandMode(uuid)) {
            return;
        }

        // Get the block position
        Vector3i pos = event.getTargetBlock();
        // Without a target block nothing is recorded, and the placement proceeds.
        if (pos == null) {
            return;
        }

        // Set Pos2 for the selection
        plugin.getSelectionManager().setPos2(uuid, new Vector3i(pos.x, pos.y, pos.z));

        // Cancel the actual block place
        event.setCancelled(true);

        // Echoes the integer coordinates just stored as Pos2.
        player.sendMessage(Message.raw(
                "Pos2: (" + pos.x + ", " + pos.y + ", " + pos.z + ")"));

        // Check if selection is complete
        if (plugin.getSelectionManager().hasSelection(uuid)) {
            // Volume is printed only when hasSelection is true. A lone Pos2 produces just the
            // position line.
            int volume = plugin.getSelectionManager().getSelectionVolume(uuid);
            player.sendMessage(Message.raw(
                    "Selection: " + volume + " blocks"));
        }
    }

    @Override
    @Nullable
    public Query<EntityStore> getQuery() {
        // Only entities with a PlayerRef component receive these events.
        return PlayerRef.getComponentType();
    }

    @NonNullDecl
    public Set<Dependency<EntityStore>> getDependencies() {
        // Returns one dependency, RootDependency.first(), which orders this handler among other
        // systems.
        return Collections.singleton(RootDependency.first());
    }
}
