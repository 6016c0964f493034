/*
 * Filters damage events for player entities against the regions at the victim's position.
 * Already-cancelled events and non-players are skipped. The damage flag and, for falls, the
 * fall-damage flag are tested first and cancel without a message. Only when both pass is the
 * source examined; if it is a player, pvp is tested for the attacker. The attacker's bypass and
 * deny text come from ProtectionSystem's static helpers.
 */
package com.tellador.systems;

import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.ecs.DamageEvent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.tellador.TellaDorPlugin;
import com.tellador.protection.flags.Flags;
import com.tellador.protection.managers.ApplicableRegionSet;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stops damage to a player by the regions at the player's position: damage deny stops any, and
 * fall-damage deny stops a fall. pvp deny stops damage from another player, and the attacker is
 * told, unless the attacker is bypassing.
 */
public class DamageProtectionSystem extends EntityEventSystem<EntityStore, DamageEvent> {

    private final TellaDorPlugin plugin;

    public DamageProtectionSystem(TellaDorPlugin plugin) {
        super(DamageEvent.class);
        this.plugin = plugin;
    }

    @Override
    public void handle(int index, @Nonnull ArchetypeChunk<EntityStore> archetypeChunk,
                       @Nonnull Store<EntityStore> store, @Nonnull CommandBuffer<EntityStore> commandBuffer,
                       @Nonnull DamageEvent event) {
        // A cancellation made by another system stands; nothing here re-enables damage.
        if (event.isCancelled()) {
            return;
        }

        Ref<EntityStore> ref = archetypeChunk.getReferenceTo(index);
        Player player = store.getComponent(ref, Player.getComponentType());
        PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
        // The query only requires PlayerRef, so an entity without a Player component is ignored
        // here.
        if (player == null || playerRef == null) {
            return;
        }

        String worldName = store.getExternalData().getWorld().getName();
        // One region set at the victim's position serves every flag test below, so pvp is also
        // judged where the victim stands.
        ApplicableRegionSet regions = plugin.getRegionContainer().createQuery()
                .getApplicableRegions(worldName, player.getTransformComponent().getPosition());
        UUID playerUuid = playerRef.getUuid();

        // These two refusals are tested with the victim's UUID and send nothing, since the victim
        // did not act.
        if (!regions.testState(Flags.DAMAGE, playerUuid)
                || (event.getCause() == DamageEvent.Cause.FALL && !regions.testState(Flags.FALL_DAMAGE, playerUuid))) {
            event.setCancelled(true);
            return;
        }

        // Only damage done by another player counts as PvP.
        Ref<EntityStore> source = event.getSource();
        // A null source, or a source missing either component, is not a player, so the damage goes
        // through.
        Player attacker = source != null ? store.getComponent(source, Player.getComponentType()) : null;
        PlayerRef attackerRef = source != null ? store.getComponent(source, PlayerRef.getComponentType()) : null;
        if (attacker == null || attackerRef == null) {
            return;
        }

        UUID attackerUuid = attackerRef.getUuid();
        // Only the attacker's bypass is consulted. The pvp state is tested with the attacker's
        // UUID, and a refusal messages the attacker, not the victim.
        if (!ProtectionSystem.isBypassing(plugin, attacker, attackerUuid) && !regions.testState(Flags.PVP, attackerUuid)) {
            event.setCancelled(true);
            attacker.sendMessage(ProtectionSystem.getDenyMessage(regions, attackerUuid, plugin.getConfig().getPvpDenied()));
        }
    }

    @Override
    @Nullable
    public Query<EntityStore> getQuery() {
        // Restricts handle to entities that carry a PlayerRef component.
        return PlayerRef.getComponentType();
    }
}
