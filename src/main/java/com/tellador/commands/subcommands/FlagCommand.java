/*
 * Handles a subcommand that sets or clears one flag on a named region in the sender's current
 * world. After the player, permission and reference checks, a task on that world finds the region
 * and looks the flag up by name in the plugin's flag registry. It then either clears the flag with
 * a null value or parses the text and stores the result before saving. Parsing goes through
 * parseValue, and setFlagValue bridges the wildcard flag type to the generic setFlag call. Parse
 * failures surface as IllegalArgumentException and are reported to the player without saving.
 */
package com.tellador.commands.subcommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.RequiredArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractAsyncCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import com.tellador.TellaDorPlugin;
import com.tellador.protection.flags.Flag;
import com.tellador.protection.flags.StateFlag;
import com.tellador.protection.managers.RegionManager;
import com.tellador.protection.regions.ProtectedRegion;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

/**
 * Command to set a flag on a region.
 * Usage: &#47;rg flag &lt;id&gt; &lt;flag&gt; &lt;value&gt;
 */
public class FlagCommand extends AbstractAsyncCommand {

    private final TellaDorPlugin plugin;
    private final RequiredArg<String> idArg;
    private final RequiredArg<String> flagArg;
    /**
     * The value is read as plain text; its meaning depends on the flag type and is decided in
     * parseValue.
     */
    private final RequiredArg<String> valueArg;

    public FlagCommand(TellaDorPlugin plugin) {
        super("flag", "Set a flag on a region");
        this.plugin = plugin;

        addAliases("f");

        this.idArg = withRequiredArg("id", "Region ID", ArgTypes.STRING);
        this.flagArg = withRequiredArg("flag", "Flag name", ArgTypes.STRING);
        this.valueArg = withRequiredArg("value", "Flag value (use 'clear' to remove)", ArgTypes.STRING);
    }

    @NonNullDecl
    @Override
    protected CompletableFuture<Void> executeAsync(@NonNullDecl CommandContext context) {
        Object sender = context.sender();

        if (!(sender instanceof Player player)) {
            return CompletableFuture.completedFuture(null);
        }

        if (!player.hasPermission("tellador.admin")) {
            player.sendMessage(Message.raw("You don't have permission to use this command."));
            return CompletableFuture.completedFuture(null);
        }

        Ref<EntityStore> ref = player.getReference();
        if (ref == null || !ref.isValid()) {
            return CompletableFuture.completedFuture(null);
        }

        Store<EntityStore> store = ref.getStore();
        World world = store.getExternalData().getWorld();

        return CompletableFuture.runAsync(() -> {
            PlayerRef playerRef = store.getComponent(ref, PlayerRef.getComponentType());
            if (playerRef == null) return;

            String regionId = context.get(idArg);
            String flagName = context.get(flagArg);
            String value = context.get(valueArg);
            String worldName = world.getName();

            // Get region
            RegionManager manager = plugin.getRegionContainer().get(worldName);
            ProtectedRegion region = manager.getRegion(regionId);

            if (region == null) {
                player.sendMessage(Message.raw("Region '" + regionId + "' not found."));
                return;
            }

            // Find flag
            Optional<Flag<?>> optFlag = plugin.getFlagRegistry().get(flagName);
            // An unknown name stops before any change and points the player at the flags listing
            // for this region.
            if (optFlag.isEmpty()) {
                player.sendMessage(Message.raw("Unknown flag: " + flagName));
                player.sendMessage(Message.raw("Use /rg flags " + regionId + " to see available flags."));
                return;
            }

            Flag<?> flag = optFlag.get();

            // Handle clear
            if (value.equalsIgnoreCase("clear") || value.equals("-")) {
                region.setFlag(flag, null);
                // Also clear group flag if applicable
                if (flag.getRegionGroupFlag() != null) {
                    region.setFlag(flag.getRegionGroupFlag(), null);
                }
                manager.saveChanges();
                player.sendMessage(Message.raw("Cleared flag '" + flag.getName() + "' on '" + regionId + "'."));
                return;
            }

            // Parse value based on flag type
            try {
                // Both parse paths throw IllegalArgumentException, so one catch covers the state
                // words and the flag's own parser; saveChanges runs only when parsing and setting
                // succeed.
                Object parsed = parseValue(flag, value);
                setFlagValue(region, flag, parsed);
                manager.saveChanges();

                player.sendMessage(Message.raw("Set " + flag.getName() + " = " + value + " on '" + regionId + "'."));

            } catch (IllegalArgumentException e) {
                player.sendMessage(Message.raw("Invalid value: " + e.getMessage()));
                // For state flags the hint lists only the two main words, though parseValue also
                // accepts true/yes and false/no.
                if (flag instanceof StateFlag) {
                    player.sendMessage(Message.raw("Valid values: allow, deny"));
                }
            }

        }, world);
    }

    /**
     * The cast is unchecked; the value is whatever parseValue produced for this same flag, which
     * lets a Flag<?> be set through the typed setFlag.
     */
    @SuppressWarnings("unchecked")
    private <T> void setFlagValue(ProtectedRegion region, Flag<T> flag, Object value) {
        region.setFlag(flag, (T) value);
    }

    private Object parseValue(Flag<?> flag, String value) throws IllegalArgumentException {
        // State flags take a fixed set of words matched case-insensitively: for example, "Yes"
        // lowers to "yes" and gives ALLOW, "NO" gives DENY, and anything else throws.
        if (flag instanceof StateFlag) {
            String lower = value.toLowerCase();
            if (lower.equals("allow") || lower.equals("true") || lower.equals("yes")) {
                return StateFlag.State.ALLOW;
            }
            if (lower.equals("deny") || lower.equals("false") || lower.equals("no")) {
                return StateFlag.State.DENY;
            }
            throw new IllegalArgumentException("State flags must be 'allow' or 'deny'");
        }

        try {
            // Other flag types parse themselves; their InvalidFlagValueException is rewrapped with
            // the same message, so the caller only has to catch one exception type.
            return flag.parseInput(value);
        } catch (Flag.InvalidFlagValueException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
