/*
 * Base for the console tests: before each test a new console is made over an empty world, and
 * after it the console is stopped. The helpers hand lines and clicks to Consoles and check the
 * printed lines.
 */
package me.obrino.ruletavelkrissafio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Console;

/** Tests typed on the launcher's console, each on a new server over an empty world. */
abstract class ConsoleTest {
    /**
     * Typed as a console line, this advances the server by RuletaTiming's activation delay, so a
     * challenge started just before it has taken effect.
     */
    static final String WHEEL_DELAY = "tick " + RuletaTiming.activationDelayTicks();

    Console console;

    @BeforeEach
    void start() {
        console = Consoles.fresh();
    }

    @AfterEach
    void stop() {
        console.stop();
    }

    List<String> run(String... lines) {
        return Consoles.run(console, lines);
    }

    List<String> click(String label) {
        return Consoles.click(console, label);
    }

    static void assertHas(List<String> out, String line) {
        assertTrue(out.contains(line), () -> "no \"" + line + "\" in " + out);
    }

    /**
     * Checks substrings, where assertHas needs a whole line to match.
     */
    static void assertNone(List<String> out, String part) {
        assertTrue(out.stream().noneMatch(line -> line.contains(part)), () -> "\"" + part + "\" in " + out);
    }
}
