/*
 * Pairs each custom mob with the challenge that unlocks it and builds its name and description
 * translation keys from a fixed prefix plus the mob id.
 */
package me.obrino.ruletavelkrissafio;

import java.util.Arrays;

public enum RuletaMob {
	CREEPER_TINTA("creepertinta", RuletaDesafio.CREEPER_TINTA),
	BOMBA_VOLADORA("bomba_voladora", RuletaDesafio.BOMBA_VOLADORA);

	private final String id;
	private final RuletaDesafio challenge;

	RuletaMob(String id, RuletaDesafio challenge) {
		this.id = id;
		this.challenge = challenge;
	}

	public String id() {
		return id;
	}

	public RuletaDesafio challenge() {
		return challenge;
	}

	public String nameTranslationKey() {
		return "mob.ruleta_velkrissafio." + id;
	}

	public String descriptionTranslationKey() {
		return "mob.ruleta_velkrissafio." + id + ".description";
	}

	/**
	 * Scans the constants in order and returns null when no mob is tied to the challenge; unlock
	 * treats null as nothing to unlock.
	 */
	public static RuletaMob fromChallenge(RuletaDesafio challenge) {
		return Arrays.stream(values())
			.filter(mob -> mob.challenge == challenge)
			.findFirst()
			.orElse(null);
	}
}
