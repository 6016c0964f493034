/*
 * Checks each protection flag against what bob does inside and outside spawn. Each test sends a
 * script through play and then searches the output. The output shows each action as 'went ahead'
 * or 'cancelled', preceded by any refusal sent to the player. Points such as (20, 64, 20) lie
 * outside spawn and act as the unprotected comparison.
 */
package com.tellador;

import static com.tellador.Console.SPAWN;
import static com.tellador.Console.with;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * alice, an admin, defines spawn; bob, who joins inside it, is no member and does not bypass.
 */
class ProtectionTest {

    /**
     * Puts the shared spawn setup and bob's join before the given lines, so every test starts with
     * alice's region in place and bob inside it.
     */
    private static String play(String... lines) throws Exception {
        return Console.run(with(with(SPAWN, "join bob"), lines));
    }

    @Test
    void breakingIsRefusedUnlessBlockBreakOrElseBuildAllowsIt() throws Exception {
        // Breaking inside is refused by default, and build allow then lets it through. Afterwards
        // block-break deny wins over that build allow, so the specific flag is consulted before
        // build.
        String out = play("bob break 1 64 1", "bob break 20 64 20", "alice /rg flag spawn build allow",
                "bob break 2 64 2", "alice /rg flag spawn block-break deny", "bob break 3 64 3");

        assertTrue(out.contains("bob: [#FF5555]You cannot break blocks here.[/]\nbob break 1 64 1: cancelled"), out);
        assertTrue(out.contains("bob break 20 64 20: went ahead"), out);
        assertTrue(out.contains("bob break 2 64 2: went ahead"), out);
        assertTrue(out.contains("bob break 3 64 3: cancelled"), out);
    }

    @Test
    void placingIsRefusedUnlessBlockPlaceOrElseBuildAllowsIt() throws Exception {
        // Here the order is reversed: block-place allow still holds after build deny, so place 3
        // 64 3 goes ahead.
        String out = play("bob place 1 64 1", "bob place 20 64 20", "alice /rg flag spawn block-place allow",
                "bob place 2 64 2", "alice /rg flag spawn build deny", "bob place 3 64 3");

        assertTrue(out.contains("bob: [#FF5555]You cannot place blocks here.[/]\nbob place 1 64 1: cancelled"), out);
        assertTrue(out.contains("bob place 20 64 20: went ahead"), out);
        assertTrue(out.contains("bob place 2 64 2: went ahead"), out);
        assertTrue(out.contains("bob place 3 64 3: went ahead"), out);
    }

    @Test
    void usingABlockGoesByUseAndAContainerByChestAccess() throws Exception {
        // With no flag set, a plain use goes ahead while opening a container is refused. Later,
        // use deny blocks the plain use, yet chest-access allow still lets the container open.
        String out = play("bob use 1 64 1", "bob use 1 64 1 container", "bob use 20 64 20 container",
                "alice /rg flag spawn use deny", "bob use 2 64 2", "alice /rg flag spawn chest-access allow",
                "bob use 2 64 2 container");

        assertTrue(out.contains("bob use 1 64 1: went ahead"), out);
        assertTrue(out.contains("bob: [#FF5555]You cannot access containers here.[/]\nbob use 1 64 1 container: cancelled"), out);
        assertTrue(out.contains("bob use 20 64 20 container: went ahead"), out);
        assertTrue(out.contains("bob: [#FF5555]You cannot use that here.[/]\nbob use 2 64 2: cancelled"), out);
        assertTrue(out.contains("bob use 2 64 2 container: went ahead"), out);
    }

    @Test
    void droppingIsRefusedByItemDrop() throws Exception {
        // The last drop comes after bob has walked out to (20, 64, 20). endsWith checks that it is
        // the final action before the server stops, so the first 'went ahead' cannot satisfy it.
        String out = play("bob drop", "alice /rg flag spawn item-drop deny", "bob drop", "bob move 20 64 20", "bob drop");

        assertTrue(out.contains("bob drop: went ahead\n"), out);
        assertTrue(out.contains("bob: [#FF5555]You cannot drop items here.[/]\nbob drop: cancelled\n"), out);
        assertTrue(out.endsWith("bob drop: went ahead\nServer stopped.\n"), out);
    }

    @Test
    void pickingUpIsRefusedByItemPickup() throws Exception {
        String out = play("bob pickup", "alice /rg flag spawn item-pickup deny", "bob pickup");

        assertTrue(out.contains("bob pickup: went ahead\n"), out);
        assertTrue(out.contains("bob: [#FF5555]You cannot pick up items here.[/]\nbob pickup: cancelled"), out);
    }

    @Test
    void craftingIsRefusedByCrafting() throws Exception {
        String out = play("bob craft", "alice /rg flag spawn crafting deny", "bob craft");

        assertTrue(out.contains("bob craft: went ahead\n"), out);
        assertTrue(out.contains("bob: [#FF5555]You cannot craft here.[/]\nbob craft: cancelled"), out);
    }

    @Test
    void theDenyMessageFlagReplacesTheConfigText() throws Exception {
        // The quotes keep the value as one argument. Its leading &red becomes the colour, and the
        // text replaces the refusal message from the config.
        String out = play("alice /rg flag spawn deny-message \"&redKeep out\"", "bob break 1 64 1");

        assertTrue(out.contains("bob: [#FF5555]Keep out[/]\nbob break 1 64 1: cancelled"), out);
    }

    @Test
    void theBypassPermissionIsNeverStopped() throws Exception {
        // carol holds tellador.bypass but is no member. Crafting deny is set so that crafting is
        // refused for anyone without the bypass.
        String out = play("join carol tellador.bypass", "alice /rg flag spawn crafting deny", "carol break 1 64 1",
                "carol place 1 64 1", "carol use 1 64 1 container", "carol craft");

        assertTrue(out.contains("carol break 1 64 1: went ahead"), out);
        assertTrue(out.contains("carol place 1 64 1: went ahead"), out);
        assertTrue(out.contains("carol use 1 64 1 container: went ahead"), out);
        assertTrue(out.contains("carol craft: went ahead"), out);
    }

    @Test
    void enteringADeniedRegionPutsThePlayerBack() throws Exception {
        // Both steps into spawn send bob back to (20, 64, 20), his last place outside, yet the
        // refusal text appears only once. After addmember, the endsWith check shows that his move
        // produced no output at all.
        String out = play("alice /rg flag spawn entry deny", "bob move 20 64 20", "bob move 1 64 1", "bob move 2 64 2",
                "alice /rg addmember spawn bob", "bob move 1 64 1");

        assertEquals(2, out.split("bob was teleported and is now at \\(20.0, 64.0, 20.0\\)", -1).length - 1, out);
        assertEquals(1, out.split("You cannot enter this region.", -1).length - 1, out);
        assertTrue(out.endsWith("member to '[/][#FFFF55]spawn[/][#55FF55]'.[/]\nServer stopped.\n"), out);
    }

    @Test
    void damageIsStoppedByPvpDamageAndFallDamage() throws Exception {
        // Falling is refused twice: first by fall-damage deny, then, once that flag is cleared, by
        // the general damage deny, which must cover falls as well.
        String out = play("alice hit bob", "bob fall", "alice /rg flag spawn pvp deny", "alice hit bob",
                "alice /rg flag spawn fall-damage deny", "bob fall", "alice /rg flag spawn fall-damage clear",
                "alice /rg flag spawn damage deny", "bob fall");

        assertTrue(out.contains("alice hit bob: went ahead\nbob fall: went ahead"), out);
        assertTrue(out.contains("alice: [#FF5555]PvP is not allowed here.[/]\nalice hit bob: cancelled"), out);
        assertTrue(out.contains("fall-damage = deny on 'spawn'.\nbob fall: cancelled"), out);
        assertTrue(out.contains("Set damage = deny on 'spawn'.\nbob fall: cancelled"), out);
    }

    @Test
    void titlesGreetOnEnteringAndSayFarewellOnLeaving() throws Exception {
        // Entering shows the greeting title with the subtitle 'Protected Region' and a chat line
        // whose &green becomes [#55FF55]. Leaving shows the farewell pair, and the plain message
        // stays uncoloured.
        String out = play("alice /rg flag spawn greet-title Welcome", "alice /rg flag spawn greet-message \"&greenHi\"",
                "alice /rg flag spawn farewell-title Bye", "alice /rg flag spawn farewell-message Later",
                "bob move 20 64 20", "bob move 1 64 1", "bob move 20 64 20");

        assertTrue(out.contains("bob title: [#FFFFFF]Welcome[/] | [#AAAAAA]Protected Region[/]\nbob: [#55FF55]Hi[/]"), out);
        assertTrue(out.contains("bob title: [#FFFFFF]Bye[/] | [#AAAAAA]Protected Region[/]\nbob: Later"), out);
    }

    @Test
    void titlesStayOffWhenTheConfigTurnsThemOff() throws Exception {
        // The config is written before the restart, so titles are off from the start.
        // createDirectories ensures the data folder exists before the file is written into it.
        Console.clear();
        Files.createDirectories(Console.DATA);
        Files.writeString(Console.DATA.resolve("config.json"), "{\"settings\": {\"regionTitlesEnabled\": false}}");

        String out = Console.restart(with(with(SPAWN, "join bob"), "alice /rg flag spawn greet-title Welcome",
                "bob move 20 64 20", "bob move 1 64 1"));

        // The greet-title flag is set and bob enters spawn, yet no title line may appear anywhere.
        assertFalse(out.contains("title:"), out);
    }
}
