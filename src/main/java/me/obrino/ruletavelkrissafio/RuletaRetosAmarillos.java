/*
 * Holds the fixed table of amarilla-category challenges and hands out each one's metadata on
 * request. The table is built once when the class loads and cannot change afterwards. Callers
 * reach it only through metadata, which either returns the stored record or rejects a challenge
 * that the table does not list.
 */
package me.obrino.ruletavelkrissafio;

import java.util.Map;

public final class RuletaRetosAmarillos {
    /**
     * Each record takes two display texts followed by four further strings, and unused trailing
     * slots hold empty strings, never null, because Map.ofEntries throws on a null value.
     * Map.ofEntries also throws on duplicate keys, so listing a challenge twice makes class
     * initialisation fail instead of silently keeping one entry. Twelve challenges are listed, and
     * CARRERA_AGOTADORA and MALDICION_DEBILITANTE are the only two that fill all four extra
     * strings.
     */
    private static final Map<RuletaDesafio, RuletaDesafioMetadata> CHALLENGES = Map.ofEntries(
            Map.entry(RuletaDesafio.BOMBA_VOLADORA, new RuletaDesafioMetadata(
                    "¡La Bomba Voladora se ha incorporado al mundo!",
                    "Se adhiere al jugador y lo lastima. Pulsa ESPACIO rápidamente para lanzarla antes de que explote.",
                    "bomba_voladora", "", "", "")),
            Map.entry(RuletaDesafio.CREEPER_TINTA, new RuletaDesafioMetadata(
                    "¡El Creeper Tinta se ha incorporado al mundo! Sus explosiones manchan la pantalla.",
                    "Sus explosiones cubren la pantalla de tinta negra durante unos segundos. Cuanto más cerca estés, mayor será la mancha. Desde ahora puede aparecer permanentemente en el mundo.",
                    "creepertinta", "", "", "")),
            Map.entry(RuletaDesafio.SIN_DORMIR, new RuletaDesafioMetadata(
                    "¡Las camas no te permitirán descansar!",
                    "Las camas se vuelven inquietantes y no te dejan descansar.",
                    "camas_prohibidas", "noche_sin_cama", "", "")),
            Map.entry(RuletaDesafio.SIN_CRAFTEAR, new RuletaDesafioMetadata(
                    "¡Una fuerza extraña inutilizará las mesas de trabajo!",
                    "Una fuerza extraña inutiliza las mesas de trabajo.",
                    "mesas_de_crafteo_prohibidas", "sin_mesa", "", "")),
            Map.entry(RuletaDesafio.INVENTARIO_PESADO, new RuletaDesafioMetadata(
                    "¡Una mochila repleta entorpecerá tus movimientos!",
                    "Cuando la mochila va a reventar, hasta caminar cuesta.",
                    "inventario_lleno_te_ralentiza", "mochila_pesada", "", "")),
            Map.entry(RuletaDesafio.MOCHILA_CAOTICA, new RuletaDesafioMetadata(
                    "¡El contenido de tu barra rápida cambiará de lugar!",
                    "Tus objetos cambian de lugar y la barra rápida pierde el orden.",
                    "barra_rapida_se_reordena", "barra_revuelta", "", "")),
            Map.entry(RuletaDesafio.HERRAMIENTAS_FRAGILES, new RuletaDesafioMetadata(
                    "¡Tus herramientas se desgastarán con el uso!",
                    "Tus herramientas se desgastan con una rapidez alarmante.",
                    "herramientas_pierden_durabilidad", "herramientas_fragiles", "", "")),
            Map.entry(RuletaDesafio.EXPERIENCIA_DRENADA, new RuletaDesafioMetadata(
                    "¡Tu experiencia desaparecerá poco a poco!",
                    "Pequeñas porciones de tu experiencia desaparecen sin dejar rastro.",
                    "experiencia_se_drena", "pierde_experiencia", "", "")),
            Map.entry(RuletaDesafio.PURGA_INVENTARIO, new RuletaDesafioMetadata(
                    "¡Algunos objetos desaparecerán de tu inventario!",
                    "Un objeto de tu mochila desaparece ante tus ojos.",
                    "objeto_desaparece", "pierde_objetos", "", "")),
            Map.entry(RuletaDesafio.CARRERA_AGOTADORA, new RuletaDesafioMetadata(
                    "¡Esprintar consumirá tus fuerzas!",
                    "Esprintar consume tus fuerzas.",
                    "esprintar_aumenta_agotamiento", "suelo_magma", "pisar_convierte_en_magma", "lava")),
            Map.entry(RuletaDesafio.GRAVEDAD, new RuletaDesafioMetadata(
                    "¡La gravedad alterará tus saltos!",
                    "Cada salto responde a una gravedad caprichosa.",
                    "saltos_con_gravedad_alterada", "saltos_grandes", "", "")),
            Map.entry(RuletaDesafio.MALDICION_DEBILITANTE, new RuletaDesafioMetadata(
                    "¡La mala suerte afectará los hallazgos que encuentres!",
                    "La mala fortuna se interpone entre tú y los mejores botines.",
                    "mala_suerte_periodica", "herramientas_malditas", "herramientas_se_desgastan", "maldicion_debilitante"))
    );

    /**
     * The private constructor blocks instantiation from outside, so the class offers only static
     * lookups.
     */
    private RuletaRetosAmarillos() {
    }

    /**
     * The lookup is package-private, so only code in this package can call it. For example,
     * metadata(RuletaDesafio.GRAVEDAD) returns the record whose fourth argument is saltos_grandes.
     * metadata(RuletaDesafio.MISION_CAZA) throws, because that challenge is not in this table.
     */
    static RuletaDesafioMetadata metadata(RuletaDesafio challenge) {
        RuletaDesafioMetadata metadata = CHALLENGES.get(challenge);
        // A null result means the challenge is not in this table, and it is reported as an
        // IllegalArgumentException naming the challenge. A null argument never gets here, since an
        // immutable map's get throws NullPointerException on a null key.
        if (metadata == null) {
            throw new IllegalArgumentException("Challenge does not belong to the amarilla category: " + challenge);
        }
        return metadata;
    }
}
