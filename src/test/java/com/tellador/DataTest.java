/*
 * Runs whole-server scenarios through Console and checks both the printed output and the files
 * under mods/TellaDor. Console.run wipes the data before starting, while Console.restart keeps it.
 * A test that calls run and then restart therefore checks what a second start reads back from
 * disk. The config tests call clear, write their own config.json and then restart.
 */
package com.tellador;

import static com.tellador.Console.SPAWN;
import static com.tellador.Console.with;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class DataTest {

    /**
     * This is the default world's region file, which the tests read and edit between starts.
     */
    private static final Path REGIONS = Console.DATA.resolve("regions/default/regions.json");

    @Test
    void regionsTheGlobalRegionAndPlayerNamesSurviveARestart() throws Exception {
        // The first start stores spawn with member bob, priority 4, and a pvp deny on the global
        // region; the second start must read all of these back.
        Console.run(with(SPAWN, "join bob", "alice /rg addmember spawn bob", "alice /rg setpriority spawn 4",
                "alice /rg flag __global__ pvp deny"));

        String out = Console.restart("join alice tellador.admin", "join bob", "alice /rg info spawn", "alice hit bob",
                "alice /rg list");

        // The global region is written to the file even though /rg list leaves it out, as the last
        // assertion checks.
        assertTrue(Files.readString(REGIONS).contains("\"id\": \"__global__\""));
        assertTrue(Files.readString(Console.DATA.resolve("player_names.json")).contains("\"bob\""));
        assertTrue(out.contains("Type: [/][#FFFFFF]cuboid"), out);
        assertTrue(out.contains("Priority: [/][#FFFFFF]4"), out);
        assertTrue(out.contains("Bounds: [/][#FFFFFF](0,64,0) [/][#AAAAAA]to [/][#FFFFFF](4,66,3)"), out);
        assertTrue(out.contains("Members (1): [/][#FFFF55]bob"), out);
        // The pvp deny stored on __global__ still cancels alice's hit after the restart.
        assertTrue(out.contains("alice hit bob: cancelled"), out);
        assertFalse(out.contains("- __global__"), out);
    }

    @Test
    void aDamagedRegionsFileStopsTheStartAndIsLeftAsItWas() throws Exception {
        Console.run(SPAWN);
        // Keeping only the first 600 characters leaves an incomplete JSON document.
        String damaged = Files.readString(REGIONS).substring(0, 600);
        Files.writeString(REGIONS, damaged);

        // The start must fail with IllegalStateException. The equality check below shows that the
        // queued /rg save did not overwrite the damaged file.
        assertThrows(IllegalStateException.class, () -> Console.restart("join alice tellador.admin", "alice /rg save"));

        assertEquals(damaged, Files.readString(REGIONS));
    }

    @Test
    void aRegionOfUnknownTypeIsSkippedAndTheRestLoads() throws Exception {
        Console.run(with(SPAWN, "alice /rg select spawn", "alice /rg define other"));
        // The replacement changes other's type to a name RegionType.fromName does not know. It
        // only matches because id and type sit on adjacent lines with this indentation.
        Files.writeString(REGIONS, Files.readString(REGIONS).replace("\"id\": \"other\",\n      \"type\": \"cuboid\"",
                "\"id\": \"other\",\n      \"type\": \"sphere\""));

        String out = Console.restart("join alice tellador.admin", "alice /rg list");

        // Only spawn is listed and the total is 1, so the unknown region was dropped while the
        // load carried on.
        assertTrue(out.contains("- spawn (cuboid, priority=0)\nalice: Total: 1 regions"), out);
    }

    @Test
    void configTextsAreTheOnesPlayersSeeAndAPartialFileIsCompleted() throws Exception {
        Console.clear();
        Files.createDirectories(Console.DATA);
        // This partial config sets three texts and leaves out everything else, blockPlace
        // included.
        Files.writeString(Console.DATA.resolve("config.json"), "{\"messages\": {\"noPermission\": \"&dark_redNo.\","
                + " \"protection\": {\"blockBreak\": \"&goldHands off!\"}, \"selection\": {\"cleared\": \"&aquaGone.\"}}}");

        // bob lacks tellador.admin, so /rg gives the no-permission text. Block (1,64,1) lies
        // inside spawn, so bob's break and place are refused.
        String out = Console.restart(with(SPAWN, "join bob", "bob /rg", "bob break 1 64 1", "alice /rg clearpos",
                "bob place 1 64 1"));

        assertTrue(out.contains("bob: [#AA0000]No.[/]"), out);
        assertTrue(out.contains("bob: [#FFAA00]Hands off![/]"), out);
        assertTrue(out.contains("alice: [#55FFFF]Gone.[/]"), out);
        // blockPlace was missing from the file, so its default text is used.
        assertTrue(out.contains("bob: [#FF5555]You cannot place blocks here.[/]"), out);
        String config = Files.readString(Console.DATA.resolve("config.json"));
        assertTrue(config.contains("\"blockBreak\": \"\\u0026goldHands off!\""), config);
        assertTrue(config.contains("\"blockPlace\": \"\\u0026redYou cannot place blocks here.\""), config);
        assertTrue(config.contains("\"regionTitlesEnabled\": true"), config);
    }

    @Test
    void aMalformedConfigGivesTheDefaultTextsAndIsLeftAsItWas() throws Exception {
        Console.clear();
        Files.createDirectories(Console.DATA);
        // The missing comma after the first value makes this invalid JSON.
        String typo = "{\"messages\": {\"noPermission\": \"&dark_redNo.\" \"protection\": {}}}";
        Files.writeString(Console.DATA.resolve("config.json"), typo);

        String out = Console.restart("join bob", "bob /rg");

        // Even the noPermission text that the file tried to set falls back to its default, and the
        // file is kept byte for byte.
        assertTrue(out.contains("bob: [#FF5555]You don't have permission to do that.[/]"), out);
        assertEquals(typo, Files.readString(Console.DATA.resolve("config.json")));
    }
}
