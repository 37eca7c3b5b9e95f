/*
 * Display texts and name aliases per challenge; RuletaDesafio treats empty aliases as absent.
 */
package me.obrino.ruletavelkrissafio;

record RuletaDesafioMetadata(
    String subtitle,
    String lore,
    String commandName,
    String legacyCommandName,
    String previousCommandName,
    String legacyId
) {
}
