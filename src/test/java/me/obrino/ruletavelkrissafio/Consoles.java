package me.obrino.ruletavelkrissafio;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import standin.Console;
import standin.Launcher;

/**
 * Starts the launcher's console the way the README's start command does, in one run folder per
 * test JVM (the mod reads its config path once per process) inside the build folder.
 */
final class Consoles {
    /**
     * The folder can be moved with the test.run system property. Otherwise it is relative to the
     * working directory.
     */
    static final Path RUN = Path.of(System.getProperty("test.run", "target/test-run"));

    private Consoles() {
    }

    /** A new server over an empty world and default config. */
    static Console fresh() {
        // Only world and config are wiped; anything else in the run folder stays.
        delete(RUN.resolve("world"));
        delete(RUN.resolve("config"));
        return Launcher.start(RUN);
    }

    /** A new server over what the last one saved. */
    static Console restart() {
        // Nothing is deleted, so the world and config saved by the stopped server are read back.
        // The old console must be stopped first.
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
        // The finally block resets the tick time even when a line throws, so later tests run at
        // full speed.
        System.setProperty("standin.tickMillis", "50");
        try {
            return run(console, lines);
        } finally {
            System.setProperty("standin.tickMillis", "0");
        }
    }

    /** Clicks the widget of the open screen whose label is given. */
    static List<String> click(Console console, String label) {
        List<String> screen = console.capture("screen");
        // Only a button or edit box whose label matches exactly is used, and the first match wins.
        String widget = screen.stream().filter(line -> line.matches("\\[screen \\d+] (button|edit box) \"" + Pattern.quote(label) + "\".*"))
                .findFirst().orElseThrow(() -> new AssertionError("no " + label + " in " + screen));
        // "[screen " is 8 characters, so this takes the id up to ']'. For example, "[screen 12]
        // button ..." gives 12.
        return console.capture("click " + widget.substring(8, widget.indexOf(']')));
    }

    /** Opens the menu with /ruleta interfaz and clicks the colour's sector of its wheel (drawn last). */
    static List<String> chooseColour(Console console, RuletaColor colour) {
        // The 20 paced ticks give the menu a second of real time to open.
        paced(console, "/ruleta interfaz", "tick 20");
        // reduce keeps the last match, which is the wheel, since it is drawn last.
        String wheel = console.capture("screen").stream().filter(line -> line.startsWith("[screen image] ruleta_velkrissafio:textures/gui/ruleta.png"))
                .reduce((first, second) -> second).orElseThrow();
        Matcher at = Pattern.compile("at (\\d+),(\\d+) to (\\d+),(\\d+)").matcher(wheel);
        if (!at.find()) {
            throw new AssertionError(wheel);
        }
        int left = Integer.parseInt(at.group(1));
        int top = Integer.parseInt(at.group(2));
        // The radius comes from the width. For example, "at 100,50 to 300,250" gives a radius of
        // 100.
        int radius = (Integer.parseInt(at.group(3)) - left) / 2;
        // Sector k spans k..k+1 sixths of a turn, clockwise from the top.
        double angle = (colour.ordinal() + 0.5) * Math.PI / 3;
        // The click lands at 60% of the radius along the sector's middle. Screen y grows downward,
        // so the cosine is subtracted. For ordinal 0 (30 degrees) that is 0.3r right of and 0.52r
        // above the centre.
        return paced(console, "click " + Math.round(left + radius + Math.sin(angle) * radius * 0.6) + " "
                + Math.round(top + radius - Math.cos(angle) * radius * 0.6), "tick 10");
    }

    /** Runs the lines over and over (at most `rounds` times) until a printed line contains `part`; returns all they printed. */
    static List<String> until(Console console, int rounds, String part, String... lines) {
        List<String> out = new ArrayList<>();
        // The condition is checked before each round, so the loop stops as soon as the text
        // appears. With rounds of 0 or less, it throws below.
        for (int i = 0; i < rounds && out.stream().noneMatch(line -> line.contains(part)); i++) {
            out.addAll(run(console, lines));
        }
        if (out.stream().noneMatch(line -> line.contains(part))) {
            throw new AssertionError("no \"" + part + "\" in " + out);
        }
        return out;
    }

    private static void delete(Path path) {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> files = Files.walk(path)) {
            // Reverse order deletes files before the folders that hold them.
            for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(file);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
