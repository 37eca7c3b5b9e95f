/*
 * Maps each green-category challenge to its metadata record and looks records up for callers in
 * this package. Each record holds two player-facing sentences, the first announcing the effect in
 * future tense and the second describing it in present tense, followed by four further strings. In
 * the last two of those strings, only LLUVIA_FLORES has non-empty values. The four entries from
 * FUERZA_VERDE onward leave the second of the four strings empty as well. metadata() is the only
 * way in and rejects any challenge that has no entry here.
 */
package me.obrino.ruletavelkrissafio;

import java.util.Map;

/** Catálogo de las pruebas de la categoría verde. */
public final class RuletaRetosVerdes {
    /**
     * Map.ofEntries builds an immutable map of these 15 entries. A repeated key or a null value
     * throws while the class initializes, so a bad edit fails on first use of this class, not on
     * lookup. Its iteration order is unspecified, so nothing should rely on the order written
     * here.
     */
    private static final Map<RuletaDesafio, RuletaDesafioMetadata> CHALLENGES = Map.ofEntries(
            Map.entry(RuletaDesafio.DROP_NUTRIA, new RuletaDesafioMetadata(
                    "¡Llegará una ayuda inesperada para el grupo!",
                    "Una nutria viajera aparece con remedios y manzanas doradas.",
                    "curacion_y_manzanas_de_oro", "nutria", "", "")),
            Map.entry(RuletaDesafio.REGALO_TOTEMS, new RuletaDesafioMetadata(
                    "¡Un tótem de inmortalidad protegerá a cada jugador!",
                    "Un tótem de protección espera a cada aventurero.",
                    "regalo_de_totems", "totems", "", "")),
            Map.entry(RuletaDesafio.VELOCIDAD_VERDE, new RuletaDesafioMetadata(
                    "¡Una ráfaga de energía acelerará a todos!",
                    "Una ráfaga de energía acelera los pasos de todos.",
                    "velocidad_para_todos", "velocidad", "", "")),
            Map.entry(RuletaDesafio.SALTO_ALTO, new RuletaDesafioMetadata(
                    "¡Un impulso extraordinario elevará tus saltos!",
                    "Un impulso eleva tus saltos.",
                    "saltos_muy_altos", "super_salto", "", "")),
            Map.entry(RuletaDesafio.REGENERACION, new RuletaDesafioMetadata(
                    "¡Una fuerza vital curará al grupo!",
                    "Una fuerza vital repara poco a poco las heridas del grupo.",
                    "regeneracion_para_todos", "curacion", "", "")),
            Map.entry(RuletaDesafio.VISION_NOCTURNA, new RuletaDesafioMetadata(
                    "¡La oscuridad dejará de ocultar lo que te rodea!",
                    "La oscuridad deja de ocultar lo que te rodea.",
                    "vision_nocturna_completa", "vision_nocturna", "", "")),
            Map.entry(RuletaDesafio.LLUVIA_PAN, new RuletaDesafioMetadata(
                    "¡Pan caerá del cielo como una provisión inesperada!",
                    "Pan recién hecho cae del cielo como una inesperada provisión.",
                    "lluvia_de_pan", "lluvia_pan", "", "")),
            Map.entry(RuletaDesafio.LLUVIA_EXPERIENCIA, new RuletaDesafioMetadata(
                    "¡Frascos de experiencia descenderán desde las alturas!",
                    "Frascos brillantes de experiencia descienden desde las alturas.",
                    "lluvia_de_frascos_xp", "lluvia_xp", "", "")),
            Map.entry(RuletaDesafio.BRILLO, new RuletaDesafioMetadata(
                    "¡Un resplandor revelará la posición de todos!",
                    "Un resplandor revela la posición de todos, incluso en la oscuridad.",
                    "todos_brillan", "brillo", "", "")),
            Map.entry(RuletaDesafio.LLUVIA_FLORES, new RuletaDesafioMetadata(
                    "¡La suerte sonreirá al grupo!",
                    "La suerte sonríe y los hallazgos parecen mejores.",
                    "suerte_para_todos", "lluvia_flores", "lluvia_de_flores", "lluvia_flores")),
            Map.entry(RuletaDesafio.ESCUDO_VERDE, new RuletaDesafioMetadata(
                    "¡Una barrera protectora reforzará al grupo!",
                    "Una barrera protectora te concede una reserva de salud adicional.",
                    "corazones_extra", "escudo", "", "")),
            Map.entry(RuletaDesafio.FUERZA_VERDE, new RuletaDesafioMetadata(
                    "¡Una furia dorada fortalecerá tus golpes!",
                    "Una furia dorada recorre tus brazos y potencia cada ataque.",
                    "furia_dorada", "", "", "")),
            Map.entry(RuletaDesafio.RESISTENCIA_VERDE, new RuletaDesafioMetadata(
                    "¡Una piel de acero amortiguará los golpes!",
                    "Tu piel se endurece y los golpes duelen mucho menos.",
                    "piel_de_acero", "", "", "")),
            Map.entry(RuletaDesafio.MANOS_DE_ORO, new RuletaDesafioMetadata(
                    "¡Tus manos trabajarán a toda velocidad!",
                    "Picar y talar se vuelve mucho más rápido.",
                    "manos_de_oro", "", "", "")),
            Map.entry(RuletaDesafio.BENDICION_MAR, new RuletaDesafioMetadata(
                    "¡El mar te recibirá con los brazos abiertos!",
                    "Respiras bajo el agua y nadas como un delfín.",
                    "bendicion_del_mar", "", "", "")));

    /**
     * Only the static map and lookup are used, so the class is never instantiated.
     */
    private RuletaRetosVerdes() { }

    /**
     * Package-private lookup. The caller must already know the challenge is green, because an
     * entry from any other category is simply absent from this map.
     */
    static RuletaDesafioMetadata metadata(RuletaDesafio challenge) {
        // Immutable maps from Map.ofEntries throw NullPointerException on a null key, so a null
        // challenge never reaches the check below.
        RuletaDesafioMetadata metadata = CHALLENGES.get(challenge);
        // A missing entry means the wrong catalog was asked. This fails loudly with the challenge
        // name rather than returning null for callers to trip over later.
        if (metadata == null) {
            throw new IllegalArgumentException("Challenge does not belong to the verde category: " + challenge);
        }
        return metadata;
    }
}
