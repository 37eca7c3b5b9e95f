/*
 * Maps each of the nine blue-category challenges to its metadata (two message texts followed by
 * four further strings) and offers a lookup that rejects any challenge outside that set. The table
 * is built once when the class initializes and is not changed afterwards. Callers reach it only
 * through the metadata method.
 */
package me.obrino.ruletavelkrissafio;

import java.util.Map;

/**
 * Declaración centralizada de todos los desafíos de la categoría azul: mensajes y efectos
 * asociados.
 */
public final class RuletaRetosAzules {

  /**
   * Map.ofEntries yields an unmodifiable map and throws during class initialization if a key
   * repeats or any key or value is null, so registering a challenge twice fails at once. Entry
   * order carries no meaning here, since lookups go by key only.
   */
  private static final Map<RuletaDesafio, RuletaDesafioMetadata> CHALLENGES = Map.ofEntries(
      Map.entry(
          RuletaDesafio.TORMENTA,
          new RuletaDesafioMetadata(
              "¡Una tormenta descargará rayos cerca de los jugadores!",
              "Nubes oscuras cubren el cielo y los rayos caen cerca de los jugadores.",
              "tormenta_global",
              "tormenta_y_ceguera_global",
              "",
              "")),
      Map.entry(
          RuletaDesafio.RADIACION,
          new RuletaDesafioMetadata(
              "¡La luz del sol se volverá una amenaza abrasadora!",
              "Bajo el sol, la exposición se convierte en una amenaza abrasadora.",
              "sol_quema_y_dana_armadura",
              "sol_peligroso",
              "",
              "")),
      Map.entry(
          RuletaDesafio.SAQUEADORES_GLOBALES,
          new RuletaDesafioMetadata(
              "¡Saqueadores armados aparecerán para atacar a los jugadores!",
              "Patrullas de saqueadores recorren el mundo buscando a sus próximas víctimas.",
              "saqueadores_cerca_de_todos",
              "horda_global",
              "zombis_en_todo_el_servidor",
              "zombies_globales")),
      Map.entry(
          RuletaDesafio.BRUJAS_GLOBALES,
          new RuletaDesafioMetadata(
              "¡Brujas saldrán a cazar a los jugadores!",
              "Las brujas preparan sus brebajes y salen a cazar jugadores.",
              "brujas_cerca_de_todos",
              "ceguera_global",
              "ceguera_para_todos",
              "ceguera_global")),
      Map.entry(
          RuletaDesafio.LENTITUD_GLOBAL,
          new RuletaDesafioMetadata(
              "¡Una oleada de lentitud afectará a todo el servidor!",
              "Una onda invisible vuelve pesados los movimientos de todos.",
              "lentitud_para_todos",
              "lentitud_global",
              "",
              "")),
      Map.entry(
          RuletaDesafio.VENENO_GLOBAL,
          new RuletaDesafioMetadata(
              "¡Una nube tóxica se extenderá entre los jugadores!",
              "Una nube tóxica se extiende y envenena a quienes alcanza.",
              "veneno_para_todos",
              "veneno_global",
              "",
              "")),
      Map.entry(
          RuletaDesafio.VIENTO_GLOBAL,
          new RuletaDesafioMetadata(
              "¡Ráfagas de viento desplazarán a los jugadores!",
              "El viento irrumpe en ráfagas y empuja a los jugadores.",
              "rafagas_de_viento",
              "lluvia_rayos",
              "rayos_cerca_de_todos",
              "lluvia_rayos")),
      Map.entry(
          RuletaDesafio.PHANTOMS_GLOBALES,
          new RuletaDesafioMetadata(
              "¡Phantoms sobrevolarán a los jugadores!",
              "Phantoms comunes sobrevuelan a los jugadores en busca de una abertura.",
              "phantoms_atacan_a_todos",
              "cielo_de_phantoms",
              "",
              "")),
      Map.entry(
          RuletaDesafio.GRAVEDAD_GLOBAL,
          new RuletaDesafioMetadata(
              "¡La gravedad cambiará y elevará a los jugadores!",
              "Un pulso gravitatorio levanta a todos del suelo.",
              "gravedad_alterada_global",
              "levitacion_global",
              "",
              "")));

  /**
   * Private so the class serves only as a static holder and is never instantiated.
   */
  private RuletaRetosAzules() {
  }

  /**
   * Returns the stored metadata for a blue challenge. For example, TORMENTA yields the entry whose
   * first message announces the storm. Any RuletaDesafio constant not among the nine keys throws
   * IllegalArgumentException naming that challenge instead of returning null, so callers need no
   * null check.
   */
  static RuletaDesafioMetadata metadata(RuletaDesafio challenge) {
    RuletaDesafioMetadata metadata = CHALLENGES.get(challenge);
    // A null result means the challenge is not registered in this category. Throwing here keeps a
    // category mismatch from surfacing later as a NullPointerException far from its cause.
    if (metadata == null) {
      throw new IllegalArgumentException(
          "Challenge does not belong to the azul category: " + challenge);
    }
    // The same instance held in the table is handed to every caller.
    return metadata;
  }
}
