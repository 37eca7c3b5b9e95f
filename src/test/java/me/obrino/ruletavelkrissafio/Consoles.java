package me.obrino.ruletavelkrissafio;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import standin.Console;
import standin.Launcher;

/**
 * Starts the launcher's console the way the README's start command does, in one run folder per
 * test JVM (the mod reads its config path once per process) inside the build folder.
 */
final class Consoles {
    static final Path RUN = Path.of(System.getProperty("test.run", "target/test-run"));

    private Consoles() {
    }

    /** A new server over an empty world and default config. */
    static Console fresh() {
        delete(RUN.resolve("world"));
        delete(RUN.resolve("config"));
        return Launcher.start(RUN);
    }

    /** A new server over what the last one saved. */
    static Console restart() {
        return Launcher.start(RUN);
    }

    /** Runs each line and returns everything they printed. */
    static List<String> run(Console console, String... lines) {
        return Stream.of(lines).flatMap(line -> console.capture(line).stream()).toList();
    }

    /**
     * Runs each line with every tick taking 50 ms of real time, as in the game (the build runs them
     * back to back): the screens' and the HUD's animations read the real clock.
     */
    static List<String> paced(Console console, String... lines) {
        System.setProperty("standin.tickMillis", "50");
        try {
            return run(console, lines);
        } finally {
            System.setProperty("standin.tickMillis", "0");
        }
    }

    private static void delete(Path path) {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> files = Files.walk(path)) {
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
