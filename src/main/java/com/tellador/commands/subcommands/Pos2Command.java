package com.tellador.commands.subcommands;

import com.tellador.TellaDorPlugin;

/**
 * /rg pos2 - Set position 2 at the player's own block.
 */
public class Pos2Command extends Pos1Command {

    public Pos2Command(TellaDorPlugin plugin) {
        super(plugin, "pos2", "Set position 2 at your location", false);
    }
}
