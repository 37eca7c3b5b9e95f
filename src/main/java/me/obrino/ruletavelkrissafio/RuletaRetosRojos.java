/*
 * Stores the fifteen roja-category challenges and their metadata in a map that is fixed once the
 * class loads, and exposes it only through metadata. A lookup either returns the stored record for
 * a listed challenge or throws IllegalArgumentException, so callers must pass a challenge from
 * this category.
 */
package me.obrino.ruletavelkrissafio;

import java.util.Map;

public final class RuletaRetosRojos {
    /**
     * Every record takes two display texts and then four extra strings, left empty where unused.
     * Five entries fill all four extra strings: CREEPER_A_QUEMARROPA, ASCENSO_MORTAL,
     * DESCENSO_MORTAL, ARANA_TRAMPA and LUNA_TRAICIONERA. Five fill only the first:
     * INTERCAMBIO_POSICIONES, VIDA_DESCONOCIDA, UHC, HAMBRE_VORAZ and PESADILLA. The other five
     * fill two. ARAÑAS_ROJAS and ARANA_TRAMPA are distinct keys, so both entries coexist, whereas
     * a true duplicate would make Map.ofEntries throw at class initialisation.
     */
    private static final Map<RuletaDesafio, RuletaDesafioMetadata> CHALLENGES = Map.ofEntries(
            Map.entry(RuletaDesafio.LLUVIA_METEOROS, new RuletaDesafioMetadata(
                    "¡Una lluvia de meteoros destruirá el mundo! Encuentra el búnker antes de que se cierren sus puertas.",
                    "Los impactos arrasan el terreno; el búnker está protegido.",
                    "lluvia_de_meteoros", "lluvia_meteoros", "", "")),
            Map.entry(RuletaDesafio.ZOMBIES_ROJOS, new RuletaDesafioMetadata(
                    "¡Una horda de zombis te perseguirá!",
                    "El suelo retumba bajo pasos torpes que no dejan de acercarse.",
                    "zombis_te_persiguen", "oleada_zombis", "", "")),
            Map.entry(RuletaDesafio.ESQUELETOS_ROJOS, new RuletaDesafioMetadata(
                    "¡Arqueros hostiles te acecharán desde lejos!",
                    "Flechas silban desde lejos y convierten cada espacio abierto en peligro.",
                    "arqueros_a_tu_alrededor", "arqueros", "", "")),
            Map.entry(RuletaDesafio.ARAÑAS_ROJAS, new RuletaDesafioMetadata(
                    "¡Arañas venenosas te acecharán!",
                    "Ojos brillantes se mueven entre las sombras antes de que salten sus dueñas.",
                    "aranas_venenosas_te_cazan", "aranas_venenosas", "", "")),
            Map.entry(RuletaDesafio.CREEPER_A_QUEMARROPA, new RuletaDesafioMetadata(
                    "¡Creepers cargados con 1 punto de vida aparecerán junto a ti!",
                    "Un destello precede a una criatura explosiva que surge a quemarropa.",
                    "creeper_a_quemarropa", "debilidad_dos", "debilidad", "debilidad_roja")),
            Map.entry(RuletaDesafio.SANGRADO, new RuletaDesafioMetadata(
                    "¡Los golpes de los mobs te harán sangrar!",
                    "Las heridas vuelven a abrirse con cada impacto enemigo.",
                    "sangras_al_recibir_golpes", "sangrado", "", "")),
            Map.entry(RuletaDesafio.ASCENSO_MORTAL, new RuletaDesafioMetadata(
                    "¡Llega a la capa Y=250, o al límite superior de tu dimensión, antes de que el mundo te alcance!",
                    "El cielo es tu única salida mientras el terreno castiga a quien se queda atrás.",
                    "ascenso_mortal", "armadura_danada", "armadura_pierde_durabilidad", "armadura_fragil")),
            Map.entry(RuletaDesafio.DESCENSO_MORTAL, new RuletaDesafioMetadata(
                    "¡Llega a la capa Y=-1 o inferior para sobrevivir!",
                    "La única escapatoria aguarda en las entrañas del mundo.",
                    "descenso_mortal", "temblor_en_combate", "ceguera", "temblor_rojo")),
            Map.entry(RuletaDesafio.INTERCAMBIO_POSICIONES, new RuletaDesafioMetadata(
                    "¡Las posiciones de todos los jugadores se intercambiarán aleatoriamente una y otra vez!",
                    "Nadie sabe dónde aparecerá cuando llegue el próximo intercambio.",
                    "intercambio_posiciones", "", "", "")),
            Map.entry(RuletaDesafio.VIDA_DESCONOCIDA, new RuletaDesafioMetadata(
                    "¡No podrás ver tu vida! Tus corazones mostrarán un signo de interrogación.",
                    "Tu salud real no cambia; solo tendrás que sobrevivir sin conocerla.",
                    "vida_desconocida", "", "", "")),
            Map.entry(RuletaDesafio.UHC, new RuletaDesafioMetadata(
                    "¡No recuperarás vida de forma natural! Solo podrás curarte con pociones de curación instantánea.",
                    "La comida no regenerará tu salud: administra tus recursos y guarda tus pociones.",
                    "uhc", "", "", "")),
            Map.entry(RuletaDesafio.ARANA_TRAMPA, new RuletaDesafioMetadata(
                    "¡Los golpes de los mobs te prenderán fuego!",
                    "Cada impacto enemigo deja una quemadura que prende de inmediato.",
                    "marca_escarlata", "telaranas_venenosas", "telaranas_y_aranas", "arana_trampa")),
            Map.entry(RuletaDesafio.LUNA_TRAICIONERA, new RuletaDesafioMetadata(
                    "¡El primer jugador que mire directamente a la luna morirá!",
                    "La luna observa en silencio; cruzar su mirada basta para sellar tu destino.",
                    "luna_traicionera", "hambre_en_combate", "hambre", "hambre_roja")),
            Map.entry(RuletaDesafio.HAMBRE_VORAZ, new RuletaDesafioMetadata(
                    "¡Un hambre voraz devorará tus reservas!",
                    "Tu estómago se vacía a un ritmo aterrador.",
                    "hambre_voraz", "", "", "")),
            Map.entry(RuletaDesafio.PESADILLA, new RuletaDesafioMetadata(
                    "¡Una pesadilla oscura se apoderará del grupo!",
                    "La oscuridad te envuelve y tus pasos se vuelven pesados.",
                    "pesadilla", "", "", ""))
    );

    /**
     * The private constructor means the class holds only static state and a static lookup.
     */
    private RuletaRetosRojos() {
    }

    /**
     * The lookup is package-private. For example, metadata(RuletaDesafio.UHC) returns the record
     * whose third argument is uhc and whose remaining three strings are empty.
     * metadata(RuletaDesafio.CARCEL_BEDROCK) fails, since that penalty is in the morado table and
     * not in this one.
     */
    static RuletaDesafioMetadata metadata(RuletaDesafio challenge) {
        // get yields null for any challenge missing from the fifteen keys, and the next check
        // turns that into an exception.
        RuletaDesafioMetadata metadata = CHALLENGES.get(challenge);
        if (metadata == null) {
            throw new IllegalArgumentException("Challenge does not belong to the roja category: " + challenge);
        }
        // The returned record is the instance held in the final map, so every call for the same
        // challenge yields the same object.
        return metadata;
    }
}
