/*
 * Maps the five cyan-category daily missions to their metadata and returns it through metadata,
 * rejecting any challenge outside this set.
 */
package me.obrino.ruletavelkrissafio;

import java.util.Map;

public final class RuletaRetosCyan {
    /**
     * Map.of accepts at most ten key-value pairs, so this table cannot grow past ten entries
     * without moving to Map.ofEntries, as the other tables here use. Keys must be distinct, and a
     * repeated challenge makes class loading fail.
     */
    private static final Map<RuletaDesafio, RuletaDesafioMetadata> CHALLENGES = Map.of(
            RuletaDesafio.MISION_CAZA, new RuletaDesafioMetadata(
                    "Derrota 25 criaturas hostiles antes de que termine el día.",
                    "Todos reciben el mismo objetivo; cada jugador que lo complete gana una shulker con botín.",
                    "caza_diaria", "", "", ""),
            RuletaDesafio.MISION_MINERIA, new RuletaDesafioMetadata(
                    "Extrae 32 menas antes de que termine el día.",
                    "Se cuentan las menas de cualquier dimensión; cada progreso es individual.",
                    "mineria_diaria", "", "", ""),
            RuletaDesafio.MISION_MADERA, new RuletaDesafioMetadata(
                    "Consigue 128 troncos antes de que termine el día.",
                    "Rompe troncos de árboles para avanzar; la recompensa se entrega al completar.",
                    "madera_diaria", "", "", ""),
            RuletaDesafio.MISION_CULTIVO, new RuletaDesafioMetadata(
                    "Rompe 64 cultivos antes de que termine el día.",
                    "Se cuentan cultivos de cualquier dimensión; cada jugador lleva su propio progreso.",
                    "cultivo_diario", "", "", ""),
            RuletaDesafio.MISION_ANIMALES, new RuletaDesafioMetadata(
                    "Derrota 20 criaturas pasivas antes de que termine el día.",
                    "Se cuentan criaturas de categoría pasiva; cada jugador lleva su propio progreso.",
                    "animales_diaria", "", "", ""));
    private RuletaRetosCyan() {
    }

    /**
     * Returns the stored record. For example, MISION_MADERA yields the record whose third argument
     * is madera_diaria, while a challenge from another category throws IllegalArgumentException.
     */
    static RuletaDesafioMetadata metadata(RuletaDesafio challenge) {
        RuletaDesafioMetadata metadata = CHALLENGES.get(challenge);
        if (metadata == null) {
            throw new IllegalArgumentException("Challenge does not belong to the cyan category: " + challenge);
        }
        return metadata;
    }
}
