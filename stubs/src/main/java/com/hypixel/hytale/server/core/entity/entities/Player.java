// Stand-in for the Hytale server API (the real server is not available here): the player entity component: permissions, chat and transform.
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandSender;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.PrintStream;
import java.util.Set;
import java.util.UUID;

public class Player implements CommandSender {

    private static final ComponentType<EntityStore, Player> COMPONENT_TYPE = new ComponentType<>();

    private final PlayerRef playerRef;
    private final TransformComponent transformComponent;
    private final Set<String> permissions;
    private final PrintStream out;

    public Player(PlayerRef playerRef, TransformComponent transformComponent, Set<String> permissions, PrintStream out) {
        this.playerRef = playerRef;
        this.transformComponent = transformComponent;
        this.permissions = permissions;
        this.out = out;
    }

    public static ComponentType<EntityStore, Player> getComponentType() {
        return COMPONENT_TYPE;
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(Message message) {
        // Here the message is only printed with the username in front, where the real server sends
        // it to the player's client.
        out.println(playerRef.getUsername() + ": " + message);
    }

    public String getDisplayName() {
        return playerRef.getUsername();
    }

    public UUID getUuid() {
        return playerRef.getUuid();
    }

    public Ref<EntityStore> getReference() {
        return playerRef.getReference();
    }

    public TransformComponent getTransformComponent() {
        return transformComponent;
    }
}
