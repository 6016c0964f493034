/*
 * Shows greeting and farewell titles and chat lines when a player's primary region changes. The
 * tick runs for each entity with a PlayerRef and returns early unless the floored block position
 * has changed. It takes the first non-global applicable region as the primary region and compares
 * its id with the last recorded id. On a change it runs the exit handling for the old id, then the
 * enter handling for the new region, then records the new id, which may be null. Enter reads flags
 * through the applicable set for the player. Exit looks the old region up by id in the world's
 * loaded region manager and reads its own flags. Per-player state is kept in two maps cleared by
 * clearPlayer.
 */
package com.tellador.systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.hypixel.hytale.server.core.util.EventTitleUtil;
import com.tellador.TellaDorPlugin;
import com.tellador.config.TellaDorConfig;
import com.tellador.protection.flags.Flags;
import com.tellador.protection.flags.StateFlag;
import com.tellador.protection.managers.ApplicableRegionSet;
import com.tellador.protection.managers.RegionManager;
import com.tellador.protection.regions.GlobalProtectedRegion;
import com.tellador.protection.regions.ProtectedRegion;
import com.tellador.util.MessageFormatter;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;
import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Region title system that shows greeting/farewell titles when
 * entering/leaving regions.
 * Checks whenever a player enters a new block position.
 */
public class RegionTitleSystem extends EntityTickingSystem<EntityStore> {

    /**
     * Source of the region container and configuration.
     */
    private final TellaDorPlugin plugin;

    // Track last known region for each player
    private final Map<UUID, String> lastRegion;

    // Track last block position per player to detect block entry
    private final Map<UUID, Vector3i> lastBlockPos;

    public RegionTitleSystem(TellaDorPlugin plugin) {
        this.plugin = plugin;
        this.lastRegion = new HashMap<>();
        this.lastBlockPos = new HashMap<>();
    }

    /**
     * Reads the configuration through the plugin on each use instead of keeping a copy.
     */
    private TellaDorConfig getConfig() {
        return plugin.getConfig();
    }

    @Override
    public void tick(float deltaTime, int index, @NonNullDecl ArchetypeChunk<EntityStore> archetypeChunk,
            @NonNullDecl Store<EntityStore> store, @NonNullDecl CommandBuffer<EntityStore> commandBuffer) {
        // Without both the PlayerRef and Player components nothing happens for this entity.
        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        Player player = store.getComponent(ref, Player.getComponentType());

        if (playerRef == null || player == null)
            return;

        UUID playerUuid = playerRef.getUuid();
        String worldName = store.getExternalData().getWorld().getName();

        // Get block position from player transform
        int x = (int) Math.floor(playerRef.getTransform().getPosition().getX());
        // The position comes from the PlayerRef's transform and is floored per axis, so -0.5 lands
        // in block -1.
        int y = (int) Math.floor(playerRef.getTransform().getPosition().getY());
        int z = (int) Math.floor(playerRef.getTransform().getPosition().getZ());

        // Check if player moved to a new block
        Vector3i currentBlockPos = new Vector3i(x, y, z);
        Vector3i lastBlock = lastBlockPos.get(playerUuid);
        // Staying inside one block does no region work. The first tick for a player always passes
        // because nothing is stored yet.
        if (lastBlock != null && lastBlock.equals(currentBlockPos)) {
            return; // Still in same block, skip
        }

        // Update block position
        lastBlockPos.put(playerUuid, currentBlockPos);

        // Get current region
        ApplicableRegionSet regions = plugin.getRegionContainer().getApplicableRegions(worldName, x, y, z);

        // Find the primary (first non-global) region
        String currentRegionId = null;
        // When regions overlap, whichever non-global region the set yields first is the primary
        // one. The others produce no titles.
        ProtectedRegion currentRegion = null;
        for (ProtectedRegion region : regions.getRegions()) {
            if (!(region instanceof GlobalProtectedRegion)) {
                currentRegionId = region.getId();
                currentRegion = region;
                break;
            }
        }

        String previousRegionId = lastRegion.get(playerUuid);
        // Objects.equals treats two nulls as equal, so moving between blocks outside any region
        // does nothing. A first check that is inside a region sees null to id and greets without a
        // farewell.
        boolean regionChanged = !Objects.equals(previousRegionId, currentRegionId);

        if (regionChanged) {
            // Handle exit from previous region
            if (previousRegionId != null) {
                // Exit handling runs before enter, so the farewell is issued before the greeting.
                handleRegionExit(player, playerRef, playerUuid, worldName, previousRegionId);
            }

            // Handle enter to new region
            if (currentRegionId != null && currentRegion != null) {
                // Both values are assigned together in the loop above, so the id is non-null only
                // when the region is too.
                handleRegionEnter(player, playerRef, playerUuid, regions, currentRegion);
            }

            // Update tracking
            lastRegion.put(playerUuid, currentRegionId);
        }
    }

    /**
     * Shows the greeting title and chat message for the region just entered, if the notify-enter
     * flag passes for this player.
     */
    private void handleRegionEnter(Player player, PlayerRef playerRef, UUID playerUuid, ApplicableRegionSet regions,
            ProtectedRegion region) {
        // Check if notifications are enabled (per-player)
        if (!regions.testState(Flags.NOTIFY_ENTER, playerUuid)) {
            return;
        }

        // Show greeting title
        String greetTitle = regions.queryValue(Flags.GREET_TITLE, playerUuid);
        // A null or empty title skips only the title. The chat greeting below is checked
        // independently.
        if (greetTitle != null && !greetTitle.isEmpty()) {
            Message title = Message.raw(greetTitle).color(Color.WHITE);
            // When subtitles are disabled in the configuration, an empty raw message is sent as
            // the subtitle.
            Message subtitle = getConfig().isShowSubtitle()
                    ? MessageFormatter.parse(getConfig().getTitleSubtitle())
                    : Message.raw("");

            // Fixed duration and fade times
            EventTitleUtil.showEventTitleToPlayer(playerRef, title, subtitle, false,
                    null, 2.0f, 0.5f, 0.5f);
        }

        // Show greeting message in chat
        String greetMessage = regions.queryValue(Flags.GREET_MESSAGE, playerUuid);
        // Sent whether or not a title was shown.
        if (greetMessage != null && !greetMessage.isEmpty()) {
            player.sendMessage(MessageFormatter.parse(greetMessage));
        }
    }

    /**
     * The previous region is no longer in the applicable set at the new block, so it is fetched by
     * id from the world's region manager.
     */
    private void handleRegionExit(Player player, PlayerRef playerRef, UUID playerUuid, String worldName,
            String previousRegionId) {
        // Get the previous region
        RegionManager regionManager = plugin.getRegionContainer().getIfLoaded(worldName);
        // If the world's regions are not loaded, no farewell is shown.
        if (regionManager == null) {
            return;
        }

        ProtectedRegion previousRegion = regionManager.getRegion(previousRegionId);
        // A region removed since it was recorded yields no farewell.
        if (previousRegion == null) {
            return;
        }

        // Check if notify-leave is enabled for this region
        StateFlag.State notifyLeaveState = previousRegion.getFlag(Flags.NOTIFY_LEAVE);
        // An unset flag falls back to the flag's default. Any state other than ALLOW suppresses
        // the farewell.
        if (notifyLeaveState == null) {
            notifyLeaveState = Flags.NOTIFY_LEAVE.getDefault();
        }
        if (notifyLeaveState != StateFlag.State.ALLOW) {
            return;
        }

        // Show farewell title
        String farewellTitle = previousRegion.getFlag(Flags.FAREWELL_TITLE);
        // Farewell texts are read straight from the previous region's own flags.
        if (farewellTitle != null && !farewellTitle.isEmpty()) {
            Message title = Message.raw(farewellTitle).color(Color.WHITE);
            Message subtitle = getConfig().isShowSubtitle()
                    ? MessageFormatter.parse(getConfig().getTitleSubtitle())
                    : Message.raw("");

            // Uses the same title timing values as the greeting.
            EventTitleUtil.showEventTitleToPlayer(playerRef, title, subtitle, false,
                    null, 2.0f, 0.5f, 0.5f);
        }

        // Show farewell message in chat
        String farewellMessage = previousRegion.getFlag(Flags.FAREWELL_MESSAGE);
        // Sent whether or not a farewell title was shown.
        if (farewellMessage != null && !farewellMessage.isEmpty()) {
            player.sendMessage(MessageFormatter.parse(farewellMessage));
        }
    }

    /**
     * Clear tracking data for a player (on disconnect).
     */
    public void clearPlayer(UUID playerUuid) {
        // Without this call, both maps keep an entry for every player seen.
        lastRegion.remove(playerUuid);
        lastBlockPos.remove(playerUuid);
    }

    @Override
    @NullableDecl
    public Query<EntityStore> getQuery() {
        // Restricts ticking to entities with a PlayerRef component.
        return PlayerRef.getComponentType();
    }
}
