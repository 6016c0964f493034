package com.tellador;

import com.hypixel.hytale.server.core.HytaleServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Runs typed lines on the stand-in server in this test's working directory (under target/) and
 * returns what it printed.
 */
final class Console {

    static final Path DATA = Path.of("mods/TellaDor");

    /** An admin, alice, defines the region spawn from (0, 64, 0) to (4, 66, 3): 60 blocks. */
    static final String[] SPAWN = {
        "join alice tellador.admin", "alice move 0 64 0", "alice /rg pos1", "alice move 4 66 3", "alice /rg pos2",
        "alice /rg define spawn", "alice move 0.5 64 0.5"
    };

    private Console() {
    }

    /** A server start on fresh data. */
    static String run(String... lines) throws Exception {
        clear();
        return restart(lines);
    }

    /** A server start on the data that earlier runs left. */
    static String restart(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8);
        new HytaleServer(out).run(new BufferedReader(new StringReader(String.join("\n", lines))));
        return bytes.toString(StandardCharsets.UTF_8);
    }

    static String[] with(String[] first, String... more) {
        return Stream.concat(Stream.of(first), Stream.of(more)).toArray(String[]::new);
    }

    static void clear() throws IOException {
        if (Files.exists(DATA)) {
            try (Stream<Path> paths = Files.walk(DATA)) {
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }
}
