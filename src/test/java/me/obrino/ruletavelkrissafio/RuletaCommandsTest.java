package me.obrino.ruletavelkrissafio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.Console;

class RuletaCommandsTest {
    private Console console;

    @AfterEach
    void stop() {
        console.stop();
    }

    @Test
    void retosListsTheSixCategoriesToAnOpAndRefusesOthers() {
        console = Consoles.fresh();
        List<String> out = console.capture("/ruleta retos");
        assertEquals("[feedback Admin] Choose a category:", out.get(0));
        assertEquals(6, out.stream().filter(line -> line.contains(": /ruleta retos ")).count(), out::toString);

        console.capture("join Bob");
        List<String> refused = console.capture("as Bob /ruleta retos");
        assertTrue(refused.contains("[failure Bob] Unknown or incomplete command, see below for error"), refused::toString);
    }
}
