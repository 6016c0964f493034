/*
 * Drives the plugin through scripted server sessions and checks what happens at startup, at
 * shutdown and when a player rejoins. Two tests feed lines to Console.run and search the text it
 * returns. The shutdown test instead starts a second JVM, so it can see the process really end.
 */
package com.tellador;

import static com.tellador.Console.SPAWN;
import static com.tellador.Console.with;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class LifecycleTest {

    @Test
    void startWritesDefaultConfigAndRegistersTheCommandAndItsAliases() throws Exception {
        // Only alice is made an admin, and '/region' and '/og' are sent in place of '/rg'. The
        // help header and the wand reply show that both aliases reach the same command.
        String out = Console.run("join alice tellador.admin", "alice /region", "alice /og wand");

        assertTrue(Files.readString(Console.DATA.resolve("config.json")).contains("\"regionTitlesEnabled\": true"));
        assertTrue(out.contains("=== TellaDor Region Protection ==="), out);
        assertTrue(out.contains("Selection wand mode ENABLED"), out);
    }

    @Test
    void stopShutsThePluginDownAndTheProcessExits() throws Exception {
        Console.clear();
        // The child JVM reuses this JVM's java binary and classpath. Its stderr goes to a file, so
        // that output does not sit in an unread pipe.
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "com.hypixel.hytale.server.core.HytaleServer")
                .redirectError(new File("server-err.log"))
                .start();
        server.getOutputStream().write("join alice tellador.admin\nalice /rg wand\nstop\n".getBytes(StandardCharsets.UTF_8));
        server.getOutputStream().flush();

        // Stdout is read only after the process has ended. If it is still running after 30
        // seconds, it is killed and the test fails rather than leaving it behind.
        boolean exited = server.waitFor(30, TimeUnit.SECONDS);
        if (!exited) {
            server.destroyForcibly();
        }
        assertTrue(exited, "the server process is still running after stop");
        String out = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, server.exitValue());
        // alice had wand mode on, so seeing her debug shapes cleared shows that shutdown removed
        // what had been drawn for her before the process exited.
        assertTrue(out.contains("alice ClearDebugShapes"), out);
    }

    @Test
    void aPlayerWhoLeavesAndJoinsAgainInsideARegionIsGreetedAgain() throws Exception {
        String out = Console.run(with(SPAWN,
                "alice /rg flag spawn greet-message Hello",
                "join bob", "bob move 20 64 20", "bob move 1 64 1",
                "leave bob", "join bob", "bob move 2 64 2"));

        // split with limit -1 keeps trailing empty parts, so length - 1 counts every occurrence.
        // Two greetings mean leaving forgot that bob was inside, so his first move after rejoining
        // counts as an entry.
        assertEquals(2, out.split("bob: Hello", -1).length - 1, out);
    }
}
