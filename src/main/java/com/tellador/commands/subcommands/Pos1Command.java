/*
 * Records one corner of a player's selection at the block the player stands in. After the sender,
 * permission and reference checks, the work runs with the player's world as executor. There it
 * reads the UUID from PlayerRef, floors the position to a block, and stores it as pos1 or pos2
 * according to the first flag. It then sends the coordinates, and adds the selection volume once
 * SelectionManager reports a full selection. Pos2Command reuses the whole body by passing false
 * through the protected constructor.
 */
package com.tellador.commands.subcommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.math.vector.Vector3i;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractAsyncCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.tellador.TellaDorPlugin;
import com.tellador.config.TellaDorConfig;
import com.tellador.selection.SelectionManager;
import com.tellador.util.MessageFormatter;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

/**
 * /rg pos1 - Set position 1 at the player's own block. Pos2Command sets position 2 the same way.
 */
public class Pos1Command extends AbstractAsyncCommand {

    private final TellaDorPlugin plugin;
    /**
     * True for position 1, false for position 2.
     */
    private final boolean first;

    public Pos1Command(TellaDorPlugin plugin) {
        this(plugin, "pos1", "Set position 1 at your location", true);
    }

    /**
     * Subclasses choose the command name, the description and which corner is written; the public
     * constructor fixes these for pos1.
     */
    protected Pos1Command(TellaDorPlugin plugin, String name, String description, boolean first) {
        super(name, description);
        this.plugin = plugin;
        this.first = first;
    }

    @NonNullDecl
    @Override
    protected CompletableFuture<Void> executeAsync(CommandContext context) {
        // Selections are kept per player UUID, so non-player senders are ignored.
        if (!(context.sender() instanceof Player player)) {
            return CompletableFuture.completedFuture(null);
        }

        // Without tellador.admin the player only sees the configured no-permission text, and no
        // corner changes.
        if (!player.hasPermission("tellador.admin")) {
            player.sendMessage(MessageFormatter.parse(plugin.getConfig().getNoPermission()));
            return CompletableFuture.completedFuture(null);
        }

        Ref<EntityStore> ref = player.getReference();
        // An absent or invalid reference ends the command at once, with no message and no corner
        // stored.
        if (ref == null || !ref.isValid()) {
            return CompletableFuture.completedFuture(null);
        }
        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();

        // The component reads and the selection write run with the world as executor, not on the
        // thread that called executeAsync.
        return CompletableFuture.runAsync(() -> {
            PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
            if (playerRef == null) return;

            // Floored, so a player standing at x = -0.5 selects block -1.
            Vector3d pos = player.getTransformComponent().getPosition();
            // For example, a player at (4.2, 66.0, 3.9) selects block (4, 66, 3).
            Vector3i block = new Vector3i((int) Math.floor(pos.x), (int) Math.floor(pos.y), (int) Math.floor(pos.z));

            UUID uuid = playerRef.getUuid();
            SelectionManager selectionManager = plugin.getSelectionManager();
            // Only the chosen corner is replaced; the other corner keeps whatever an earlier pos1
            // or pos2 stored.
            if (first) {
                selectionManager.setPos1(uuid, block);
            } else {
                selectionManager.setPos2(uuid, block);
            }

            TellaDorConfig config = plugin.getConfig();
            // The pos1 or pos2 text receives the block's x, y and z as its three format arguments.
            String text = first ? config.getSelectionPos1() : config.getSelectionPos2();
            player.sendMessage(MessageFormatter.parse(TellaDorConfig.format(text, block.x, block.y, block.z)));

            // The size line is sent only when hasSelection is true. For example, corners (0,64,0)
            // and (4,66,3) count inclusively as 5 × 3 × 4 = 60 blocks.
            if (selectionManager.hasSelection(uuid)) {
                player.sendMessage(MessageFormatter.parse(TellaDorConfig.format(config.getSelectionSize(),
                        selectionManager.getSelectionVolume(uuid))));
            }
        }, world);
    }
}
