/*
 * Checks how the two corners of a selection are set, both by commands and by wand clicks, and how
 * the visualizer draws them. Each script's output is searched. A 'cancelled' after a wand click
 * shows that the click was taken for selection and not passed on as a break, place or click.
 */
package com.tellador;

import static com.tellador.Console.SPAWN;
import static com.tellador.Console.with;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SelectionTest {

    @Test
    void wandModeTogglesAndTheVisualizerFollowsIt() throws Exception {
        // 'w' turns wand mode on and 'sel' turns it off again. Turning it off clears the debug
        // shapes alice was sent.
        String out = Console.run("join alice tellador.admin", "alice /rg w", "alice /rg sel");

        assertTrue(out.contains("alice: Selection wand mode ENABLED"), out);
        assertTrue(out.contains("alice: Selection wand mode DISABLED"), out);
        assertTrue(out.contains("alice ClearDebugShapes"), out);
    }

    @Test
    void wandLeftClickSetsPos1AndCancelsTheBreak() throws Exception {
        // A break and a primary click both set pos1. With no pos2 yet, no selection volume is
        // reported.
        String out = Console.run("join alice tellador.admin", "alice /rg wand",
                "alice break 0 64 0", "alice click primary 1 65 2");

        assertTrue(out.contains("alice: Pos1: (0, 64, 0)\nalice break 0 64 0: cancelled"), out);
        assertTrue(out.contains("alice: Pos1: (1, 65, 2)\nalice click primary 1 65 2: cancelled"), out);
        assertFalse(out.contains("Selection:"), out);
    }

    @Test
    void wandRightClickSetsPos2AndReportsTheVolume() throws Exception {
        // The volume counts blocks inclusively: (0, 64, 0) to (4, 66, 3) gives 5 x 3 x 4 = 60, and
        // (0, 64, 0) to (1, 64, 0) gives 2 x 1 x 1 = 2.
        String out = Console.run("join alice tellador.admin", "alice /rg wand", "alice break 0 64 0",
                "alice place 4 66 3", "alice click secondary 1 64 0");

        assertTrue(out.contains("alice: Pos2: (4, 66, 3)\nalice: Selection: 60 blocks\nalice place 4 66 3: cancelled"), out);
        assertTrue(out.contains("alice: Pos2: (1, 64, 0)\nalice: Selection: 2 blocks\nalice click secondary 1 64 0: cancelled"), out);
    }

    @Test
    void withoutWandModeClicksAndBreaksGoAhead() throws Exception {
        // No region is defined here, so only wand mode could have stopped these actions.
        String out = Console.run("join alice tellador.admin", "alice click primary 1 64 1", "alice break 30 64 30");

        assertTrue(out.contains("alice click primary 1 64 1: went ahead"), out);
        assertTrue(out.contains("alice break 30 64 30: went ahead"), out);
        assertFalse(out.contains("Pos1"), out);
    }

    @Test
    void visualizerSendsCornerAndBoxCubesToWandPlayers() throws Exception {
        // bob sets pos1 by command without wand mode, so he must get no shapes. The wait lets time
        // pass so the visualizer has run before the session ends.
        String out = Console.run("join alice tellador.admin", "join bob tellador.admin", "alice /rg wand",
                "alice break 2 64 2", "alice place 5 65 2", "bob /rg pos1", "wait 1200");

        // Corner cubes sit at block + 0.5 with size 1.02. The box spans x 2 to 5, y 64 to 65 and z
        // 2, so its centre is (4.0, 65.0, 2.5) and its size is (4, 2, 1).
        assertTrue(out.contains("alice DisplayDebug{Cube at (2.5, 64.5, 2.5) size (1.02, 1.02, 1.02)"), out);
        assertTrue(out.contains("alice DisplayDebug{Cube at (5.5, 65.5, 2.5) size (1.02, 1.02, 1.02)"), out);
        assertTrue(out.contains("alice DisplayDebug{Cube at (4.0, 65.0, 2.5) size (4.0, 2.0, 1.0)"), out);
        assertFalse(out.contains("bob DisplayDebug"), out);
    }

    @Test
    void pos1AndPos2TakeThePlayersFlooredBlock() throws Exception {
        // -0.5 floors to -1 and 3.7 to 3, so corners (2, 66, 7) and (-1, 64, 3) span 4 x 3 x 5 =
        // 60 blocks. info then reports the bounds ordered from the lower to the higher corner on
        // each axis.
        String out = Console.run("join alice tellador.admin", "alice move 2 66 7", "alice /rg pos1",
                "alice move -0.5 64 3.7", "alice /rg pos2", "alice /rg define home", "alice /rg info home");

        assertTrue(out.contains("alice: [#55FFFF]Position 1 set: [/][#FFFFFF](2, 66, 7)[/]"), out);
        assertTrue(out.contains("alice: [#55FFFF]Position 2 set: [/][#FFFFFF](-1, 64, 3)[/]"), out);
        assertTrue(out.contains("Selection size: [/][#FFFFFF]60 [/]"), out);
        assertTrue(out.contains("Region 'home' created with 60 blocks."), out);
        assertTrue(out.contains("Type: [/][#FFFFFF]cuboid"), out);
        assertTrue(out.contains("Bounds: [/][#FFFFFF](-1,64,3) [/][#AAAAAA]to [/][#FFFFFF](2,66,7)"), out);
    }

    @Test
    void clearposClearsTheSelection() throws Exception {
        // After clearpos, define fails exactly as if nothing had been selected.
        String out = Console.run("join alice tellador.admin", "alice /rg pos1", "alice /rg pos2",
                "alice /rg clearpos", "alice /rg define other");

        assertTrue(out.contains("alice: [#FFFF55]Selection cleared.[/]"), out);
        assertTrue(out.contains("alice: You must make a selection first!"), out);
    }

    @Test
    void selectTakesTheRegionsBounds() throws Exception {
        // select copies spawn's corners into the selection, so define builds a region over the
        // same 60 blocks.
        String out = Console.run(with(SPAWN, "alice /rg select spawn", "alice /rg define copy", "alice /rg select nowhere"));

        assertTrue(out.contains("Selected region 'spawn' (60 blocks)\nalice: Pos1: (0, 64, 0)\nalice: Pos2: (4, 66, 3)"), out);
        assertTrue(out.contains("Region 'copy' created with 60 blocks."), out);
        assertTrue(out.contains("Region 'nowhere' not found."), out);
    }
}
