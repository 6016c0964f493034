/*
 * Exercises the /rg subcommands through scripted sessions: defining, removing, listing, info,
 * priority, flags, members, save and load. Most tests build on the spawn region from SPAWN and
 * read alice's replies. Tests that edit regions.json by hand follow the edit with Console.restart,
 * so the session starts from the edited file. One test drives RegionContainer and
 * JsonRegionStorage directly to see how a broken file is handled.
 */
package com.tellador;

import static com.tellador.Console.SPAWN;
import static com.tellador.Console.with;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tellador.protection.RegionContainer;
import com.tellador.protection.flags.Flags;
import com.tellador.protection.flags.registry.SimpleFlagRegistry;
import com.tellador.storage.JsonRegionStorage;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class RegionCommandsTest {

    @Test
    void helpIsColouredAndWithheldWithoutAdmin() throws Exception {
        // bob lacks tellador.admin. Bare /rg answers him with the plugin's red message, while /rg
        // list is refused with a different, uncoloured text.
        String out = Console.run("join alice tellador.admin", "join bob", "alice /rg", "bob /rg", "bob /rg list");

        assertTrue(out.contains("alice: [#FFAA00 bold]=== TellaDor Region Protection ===[/]"), out);
        assertTrue(out.contains("alice:   [#FFFF55]/rg clearpos [/][#AAAAAA]- Clear your selection[/]"), out);
        assertTrue(out.contains("bob: [#FF5555]You don't have permission to do that.[/]"), out);
        assertTrue(out.contains("bob: You don't have permission to use this command."), out);
        // No raw & codes may reach players. The absence of indented 'bob:   ' lines shows that no
        // help entry was sent to bob.
        assertFalse(out.contains("&"), out);
        assertFalse(out.contains("bob:   "), out);
    }

    @Test
    void defineRefusesABadIdAMissingSelectionAndAnIdInUse() throws Exception {
        // spawn already exists after SPAWN, yet the first define fails on the missing selection,
        // so the selection is checked before the id. 'SPAWN' is then refused as taken, so ids are
        // compared without regard to case.
        String out = Console.run(with(SPAWN, "alice /rg define spawn", "alice /rg pos1", "alice /rg pos2",
                "alice /rg define bad.id", "alice /rg define SPAWN"));

        assertTrue(out.contains("alice: You must make a selection first!"), out);
        assertTrue(out.contains("alice: Invalid region ID. Use only letters, numbers, - and _"), out);
        assertTrue(out.contains("alice: A region with that ID already exists."), out);
    }

    @Test
    void redefineKeepsPriorityFlagsAndMembers() throws Exception {
        // Moving alice to (10, 64, 10) and setting both corners there gives a one-block selection,
        // 1 x 1 x 1. redefine must replace the bounds while priority 7, the pvp flag and bob's
        // membership survive.
        String out = Console.run(with(SPAWN, "join bob", "alice /rg setpriority spawn 7",
                "alice /rg flag spawn pvp deny", "alice /rg addmember spawn bob",
                "alice move 10 64 10", "alice /rg pos1", "alice /rg pos2", "alice /rg redefine spawn",
                "alice /rg info spawn"));

        assertTrue(out.contains("Region 'spawn' redefined with 1 blocks."), out);
        assertTrue(out.contains("Priority: [/][#FFFFFF]7"), out);
        assertTrue(out.contains("Bounds: [/][#FFFFFF](10,64,10) [/][#AAAAAA]to [/][#FFFFFF](10,64,10)"), out);
        assertTrue(out.contains("Members (1): [/][#FFFF55]bob"), out);
        assertTrue(out.contains("pvp [/][#AAAAAA]= [/][#FFFFFF]DENY"), out);
    }

    @Test
    void removeDeletesTheRegionForGood() throws Exception {
        // load rereads the disk, so 'Reloaded 0 regions' shows the removal was saved and not only
        // dropped from memory.
        String out = Console.run(with(SPAWN, "alice /rg remove spawn", "alice /rg load", "alice /rg list"));

        assertTrue(out.contains("Region 'spawn' has been removed."), out);
        assertTrue(out.contains("alice: Reloaded 0 regions."), out);
        assertTrue(out.contains("alice: No regions defined in this world."), out);
    }

    @Test
    void removeIsRefusedWhileAnotherRegionHasItAsParent() throws Exception {
        // child gets spawn's bounds. The parent link is then spliced into the saved JSON by plain
        // text replacement, which depends on the exact '"id": "child",' layout written to the
        // file.
        Console.run(with(SPAWN, "alice /rg select spawn", "alice /rg define child"));
        Files.writeString(Console.DATA.resolve("regions/default/regions.json"),
                Files.readString(Console.DATA.resolve("regions/default/regions.json"))
                        .replace("\"id\": \"child\",", "\"id\": \"child\", \"parent\": \"spawn\","));

        // spawn may be removed only after the region naming it as parent is gone.
        String out = Console.restart("join alice tellador.admin", "alice /rg remove spawn", "alice /rg remove child",
                "alice /rg remove spawn");

        assertTrue(out.contains("Cannot remove: region 'child' has this as its parent."), out);
        assertTrue(out.contains("Region 'child' has been removed."), out);
        assertTrue(out.contains("Region 'spawn' has been removed."), out);
    }

    @Test
    void listIsSortedById() throws Exception {
        // The regions are defined in the order b, a, but the list must show a, b, spawn, followed
        // by the total.
        String out = Console.run(with(SPAWN, "alice /rg select spawn", "alice /rg define b", "alice /rg select spawn",
                "alice /rg define a", "alice /rg list"));

        assertTrue(out.contains("=== Regions ===\nalice: - a (cuboid, priority=0)\nalice: - b (cuboid, priority=0)\n"
                + "alice: - spawn (cuboid, priority=0)\nalice: Total: 3 regions"), out);
    }

    @Test
    void infoFindsTheRegionByIdOrWhereThePlayerStands() throws Exception {
        // inner shares spawn's bounds but has priority 3, so info without an id reports two
        // regions and shows inner. __global__ must be neither counted nor named.
        String out = Console.run(with(SPAWN, "alice /rg select spawn", "alice /rg define inner",
                "alice /rg setpriority inner 3",
                "alice /rg info", "alice /rg info nowhere", "alice move 30 64 30", "alice /rg info"));

        assertTrue(out.contains("alice: Standing in 2 regions. Showing highest priority:\nalice: [#FFAA00]=== Region: [/][#FFFFFF]inner"), out);
        assertTrue(out.contains("alice: Region 'nowhere' not found."), out);
        assertTrue(out.contains("alice: You are not standing in any region."), out);
        assertFalse(out.contains("__global__"), out);
    }

    @Test
    void flagsShowsTheSetFlagsAndTheAvailableNames() throws Exception {
        // Before any flag is set, the header is followed by 'No flags set.'. Afterwards each set
        // flag is listed, indented, as name = value.
        String out = Console.run(with(SPAWN, "alice /rg flags spawn", "alice /rg flag spawn use deny", "alice /rg flags spawn"));

        assertTrue(out.contains("=== Flags for 'spawn' ===\nalice: No flags set."), out);
        assertTrue(out.contains("=== Flags for 'spawn' ===\nalice:   use = deny"), out);
        assertTrue(out.contains("alice: Available flags: "), out);
    }

    @Test
    void regionsListsAtMostTen() throws Exception {
        // SPAWN plus r0 to r9 makes eleven regions, so /rg here lists ten and reports '... and 1
        // more'.
        String[] lines = SPAWN;
        for (int i = 0; i < 10; i++) {
            lines = with(lines, "alice /rg select spawn", "alice /rg define r" + i);
        }
        String out = Console.run(with(lines, "alice /rg here"));

        assertTrue(out.contains("alice: === Regions in default ==="), out);
        assertTrue(out.contains("alice:   ... and 1 more\nalice: Use /rg info <id>"), out);
    }

    @Test
    void setpriorityTakesOnlyANumber() throws Exception {
        // A word is refused as a priority, while a negative number is accepted, as the list then
        // shows.
        String out = Console.run(with(SPAWN, "alice /rg setpriority spawn high", "alice /rg setpriority spawn -2",
                "alice /rg list"));

        assertTrue(out.contains("alice: 'high' is not a whole number."), out);
        assertTrue(out.contains("alice: Priority of 'spawn' set to -2."), out);
        assertTrue(out.contains("- spawn (cuboid, priority=-2)"), out);
    }

    @Test
    void flagSetsClearsAndReportsUnknownFlagsAndBadValues() throws Exception {
        // 'no' is accepted for pvp, 'maybe' is refused with the valid values listed, and an
        // unregistered name is reported. Both 'clear' and '-' remove a flag, so the final listing
        // is empty again.
        String out = Console.run(with(SPAWN, "alice /rg flag spawn pvp no", "alice /rg flag spawn pvp maybe",
                "alice /rg flag spawn nothing deny", "alice /rg flag spawn greet-title \"Hello there\"",
                "alice /rg flags spawn", "alice /rg flag spawn pvp clear", "alice /rg flag spawn greet-title -",
                "alice /rg flags spawn"));

        assertTrue(out.contains("alice: Set pvp = no on 'spawn'."), out);
        assertTrue(out.contains("alice: Invalid value: State flags must be 'allow' or 'deny'\nalice: Valid values: allow, deny"), out);
        assertTrue(out.contains("alice: Unknown flag: nothing"), out);
        assertTrue(out.contains("greet-title = Hello there"), out);
        assertTrue(out.contains("alice: Cleared flag 'pvp' on 'spawn'."), out);
        assertTrue(out.contains("alice: No flags set."), out);
    }

    @Test
    void addmemberAndRemovememberChangeWhoMayBuild() throws Exception {
        // Each membership command is sent twice to get the duplicate replies. Membership alone
        // lets bob break inside spawn, and carol, who never joined, cannot be found.
        String out = Console.run(with(SPAWN, "join bob", "alice /rg addmember spawn bob", "alice /rg addmember spawn bob",
                "bob break 1 64 1", "alice /rg removemember spawn bob", "alice /rg removemember spawn bob",
                "bob break 1 64 1", "alice /rg addmember spawn carol"));

        assertTrue(out.contains("alice: [#55FF55]Added [/][#FFFFFF]bob [/][#55FF55]as member to '[/][#FFFF55]spawn"), out);
        assertTrue(out.contains("bob [/][#FFFF55]is already a member"), out);
        assertTrue(out.contains("bob break 1 64 1: went ahead"), out);
        assertTrue(out.contains("alice: [#55FF55]Removed [/][#FFFFFF]bob"), out);
        assertTrue(out.contains("bob [/][#FFFF55]is not a member"), out);
        assertTrue(out.contains("bob break 1 64 1: cancelled"), out);
        assertTrue(out.contains("alice: [#FF5555]Player not found.[/]"), out);
    }

    @Test
    void saveWritesEveryWorldFromPlayerOrConsole() throws Exception {
        // The first save comes from the console, which has no name prefix, so only alice's reply
        // can be matched. The file check shows that the pvp flag reached disk.
        String out = Console.run(with(SPAWN, "alice /rg flag spawn pvp deny", "/rg save", "alice /rg save"));

        assertTrue(out.contains("alice: All regions saved."), out);
        String file = Files.readString(Console.DATA.resolve("regions/default/regions.json"));
        assertTrue(file.contains("\"pvp\": \"deny\""), file);
    }

    @Test
    void loadBringsBackWhatIsOnDisk() throws Exception {
        Console.run(with(SPAWN, "alice /rg select spawn", "alice /rg define other"));
        // The id is renamed in the file after the first session has ended, so the restarted
        // session's load must pick up 'renamed' and drop 'other'.
        Files.writeString(Console.DATA.resolve("regions/default/regions.json"),
                Files.readString(Console.DATA.resolve("regions/default/regions.json")).replace("\"other\"", "\"renamed\""));

        // load is sent once from the console and once by alice. Her reply counts spawn and
        // renamed.
        String out = Console.restart("join alice tellador.admin", "/rg load", "alice /rg load", "alice /rg list");

        assertTrue(out.contains("alice: Reloaded 2 regions."), out);
        assertTrue(out.contains("- renamed (cuboid"), out);
        assertFalse(out.contains("- other"), out);
    }

    @Test
    void aFailedLoadKeepsTheRegionsInMemory() throws Exception {
        Console.run(SPAWN);
        // A separate container, with every flag registered, reads the same regions folder the
        // session just saved.
        SimpleFlagRegistry flags = new SimpleFlagRegistry();
        Flags.registerAll(flags);
        RegionContainer container = new RegionContainer(new JsonRegionStorage(Console.DATA.resolve("regions"), flags), flags);
        container.loadAll();
        // The truncated JSON makes the second loadAll throw. spawn must still be found afterwards,
        // so a failed load leaves the regions already loaded in place.
        Files.writeString(Console.DATA.resolve("regions/default/regions.json"), "{\"regions\": [");

        assertThrows(IllegalStateException.class, container::loadAll);

        assertNotNull(container.get("default").getRegion("spawn"));
    }

    @Test
    void bypassTogglesForThePlayer() throws Exception {
        // bob is given admin only so he may run /rg bypass. The first toggle lets him break inside
        // spawn, and the second restores protection.
        String out = Console.run(with(SPAWN, "join bob tellador.admin", "bob /rg bypass", "bob break 1 64 1",
                "bob /rg bypass", "bob break 1 64 1"));

        assertTrue(out.contains("bob: Region bypass ENABLED - you can now modify any region.\nbob break 1 64 1: went ahead"), out);
        assertTrue(out.contains("bob: Region bypass DISABLED - normal protection active."), out);
        assertTrue(out.contains("bob break 1 64 1: cancelled"), out);
    }
}
