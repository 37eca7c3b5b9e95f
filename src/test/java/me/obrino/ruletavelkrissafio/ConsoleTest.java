package me.obrino.ruletavelkrissafio;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Console;

/** Tests typed on the launcher's console, each on a new server over an empty world. */
abstract class ConsoleTest {
    Console console;

    @BeforeEach
    void start() {
        console = Consoles.fresh();
    }

    @AfterEach
    void stop() {
        console.stop();
    }

    static void assertHas(List<String> out, String line) {
        assertTrue(out.contains(line), () -> "no \"" + line + "\" in " + out);
    }
}
