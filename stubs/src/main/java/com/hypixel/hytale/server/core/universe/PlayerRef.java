// Stand-in for the Hytale server API (the real server is not available here): a connected player: uuid, name, transform and connection.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.io.PacketHandler;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;

public class PlayerRef {

    private static final ComponentType<EntityStore, PlayerRef> COMPONENT_TYPE = new ComponentType<>();

    private final UUID uuid;
    private final String username;
    private final Ref<EntityStore> reference;
    private final Transform transform;
    private final PacketHandler packetHandler;

    public PlayerRef(UUID uuid, String username, Ref<EntityStore> reference, Transform transform,
            PacketHandler packetHandler) {
        this.uuid = uuid;
        this.username = username;
        this.reference = reference;
        this.transform = transform;
        this.packetHandler = packetHandler;
    }

    public static ComponentType<EntityStore, PlayerRef> getComponentType() {
        return COMPONENT_TYPE;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public Ref<EntityStore> getReference() {
        return reference;
    }

    public Transform getTransform() {
        return transform;
    }

    public PacketHandler getPacketHandler() {
        return packetHandler;
    }
}
