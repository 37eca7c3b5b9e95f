/*
 * Drives the client's screens and HUD from the console: the menu and its sub-screens, the colour
 * screens for challenges and penalties, the inventory's status screens, the wheel and timer on the
 * HUD, and the checks on edit-box input. click is overridden here to add 10 ticks after each
 * click, so a screen's fade has finished before the next screen dump. retype uses that dump to
 * clear an edit box before typing. The settings test starts the launcher twice in separate JVMs in
 * a folder of its own, because client settings are read once per game start.
 */
package me.obrino.ruletavelkrissafio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The client's screens (menu, Retos, Eventos, Programar, spectator duration, the inventory's status screens) and the HUD. */
class RuletaScreensTest extends ConsoleTest {
    /**
     * Like assertHas, but for lines whose tail varies.
     */
    private static void assertStarts(List<String> out, String start) {
        assertTrue(out.stream().anyMatch(line -> line.startsWith(start)), () -> "no \"" + start + "...\" in " + out);
    }

    private List<String> screen() {
        return console.capture("screen");
    }

    /** Clicks the widget with that label and lets the screens' fades run (0.5 s). */
    @Override
    List<String> click(String label) {
        // The output of the ticks is kept with the click's own, so packets sent during the fade
        // can be asserted too.
        List<String> out = new ArrayList<>(Consoles.click(console, label));
        out.addAll(Consoles.paced(console, "tick 10"));
        return out;
    }

    /** Clicks the edit box with that label, empties it and types the text. */
    private void retype(String box, String text) {
        Consoles.click(console, box);
        // The dump line looks like `[screen 1] edit box "Minutos": "1"`. The loop starts after `:
        // "` and presses one backspace per character up to the closing quote, so a value of 60
        // takes two.
        String value = screen().stream().filter(line -> line.contains("edit box \"" + box + "\"")).findFirst().orElseThrow();
        for (int i = value.indexOf(": \"") + 3; value.charAt(i) != '"'; i++) {
            console.capture("key BACKSPACE");
        }
        // An empty text types nothing, leaving the box empty for the empty-input check.
        if (!text.isEmpty()) {
            console.capture("type " + text);
        }
    }

    private void openMenu() {
        // 20 ticks let the menu's entrance animation end.
        Consoles.paced(console, "/ruleta interfaz", "tick 20");
    }

    @Test
    void theMenuOpensEachOfItsScreensAndTheirBackButtonsReturn() {
        // Bob must be online to appear among the penalty targets.
        console.capture("join Bob");
        openMenu();
        assertHas(screen(), "[screen] RuletaMenuScreen: Ruleta Velkrissafio");

        click("ACTIVOS");
        List<String> eventos = screen();
        assertHas(eventos, "[screen text] EVENTOS ACTIVOS");
        assertHas(eventos, "[screen text] No hay eventos temporales activos.");
        // Each sub-screen's VOLVER leads back to the menu.
        assertHas(click("VOLVER"), "[client screen] RuletaMenuScreen: Ruleta Velkrissafio");

        click("PROGRAMAR");
        List<String> programar = screen();
        assertHas(programar, "[screen text] Tiempo en minutos (1-10080)");
        assertHas(programar, "[screen 1] edit box \"Minutos\": \"1\"");
        assertHas(click("VOLVER"), "[client screen] RuletaMenuScreen: Ruleta Velkrissafio");

        click("ESPECTADOR");
        List<String> spectator = screen();
        assertHas(spectator, "[screen text] MODO ESPECTADOR AL MORIR");
        // With no change made, the spectator duration reads 5 minutes.
        assertHas(spectator, "[screen text] ACTUAL: 5 MIN");
        assertHas(click("VOLVER"), "[client screen] RuletaMenuScreen: Ruleta Velkrissafio");

        Consoles.chooseColour(console, RuletaColor.ROJA);
        List<String> red = screen();
        assertHas(red, "[screen] RuletaRetosScreen: Retos roja");
        assertStarts(red, "[screen 2] button \"Persecución de no muertos\"");
        assertHas(red, "[screen text] Duración en segundos (1-600)");
        // The red screen's duration box starts at 60 seconds.
        assertHas(red, "[screen 7] edit box \"Duración\": \"60\"");
        assertHas(click("VOLVER"), "[client screen] RuletaMenuScreen: Ruleta Velkrissafio");

        Consoles.chooseColour(console, RuletaColor.MORADA);
        List<String> targets = screen();
        assertStarts(targets, "[screen] RuletaPenaltyTargetsScreen");
        assertTrue(targets.stream().anyMatch(line -> line.matches("\\[screen \\d+] button \"Bob\".*")), targets::toString);
        // Picking a target moves on to that target's penalty list.
        click("Bob");
        List<String> penalties = screen();
        assertTrue(penalties.stream().anyMatch(line -> line.matches("\\[screen \\d+] button \"Sin saltar\".*")), penalties::toString);
        assertHas(penalties, "[screen text] Duración en segundos (1-600)");
    }

    @Test
    void theInventorysDiamondOpensEstadoAndItsThreeScreens() {
        // An orange permanent change and a yellow mob unlock come first, then 700 ticks so both
        // have taken hold before the inventory is opened.
        Consoles.run(console, "/ruleta naranja agua_te_dana", "/ruleta amarilla creepertinta", "tick 700");
        console.capture("key E");
        assertHas(console.capture("tick"), "[client screen] InventoryScreen: Crafting");
        // The diamond button in the inventory opens the Estado screen.
        assertHas(click("◆"), "[client screen] RuletaEstadoScreen: Información del servidor");

        click("CAMBIOS DE DIFICULTAD");
        List<String> cambios = screen();
        // The orange challenge counts as the one permanent change.
        assertHas(cambios, "[screen text] 1 CAMBIOS PERMANENTES ACTIVOS");
        assertHas(cambios, "[screen text] Aguas contaminadas");
        assertHas(click("VOLVER"), "[client screen] RuletaEstadoScreen: Información del servidor");

        click("MISIÓN DIARIA");
        List<String> mision = screen();
        assertHas(mision, "[screen text] OBJETIVO");
        assertHas(mision, "[screen text] TU PROGRESO");
        // Daily mission progress starts at 0 of whatever its goal is.
        assertTrue(mision.stream().anyMatch(line -> line.matches("\\[screen text] 0 / \\d+")), mision::toString);
        assertHas(click("VOLVER"), "[client screen] RuletaEstadoScreen: Información del servidor");

        click("MOBS AÑADIDOS");
        // The creepertinta unlock shows up as Ink Creeper.
        assertHas(screen(), "[screen text] Ink Creeper");
        assertHas(click("VOLVER"), "[client screen] RuletaEstadoScreen: Información del servidor");
        // CERRAR goes back to the inventory.
        assertHas(click("CERRAR"), "[client screen] InventoryScreen: Crafting");
    }

    @Test
    void retosActivatesTheChallengeAndTheHudSpinsTheWheelThenShowsTheTimer() {
        Consoles.chooseColour(console, RuletaColor.ROJA);
        click("Persecución de no muertos");
        // Replaces the default 60 with 30 seconds.
        retype("Duración", "30");
        List<String> activation = click("ACTIVAR RETO");
        // The activation carries an empty targetUuid.
        assertHas(activation, "[packet <- Admin] RuletaActivationPayload[color=roja, challengeId=zombies_rojos, durationSeconds=30, targetUuid=]");
        assertStarts(activation, "[packet -> Admin] RuletaPayload[color=ROJA, challenge=¡Una horda de zombis te perseguirá!");

        // 30 ticks in, the HUD is spinning the wheel; 200 ticks later it shows the challenge card.
        List<String> spinning = Consoles.paced(console, "tick 30", "hud");
        assertHas(spinning, "[hud text] RULETA DE EVENTOS");
        assertStarts(spinning, "[hud text] Girando");
        List<String> card = Consoles.paced(console, "tick 200", "hud");
        assertHas(card, "[hud text] MOMENTO REVIIL");
        assertHas(card, "[hud text] ¡Una horda de zombis te perseguirá!");

        // The 230 ticks paced above are taken off the activation delay and 20 added. The HUD is
        // therefore read once the challenge has started and its timer is running.
        List<String> timer = Consoles.run(console, "tick " + (RuletaTiming.activationDelayTicks() - 230 + 20), "hud");
        assertStarts(timer, "[packet -> Admin] RuletaTimerPayload[challengeId=zombies_rojos, remainingSeconds=30");
        assertHas(timer, "[hud text] EVENTO");
        assertHas(timer, "[hud text] PERSECUCIÓN DE NO MUERTOS");
    }

    @Test
    void eventosStopSendsTheStopAndTheEventEnds() {
        // A challenge started by command and run past its activation delay, so it is listed as
        // active.
        Consoles.run(console, "/ruleta roja zombies_rojos 30", "tick " + (RuletaTiming.activationDelayTicks() + 20));
        openMenu();
        click("ACTIVOS");
        List<String> eventos = screen();
        assertHas(eventos, "[screen text] Persecución de no muertos");
        // A 30-second challenge shows under a minute left.
        assertStarts(eventos, "[screen text] Restan 0:");

        // The event's ACTIVO button stops it. The stop payload goes out, the server sends an empty
        // list, and the HUD drops the EVENTO label.
        List<String> stopped = click("ACTIVO");
        assertHas(stopped, "[packet <- Admin] RuletaStopChallengePayload[challengeId=zombies_rojos]");
        assertHas(stopped, "[packet -> Admin] RuletaActiveEventsPayload[events=[]]");
        assertHas(screen(), "[screen text] No hay eventos temporales activos.");
        assertTrue(console.capture("hud").stream().noneMatch(line -> line.equals("[hud text] EVENTO")));

        // Started again while the screen is open, the same challenge shows again.
        Consoles.run(console, "/ruleta roja zombies_rojos 30", "tick " + (RuletaTiming.activationDelayTicks() + 20));
        assertHas(screen(), "[screen text] Persecución de no muertos");
    }

    @Test
    void programarAndTheMenusActionButtonsSendTheirPayloads() {
        openMenu();
        click("PROGRAMAR");
        retype("Minutos", "5");
        // The mode button's click is only echoed here; its effect shows as repeat=true below.
        assertHas(click("MODO: UNA VEZ"), "[click] button \"MODO: UNA VEZ\"");
        List<String> scheduled = click("PROGRAMAR");
        assertHas(scheduled, "[packet <- Admin] RuletaRandomEventPayload[delayMinutes=5, repeat=true]");
        // Scheduling closes the screen.
        assertHas(scheduled, "[client screen] closed");

        openMenu();
        // DETENER AUTO sends its stop payload, and EVENTO ALEATORIO sends a draw with no delay and
        // closes the screen.
        assertHas(click("DETENER AUTO"), "[packet <- Admin] RuletaStopAutoSchedulePayload[]");
        List<String> random = click("EVENTO ALEATORIO");
        assertHas(random, "[packet <- Admin] RuletaRandomEventPayload[delayMinutes=0, repeat=false]");
        assertHas(random, "[client screen] closed");
    }

    @Test
    void theSpectatorScreenSendsTheDurationAndTheServerConfigFileChanges() throws IOException {
        openMenu();
        click("ESPECTADOR");
        retype("Minutos", "12");
        List<String> saved = click("GUARDAR");
        // Saving sends the minutes and returns to the menu, and the server writes them to its
        // properties file. Reopening the screen shows the new value.
        assertHas(saved, "[packet <- Admin] RuletaDeathSpectatorDurationPayload[minutes=12]");
        assertHas(saved, "[client screen] RuletaMenuScreen: Ruleta Velkrissafio");
        assertTrue(Files.readString(Consoles.RUN.resolve("config/ruleta_velkrissafio-server.properties")).contains("deathSpectatorDurationMinutes=12"));
        click("ESPECTADOR");
        assertHas(screen(), "[screen text] ACTUAL: 12 MIN");
    }

    /**
     * The client settings are read once per game start, so this plays two starts of the README's
     * start command in a JVM of their own (the toggles then leave this JVM's settings alone).
     */
    @Test
    void theSettingsButtonsToggleTheSettingsAndAStartReadsThemBack() throws Exception {
        Path folder = Consoles.RUN.resolveSibling("screens-settings").toAbsolutePath();
        // Removes a previous run's folder, deepest paths first, since Files.delete refuses a
        // directory that is not empty.
        if (Files.exists(folder)) {
            try (var files = Files.walk(folder)) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
        Files.createDirectories(folder);
        // The first start clicks the first four menu buttons once each. The dump shows the changed
        // settings and the labels in English, and the properties file stores all four.
        List<String> first = startGame(folder, "/ruleta interfaz", "tick 20", "click 1", "click 2", "click 3", "click 4", "tick", "screen", "stop");
        assertHas(first, "[screen 1] button \"ANIMATIONS: NO\"");
        assertHas(first, "[screen 2] button \"UI SOUND: NO\"");
        assertHas(first, "[screen 3] button \"SOUND: CLASSIC\"");
        assertHas(first, "[screen 5] button \"RANDOM EVENT\"");
        String file = Files.readString(folder.resolve("run/config/ruleta_velkrissafio.properties"));
        for (String setting : List.of("reducedAnimations=true", "interfaceSounds=false", "contestSoundStyle=false", "english=true")) {
            assertTrue(file.contains(setting), () -> setting + " not in " + file);
        }

        // The second start reads the file back, so the toggles hold. Click 4 switches back to
        // Spanish, and click 6 opens Programar, whose title is in Spanish and which opens without
        // animation.
        List<String> second = startGame(folder, "/ruleta interfaz", "tick 20", "screen", "click 4", "click 6", "tick", "screen", "stop");
        assertHas(second, "[screen 1] button \"ANIMATIONS: NO\"");
        assertHas(second, "[screen 2] button \"UI SOUND: NO\"");
        assertHas(second, "[screen 6] button \"SCHEDULE\"");
        // back to Spanish: Programar opens at once (reduced animations) in Spanish
        assertHas(second, "[client screen] RuletaProgramarScreen: Programar evento aleatorio");
        // Interface sounds stay off, so no ui_ sound plays.
        assertTrue(second.stream().noneMatch(line -> line.startsWith("[client sound] ruleta_velkrissafio:ui_")), second::toString);
    }

    /** Runs the launcher's main (the README's start) in a new JVM in that folder, with 50 ms ticks. */
    private static List<String> startGame(Path folder, String... lines) throws Exception {
        // Under Surefire the test class path is in its own property; otherwise the JVM's class
        // path is used.
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // Starts the same Java runtime with the launcher's main class and 50 ms ticks, merging
        // output and errors, with the given folder as working directory.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dstandin.tickMillis=50", "-cp", classPath, "standin.Launcher")
                .directory(folder.toFile()).redirectErrorStream(true).start();
        // All commands go in at once, and stdin is closed before any output is read.
        try (OutputStream in = game.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // Reads until the process closes its output, then allows 60 seconds for it to exit with
        // status 0.
        List<String> out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        assertTrue(game.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, game.exitValue(), out::toString);
        return out;
    }

    @Test
    void theScreensRefuseAnEmptyOrOutOfRangeDelayAndAnOutOfRangeSpectatorDuration() {
        openMenu();
        click("PROGRAMAR");
        // An empty box, then 20000 minutes, then a spectator duration of 2000: each is refused
        // with its own message on the screen.
        retype("Minutos", "");
        List<String> empty = click("PROGRAMAR");
        assertHas(screen(), "[screen text] Escribe un número válido de minutos.");
        retype("Minutos", "20000");
        List<String> tooLate = click("PROGRAMAR");
        assertHas(screen(), "[screen text] El tiempo debe estar entre 1 y 10080 minutos.");
        click("VOLVER");

        click("ESPECTADOR");
        retype("Minutos", "2000");
        List<String> tooLong = click("GUARDAR");
        assertHas(screen(), "[screen text] El tiempo debe estar entre 1 y 1440 minutos.");
        // None of the three refusals sent a packet or changed the screen.
        for (List<String> out : List.of(empty, tooLate, tooLong)) {
            assertTrue(out.stream().noneMatch(line -> line.startsWith("[packet <- Admin]") || line.startsWith("[client screen]")), out::toString);
        }
    }
}
