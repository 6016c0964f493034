/*
 * Defines the root /rg command, with the aliases region, tellador and og, and attaches the
 * selection, region management, information, editing, membership and utility subcommands. Each
 * subcommand receives the same plugin reference. When /rg runs without a subcommand, executeAsync
 * checks that a player sender has tellador.admin, then prints a help list whose groups follow the
 * registration order. The work runs on the calling thread, and every path returns a future that is
 * already complete.
 */
package com.tellador.commands;

import com.hypixel.hytale.protocol.GameMode;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractAsyncCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.tellador.TellaDorPlugin;
import com.tellador.commands.subcommands.AddMemberCommand;
import com.tellador.commands.subcommands.BypassCommand;
import com.tellador.commands.subcommands.ClearPosCommand;
import com.tellador.commands.subcommands.DefineCommand;
import com.tellador.commands.subcommands.FlagCommand;
import com.tellador.commands.subcommands.FlagsCommand;
import com.tellador.commands.subcommands.InfoCommand;
import com.tellador.commands.subcommands.ListCommand;
import com.tellador.commands.subcommands.LoadCommand;
import com.tellador.commands.subcommands.Pos1Command;
import com.tellador.commands.subcommands.Pos2Command;
import com.tellador.commands.subcommands.RedefineCommand;
import com.tellador.commands.subcommands.RegionsAtCommand;
import com.tellador.commands.subcommands.RemoveCommand;
import com.tellador.commands.subcommands.RemoveMemberCommand;
import com.tellador.commands.subcommands.SaveCommand;
import com.tellador.commands.subcommands.SelectCommand;
import com.tellador.commands.subcommands.SetPriorityCommand;
import com.tellador.commands.subcommands.WandCommand;
import com.tellador.util.MessageFormatter;

import java.util.concurrent.CompletableFuture;

import org.checkerframework.checker.nullness.compatqual.NonNullDecl;

/**
 * Extends the async base command but does all its work synchronously and returns an
 * already-completed future.
 */
public class TellaDorCommand extends AbstractAsyncCommand {

    /**
     * Used only to read the configured no-permission message and to pass on to every subcommand.
     */
    private final TellaDorPlugin plugin;

    public TellaDorCommand(TellaDorPlugin plugin) {
        // "rg" is the primary name the help text shows; the aliases below reach the same command.
        super("rg", "TellaDor region protection commands");
        this.plugin = plugin;
        // Any of the aliases, such as /region, runs this command and its subcommands.
        addAliases("region", "tellador", "og");

        // Set at least ADVENTURE game mode to use command (admin check is in executeAsync)
        this.setPermissionGroup(GameMode.Adventure);

        // Selection subcommands
        addSubCommand(new WandCommand(plugin));
        // The subcommands are grouped in the same order as the sections of the help text, so a new
        // subcommand should also get a help line in its matching group.
        addSubCommand(new Pos1Command(plugin));
        addSubCommand(new Pos2Command(plugin));
        addSubCommand(new ClearPosCommand(plugin));
        addSubCommand(new SelectCommand(plugin));

        // Region management subcommands
        addSubCommand(new DefineCommand(plugin));
        addSubCommand(new RedefineCommand(plugin));
        addSubCommand(new RemoveCommand(plugin));

        // Information subcommands
        addSubCommand(new ListCommand(plugin));
        addSubCommand(new InfoCommand(plugin));
        addSubCommand(new FlagsCommand(plugin));
        addSubCommand(new RegionsAtCommand(plugin));

        // Editing subcommands
        addSubCommand(new SetPriorityCommand(plugin));
        addSubCommand(new FlagCommand(plugin));

        // Membership subcommands
        addSubCommand(new AddMemberCommand(plugin));
        addSubCommand(new RemoveMemberCommand(plugin));

        // Utility subcommands
        addSubCommand(new SaveCommand(plugin));
        addSubCommand(new LoadCommand(plugin));
        addSubCommand(new BypassCommand(plugin));
    }

    /**
     * Runs only for the bare /rg, with no subcommand, and in every branch it returns a future
     * completed with null.
     */
    @NonNullDecl
    @Override
    protected CompletableFuture<Void> executeAsync(CommandContext context) {
        // Check permission for base command
        if (context.sender() instanceof Player player) {
            // The check applies only to players; a sender that is not a Player skips it and also
            // gets no help, so for such senders the command does nothing.
            if (!player.hasPermission("tellador.admin")) {
                // The denial text comes from the config and is run through MessageFormatter, so it
                // may use the same &-style color codes as the help lines.
                player.sendMessage(MessageFormatter.parse(plugin.getConfig().getNoPermission()));
                // Returning here keeps a player without tellador.admin from seeing the help list.
                return CompletableFuture.completedFuture(null);
            }
        }
        // Show help if no subcommand
        if (context.sender() instanceof Player player) {
            // Help is sent only to players; the &gold, &l and similar prefixes are codes that
            // MessageFormatter turns into formatting.
            player.sendMessage(MessageFormatter.parse("&gold&l=== TellaDor Region Protection ==="));
            player.sendMessage(MessageFormatter.parse("&whiteSelection:"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg wand &gray- Toggle selection wand mode"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg pos1 &gray- Set position 1 at your location"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg pos2 &gray- Set position 2 at your location"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg clearpos &gray- Clear your selection"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg select <id> &gray- Select a region's bounds"));
            // Message.raw sends the empty string without parsing, which gives a blank spacer line
            // between the help sections.
            player.sendMessage(Message.raw(""));
            player.sendMessage(MessageFormatter.parse("&whiteRegion Management:"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg define <id> &gray- Create region from selection"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg redefine <id> &gray- Redefine region bounds"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg remove <id> &gray- Delete a region"));
            player.sendMessage(Message.raw(""));
            player.sendMessage(MessageFormatter.parse("&whiteInformation:"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg list &gray- List all regions"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg info [id] &gray- Show region details"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg flags <id> &gray- Show region flags"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg regions &gray- Regions at your location"));
            player.sendMessage(Message.raw(""));
            player.sendMessage(MessageFormatter.parse("&whiteEditing:"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg flag <id> <flag> [value] &gray- Set a flag"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg setpriority <id> <priority> &gray- Set priority"));
            player.sendMessage(Message.raw(""));
            player.sendMessage(MessageFormatter.parse("&whiteMembership:"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg addmember <id> <player> &gray- Add a member"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg removemember <id> <player> &gray- Remove a member"));
            player.sendMessage(Message.raw(""));
            player.sendMessage(MessageFormatter.parse("&whiteUtility:"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg save &gray- Save all regions"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg load &gray- Reload regions"));
            player.sendMessage(MessageFormatter.parse("  &yellow/rg bypass &gray- Toggle protection bypass"));
        }
        // Reached both after the help is shown and for senders that are not players.
        return CompletableFuture.completedFuture(null);
    }
}
