/*
 * Lists the roulette challenges, each with a lowercase id and a color group. The color selects the
 * per-color class that metadata() asks for the challenge's subtitle, lore and command names.
 * isAvailable narrows the yellow, orange, cyan and purple groups to fixed subsets, and fromId
 * resolves only those available entries. It matches input case-insensitively against the id, the
 * legacy id and three command names, and then against a few fixed aliases. The small predicates
 * and randomWeight flag entries that need special handling elsewhere.
 */
package me.obrino.ruletavelkrissafio;

public enum RuletaDesafio {
    LLUVIA_METEOROS("lluvia_meteoros", RuletaColor.ROJA),
    ZOMBIES_ROJOS("zombies_rojos", RuletaColor.ROJA),
    ESQUELETOS_ROJOS("esqueletos_rojos", RuletaColor.ROJA),
    ARAÑAS_ROJAS("aranas_rojas", RuletaColor.ROJA),
    CREEPER_A_QUEMARROPA("creeper_a_quemarropa", RuletaColor.ROJA),
    SANGRADO("sangrado", RuletaColor.ROJA),
    ASCENSO_MORTAL("ascenso_mortal", RuletaColor.ROJA),
    DESCENSO_MORTAL("descenso_mortal", RuletaColor.ROJA),
    INTERCAMBIO_POSICIONES("intercambio_posiciones", RuletaColor.ROJA),
    VIDA_DESCONOCIDA("vida_desconocida", RuletaColor.ROJA),
    UHC("uhc", RuletaColor.ROJA),
    /**
     * fromId matches the id string, not the constant name, so this entry resolves from
     * "marca_escarlata" and renaming a constant alone leaves lookups unchanged.
     */
    ARANA_TRAMPA("marca_escarlata", RuletaColor.ROJA),
    LUNA_TRAICIONERA("luna_traicionera", RuletaColor.ROJA),
    HAMBRE_VORAZ("hambre_voraz", RuletaColor.ROJA),
    PESADILLA("pesadilla", RuletaColor.ROJA),

    PUERTA_MORTAL("puerta_mortal", RuletaColor.NARANJA),
    SALTO_PROHIBIDO("salto_prohibido", RuletaColor.NARANJA),
    SIN_SPRINT("sin_sprint", RuletaColor.NARANJA),
    SIN_COLOCAR_BLOQUES("sin_colocar_bloques", RuletaColor.NARANJA),
    MALDICION_DEL_BOSQUE("maldicion_del_bosque", RuletaColor.NARANJA),
    SIN_COFRES("sin_cofres", RuletaColor.NARANJA),
    CAMINATA_LENTA("caminata_lenta", RuletaColor.NARANJA),
    MINERIA_LENTA("mineria_lenta", RuletaColor.NARANJA),
    SIN_COMER("sin_comer", RuletaColor.NARANJA),
    PORTAL_MORTAL("portal_mortal", RuletaColor.NARANJA),
    AGUA_PELIGROSA("agua_peligrosa", RuletaColor.NARANJA),
    BOTON_MORTAL("boton_mortal", RuletaColor.NARANJA),
    PUERTAS_MORTALES("puertas_mortales", RuletaColor.NARANJA),
    PLACAS_MORTALES("placas_mortales", RuletaColor.NARANJA),
    MAGMA_MORTAL("magma_mortal", RuletaColor.NARANJA),

    CREEPER_TINTA("creepertinta", RuletaColor.AMARILLA),
    BOMBA_VOLADORA("bomba_voladora", RuletaColor.AMARILLA),
    SIN_DORMIR("sin_dormir", RuletaColor.AMARILLA),
    SIN_CRAFTEAR("sin_craftear", RuletaColor.AMARILLA),
    INVENTARIO_PESADO("inventario_pesado", RuletaColor.AMARILLA),
    MOCHILA_CAOTICA("mochila_caotica", RuletaColor.AMARILLA),
    HERRAMIENTAS_FRAGILES("herramientas_fragiles", RuletaColor.AMARILLA),
    EXPERIENCIA_DRENADA("experiencia_drenada", RuletaColor.AMARILLA),
    PURGA_INVENTARIO("purga_inventario", RuletaColor.AMARILLA),
    CARRERA_AGOTADORA("carrera_agotadora", RuletaColor.AMARILLA),
    GRAVEDAD("gravedad", RuletaColor.AMARILLA),
    MALDICION_DEBILITANTE("mala_suerte_amarilla", RuletaColor.AMARILLA),

    DROP_NUTRIA("drop_nutria", RuletaColor.VERDE),
    REGALO_TOTEMS("regalo_totems", RuletaColor.VERDE),
    VELOCIDAD_VERDE("velocidad_verde", RuletaColor.VERDE),
    SALTO_ALTO("salto_alto", RuletaColor.VERDE),
    REGENERACION("regeneracion", RuletaColor.VERDE),
    VISION_NOCTURNA("vision_nocturna", RuletaColor.VERDE),
    LLUVIA_PAN("lluvia_pan", RuletaColor.VERDE),
    LLUVIA_EXPERIENCIA("lluvia_experiencia", RuletaColor.VERDE),
    BRILLO("brillo", RuletaColor.VERDE),
    LLUVIA_FLORES("suerte_verde", RuletaColor.VERDE),
    ESCUDO_VERDE("escudo_verde", RuletaColor.VERDE),
    FUERZA_VERDE("furia_dorada", RuletaColor.VERDE),
    RESISTENCIA_VERDE("piel_de_acero", RuletaColor.VERDE),
    MANOS_DE_ORO("manos_de_oro", RuletaColor.VERDE),
    BENDICION_MAR("bendicion_del_mar", RuletaColor.VERDE),

    TORMENTA("tormenta", RuletaColor.CIAN),
    RADIACION("radiacion", RuletaColor.CIAN),
    SAQUEADORES_GLOBALES("saqueadores_globales", RuletaColor.CIAN),
    BRUJAS_GLOBALES("brujas_globales", RuletaColor.CIAN),
    LENTITUD_GLOBAL("lentitud_global", RuletaColor.CIAN),
    VENENO_GLOBAL("veneno_global", RuletaColor.CIAN),
    VIENTO_GLOBAL("viento_global", RuletaColor.CIAN),
    PHANTOMS_GLOBALES("phantoms_globales", RuletaColor.CIAN),
    GRAVEDAD_GLOBAL("gravedad_global", RuletaColor.CIAN),
    MISION_CAZA("mision_caza", RuletaColor.CIAN),
    MISION_MINERIA("mision_mineria", RuletaColor.CIAN),
    MISION_MADERA("mision_madera", RuletaColor.CIAN),
    MISION_CULTIVO("mision_cultivo", RuletaColor.CIAN),
    MISION_ANIMALES("mision_animales", RuletaColor.CIAN),

    DESGASTE_MORADO("desgaste_morado", RuletaColor.MORADA),
    YUNQUE("anvils_globales", RuletaColor.MORADA),
    VINDICADOR("vindicador", RuletaColor.MORADA),
    CREEPER_CARGADO("creeper_cargado", RuletaColor.MORADA),
    OSCURIDAD_MORADA("oscuridad_morada", RuletaColor.MORADA),
    TELETRANSPORTE("teletransporte", RuletaColor.MORADA),
    POCION_RUSA("pocion_rusa", RuletaColor.MORADA),
    FATIGA_MORADA("mareo_morado", RuletaColor.MORADA),
    EXPLOSIONES_MORADAS("endermanes_morados", RuletaColor.MORADA),
    CAZA_MORADA("caza_morada", RuletaColor.MORADA),
    BLAZES_MORADOS("blazes_morados", RuletaColor.MORADA),
    POZO_MORTAL("pozo_mortal", RuletaColor.MORADA),
    CARCEL_BEDROCK("carcel_bedrock", RuletaColor.MORADA),
    SIN_SALTAR("sin_saltar", RuletaColor.MORADA),
    SIN_CORRER("sin_correr", RuletaColor.MORADA),
    SIN_USAR_OBJETOS("sin_usar_objetos", RuletaColor.MORADA);

    /**
     * This is the primary lookup key in fromId, compared case-insensitively, and legacyId falls
     * back to it when the metadata gives an empty string.
     */
    private final String id;
    private final RuletaColor color;

    RuletaDesafio(String id, RuletaColor color) {
        this.id = id;
        this.color = color;
    }

    public String id() {
        return id;
    }

    public RuletaColor color() {
        return color;
    }

    /**
     * Red and green entries are all available. Yellow, orange, cyan and purple keep only the
     * entries listed here or picked by the two predicates. For example, SIN_SPRINT is orange but
     * not listed, so fromId("sin_sprint") skips it and returns null.
     */
    public boolean isAvailable() {
        if (color == RuletaColor.AMARILLA) {
            return this == CREEPER_TINTA || this == BOMBA_VOLADORA;
        }
        if (color == RuletaColor.NARANJA) {
            return this == MALDICION_DEL_BOSQUE || this == MINERIA_LENTA || this == SIN_COMER
                || this == AGUA_PELIGROSA || this == BOTON_MORTAL || this == PUERTAS_MORTALES
                || this == PLACAS_MORTALES || this == MAGMA_MORTAL;
        }
        if (color == RuletaColor.CIAN) {
            return isDailyMission();
        }
        if (color == RuletaColor.MORADA) {
            return isTargetPenalty();
        }
        return true;
    }

    public boolean isDailyMission() {
        return this == MISION_CAZA || this == MISION_MINERIA || this == MISION_MADERA
            || this == MISION_CULTIVO || this == MISION_ANIMALES;
    }

    public boolean isTargetPenalty() {
        return this == CARCEL_BEDROCK || this == SIN_SALTAR || this == SIN_CORRER || this == SIN_USAR_OBJETOS;
    }

    public boolean isOneShotReward() {
        return this == REGALO_TOTEMS;
    }

    public boolean isPermanentMobUnlock() {
        return this == CREEPER_TINTA || this == BOMBA_VOLADORA;
    }

    public boolean isHeightChallenge() {
        return this == ASCENSO_MORTAL || this == DESCENSO_MORTAL;
    }

    public boolean endsOnFirstDeath() {
        return this == LUNA_TRAICIONERA;
    }

    /**
     * This is a relative weight: REGALO_TOTEMS gets 0.5 and every other entry gets 1.0, so it
     * counts half as much as any one other challenge.
     */
    public double randomWeight() {
        return isOneShotReward() ? 0.5D : 1.0D;
    }

    /**
     * The switch expression has no default and covers all six colors, so adding a color without a
     * case here fails to compile. Each call fetches the metadata again from the per-color class.
     */
    private RuletaDesafioMetadata metadata() {
        return switch (color) {
            case ROJA -> RuletaRetosRojos.metadata(this);
            case NARANJA -> RuletaRetosNaranjas.metadata(this);
            case AMARILLA -> RuletaRetosAmarillos.metadata(this);
            case VERDE -> RuletaRetosVerdes.metadata(this);
            case CIAN -> RuletaRetosCyan.metadata(this);
            case MORADA -> RuletaRetosMorados.metadata(this);
        };
    }

    public String subtitle() {
        return metadata().subtitle();
    }

    public String lore() {
        return metadata().lore();
    }

    /**
     * The subtitle and lore are joined by a single space, while notificationDescription keeps only
     * the subtitle.
     */
    public String description() {
        return subtitle() + " " + lore();
    }

    public String notificationDescription() {
        return subtitle();
    }

    public String commandName() {
        return metadata().commandName();
    }

    /**
     * An empty legacy name in the metadata means no alias, so this falls back to commandName and
     * the extra comparison in fromId only repeats the commandName match. previousCommandName
     * follows the same rule.
     */
    private String legacyCommandName() {
        String name = metadata().legacyCommandName();
        return name.isEmpty() ? commandName() : name;
    }

    private String previousCommandName() {
        String name = metadata().previousCommandName();
        return name.isEmpty() ? commandName() : name;
    }

    /**
     * An empty legacy id falls back to the current id.
     */
    private String legacyId() {
        String legacy = metadata().legacyId();
        return legacy.isEmpty() ? id : legacy;
    }

    /**
     * The scan runs in declaration order and returns the first available match. If two entries
     * share an id or command name, the earlier constant wins.
     */
    public static RuletaDesafio fromId(String input) {
        for (RuletaDesafio challenge : values()) {
            // isAvailable is tested first, so the && short-circuit skips the metadata lookups for
            // unavailable entries.
            if (challenge.isAvailable() && (challenge.id.equalsIgnoreCase(input)
                || challenge.legacyId().equalsIgnoreCase(input)
                || challenge.commandName().equalsIgnoreCase(input)
                || challenge.previousCommandName().equalsIgnoreCase(input)
                || challenge.legacyCommandName().equalsIgnoreCase(input))) {
                return challenge;
            }
        }

        // These fixed aliases apply only after the scan finds nothing, and they skip the
        // isAvailable test. Both targets are red or green, so they are available anyway.
        if (input.equalsIgnoreCase("levitacion_verde")) {
            return ESCUDO_VERDE;
        }
        if (input.equalsIgnoreCase("ceguera_en_combate")) {
            return DESCENSO_MORTAL;
        }
        if (input.equalsIgnoreCase("ceguera_roja")) {
            return DESCENSO_MORTAL;
        }

        // Null means no match at all, so callers must handle it.
        return null;
    }
}
