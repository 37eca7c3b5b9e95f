/*
 * Keeps the eight naranja-category challenges with their metadata in an immutable map built at
 * class load. Lookups go through metadata, which either returns the matching record or throws for
 * any challenge that belongs elsewhere.
 */
package me.obrino.ruletavelkrissafio;

import java.util.Map;

public final class RuletaRetosNaranjas {
    /**
     * Each record passes two display texts and four extra strings, with empty strings in unused
     * slots. BOTON_MORTAL, PUERTAS_MORTALES, PLACAS_MORTALES and MAGMA_MORTAL fill only the first
     * extra string, and MINERIA_LENTA is the only entry that fills three. A duplicate key or a
     * null value would make Map.ofEntries throw during class initialisation.
     */
    private static final Map<RuletaDesafio, RuletaDesafioMetadata> CHALLENGES = Map.ofEntries(
            Map.entry(RuletaDesafio.MALDICION_DEL_BOSQUE, new RuletaDesafioMetadata(
                    "¡La vegetación esconderá una amenaza explosiva!",
                    "Algo explosivo se oculta entre la hierba y las hojas.",
                    "romper_hojas_o_hierba_invoca_creeper", "maldicion_bosque", "", "")),
            Map.entry(RuletaDesafio.MINERIA_LENTA, new RuletaDesafioMetadata(
                    "¡Minar piedra puede atraer peces de plata!",
                    "El ruido de tus herramientas puede despertar peces de plata.",
                    "mineria_ruidosa", "fatiga_de_mineria", "mineria_fatigada", "")),
            Map.entry(RuletaDesafio.SIN_COMER, new RuletaDesafioMetadata(
                    "¡La comida puede estar en mal estado!",
                    "Al comer, podrías sufrir un efecto negativo breve.",
                    "comida_en_mal_estado", "hambre_periodica", "", "")),
            Map.entry(RuletaDesafio.BOTON_MORTAL, new RuletaDesafioMetadata(
                    "¡Al presionar un botón recibirás 1.000.000.000 puntos de daño!",
                    "Presionar un botón tiene consecuencias ligeramente desproporcionadas.",
                    "boton_mortal", "", "", "")),
            Map.entry(RuletaDesafio.PUERTAS_MORTALES, new RuletaDesafioMetadata(
                    "¡Al abrir una puerta recibirás 1.000.000.000 puntos de daño!",
                    "Abrir una puerta jamás había sido tan mala idea.",
                    "puertas_mortales", "", "", "")),
            Map.entry(RuletaDesafio.PLACAS_MORTALES, new RuletaDesafioMetadata(
                    "¡Al pisar una placa de presión recibirás 1.000.000.000 puntos de daño!",
                    "Cada paso podría convertirse en una anécdota muy breve.",
                    "placas_mortales", "", "", "")),
            Map.entry(RuletaDesafio.MAGMA_MORTAL, new RuletaDesafioMetadata(
                    "¡Al pisar un bloque de magma recibirás 1.000.000.000 puntos de daño!",
                    "El magma ya no es precisamente un suelo acogedor.",
                    "magma_mortal", "", "", "")),
            Map.entry(RuletaDesafio.AGUA_PELIGROSA, new RuletaDesafioMetadata(
                    "¡Las aguas turbias convertirán cada brazada en un riesgo!",
                    "El agua turbia te agota y te hiere mientras intentas nadar.",
                    "agua_te_dana", "nadar_cansa", "", ""))
    );

    /**
     * The private constructor keeps the class static-only.
     */
    private RuletaRetosNaranjas() {
    }

    /**
     * The lookup is package-private, and it returns the same instance stored in the map on every
     * call. For example, two calls with SIN_COMER both give the record whose third argument is
     * comida_en_mal_estado.
     */
    static RuletaDesafioMetadata metadata(RuletaDesafio challenge) {
        RuletaDesafioMetadata metadata = CHALLENGES.get(challenge);
        // This branch is reached when get returns null, meaning the challenge is absent from this
        // table, and the exception text names it.
        if (metadata == null) {
            throw new IllegalArgumentException("Challenge does not belong to the naranja category: " + challenge);
        }
        return metadata;
    }
}
