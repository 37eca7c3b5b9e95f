/*
 * Lists the six roulette colors, each with a display label, wheel color, notification title and
 * notification color. It also maps user input to a color and builds translation keys from each
 * color's English alias.
 */
package me.obrino.ruletavelkrissafio;

import java.util.Locale;

public enum RuletaColor {
    /**
     * Colors are ARGB; the leading FF byte makes each one fully opaque.
     */
    ROJA("roja", 0xFFE53935, "MOMENTO REVIIL", 0xFFFF5555),
    NARANJA("naranja", 0xFFFF8F00, "CAMBIO DE DIFICULTAD", 0xFFFFAA00),
    AMARILLA("amarilla", 0xFFFDD835, "NUEVO MOB", 0xFFFFFF55),
    VERDE("verde", 0xFF43A047, "MOMENTO VELKRIS", 0xFF55FF55),
    CIAN("cian", 0xFF00ACC1, "MISIONES DIARIAS", 0xFF00E5FF),
    MORADA("morada", 0xFF8E24AA, "PENALIZACIÓN", 0xFFAA00AA);

    private final String label;
    private final int argb;
    private final String notificationTitle;
    private final int notificationArgb;

    RuletaColor(String label, int argb, String notificationTitle, int notificationArgb) {
        this.label = label;
        this.argb = argb;
        this.notificationTitle = notificationTitle;
        this.notificationArgb = notificationArgb;
    }

    public String label() {
        return label;
    }

    public String commandAlias() {
        return switch (this) {
            case ROJA -> "red";
            case NARANJA -> "orange";
            case AMARILLA -> "yellow";
            case VERDE -> "green";
            case CIAN -> "cyan";
            case MORADA -> "purple";
        };
    }

    /**
     * Example: NARANJA gives "color.ruleta_velkrissafio.orange", and titleTranslationKey adds
     * ".title".
     */
    public String labelTranslationKey() {
        return "color.ruleta_velkrissafio." + commandAlias();
    }

    public String titleTranslationKey() {
        return labelTranslationKey() + ".title";
    }

    public int argb() {
        return argb;
    }

    public String notificationTitle() {
        return notificationTitle;
    }

    public int notificationArgb() {
        return notificationArgb;
    }

    /**
     * Matching ignores case through Locale.ROOT and accepts Spanish and English synonyms, so
     * "Azul" gives CIAN and "PENALIZACIÓN" gives MORADA. Unknown text returns null, so callers
     * must check for it; null input throws.
     */
    public static RuletaColor fromInput(String input) {
        return switch (input.toLowerCase(Locale.ROOT)) {
            case "roja", "rojo", "red" -> ROJA;
            case "naranja", "orange" -> NARANJA;
            case "amarilla", "amarillo", "yellow" -> AMARILLA;
            case "verde", "green" -> VERDE;
            case "cian", "cyan", "azul", "blue" -> CIAN;
            case "morada", "morado", "purple", "penalizacion", "penalización", "penalty" -> MORADA;
            default -> null;
        };
    }
}
