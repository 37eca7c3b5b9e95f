/*
 * Lists the four player penalties with their metadata and looks one up through metadata, which
 * throws for any challenge not listed here.
 */
package me.obrino.ruletavelkrissafio;

import java.util.Map;

public final class RuletaRetosMorados {
    /**
     * This map cannot change after class loading. Each entry uses only the first of its four extra
     * strings and leaves the other three empty.
     */
    private static final Map<RuletaDesafio, RuletaDesafioMetadata> PENALTIES = Map.ofEntries(
            Map.entry(RuletaDesafio.CARCEL_BEDROCK, new RuletaDesafioMetadata(
                    "¡Quedarás encerrado en una celda de bedrock!",
                    "Una prisión temporal te mantendrá encerrado hasta que termine el castigo.",
                    "carcel_bedrock", "", "", "")),
            Map.entry(RuletaDesafio.SIN_SALTAR, new RuletaDesafioMetadata(
                    "¡No podrás saltar!",
                    "El servidor impedirá tus saltos mientras dure la penalización.",
                    "sin_saltar", "", "", "")),
            Map.entry(RuletaDesafio.SIN_CORRER, new RuletaDesafioMetadata(
                    "¡No podrás correr!",
                    "El esprint se cancelará mientras dure la penalización.",
                    "sin_correr", "", "", "")),
            Map.entry(RuletaDesafio.SIN_USAR_OBJETOS, new RuletaDesafioMetadata(
                    "¡No podrás usar objetos!",
                    "No podrás usar objetos ni interactuar con bloques mientras dure la penalización.",
                    "sin_usar_objetos", "", "", ""))
    );

    /**
     * The class cannot be instantiated, and all access goes through the static lookup.
     */
    private RuletaRetosMorados() {
    }

    static RuletaDesafioMetadata metadata(RuletaDesafio challenge) {
        RuletaDesafioMetadata metadata = PENALTIES.get(challenge);
        // For example, metadata(RuletaDesafio.SIN_CORRER) returns its record. A challenge from
        // another table, such as GRAVEDAD, reaches this branch and is rejected.
        if (metadata == null) {
            throw new IllegalArgumentException("Challenge is not an available player penalty: " + challenge);
        }
        return metadata;
    }
}
