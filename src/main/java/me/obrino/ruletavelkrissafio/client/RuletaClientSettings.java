/*
 * Holds five client preferences in static fields, backed by a properties file in the Fabric config
 * directory. load reads the file, and any missing key falls back to its default. Each setter and
 * toggle changes the value in memory and then rewrites the whole file at once. Read and write
 * failures are logged, and the in-memory values stay as they are.
 */
package me.obrino.ruletavelkrissafio.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import me.obrino.ruletavelkrissafio.RuletaVelkrissafio;

import net.fabricmc.loader.api.FabricLoader;

public final class RuletaClientSettings {
	/**
	 * Resolved once, when the class is first used.
	 */
	private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
			.resolve("ruleta_velkrissafio.properties");

	private static boolean reducedAnimations;
	/**
	 * Defaults for a missing file or key: interface sounds and contest sound style on, everything
	 * else off.
	 */
	private static boolean interfaceSounds = true;
	private static boolean contestSoundStyle = true;
	private static boolean english;
	private static boolean hideRitualInstructions;

	private RuletaClientSettings() {
	}

	public static void load() {
		// With no file yet, the field initializer defaults stay as they are.
		if (!Files.exists(CONFIG_PATH)) {
			return;
		}
		Properties properties = new Properties();
		// An IOException can only come from opening or reading the file, before any field is
		// assigned, so a failed load changes nothing.
		try (InputStream input = Files.newInputStream(CONFIG_PATH)) {
			properties.load(input);
			// parseBoolean gives true only for "true" in any letter case. Any other stored text
			// reads as false, even for keys that default to true.
			reducedAnimations = Boolean.parseBoolean(
					properties.getProperty("reducedAnimations", "false"));
			interfaceSounds = Boolean.parseBoolean(
					properties.getProperty("interfaceSounds", "true"));
			contestSoundStyle = Boolean.parseBoolean(
					properties.getProperty("contestSoundStyle", "true"));
			english = Boolean.parseBoolean(
					properties.getProperty("english", "false"));
			hideRitualInstructions = Boolean.parseBoolean(
					properties.getProperty("hideRitualInstructions", "false"));
		} catch (IOException exception) {
			RuletaVelkrissafio.LOGGER.warn("Could not load roulette client settings from {}",
					CONFIG_PATH, exception);
		}
	}

	public static boolean reducedAnimations() {
		return reducedAnimations;
	}

	public static boolean interfaceSounds() {
		return interfaceSounds;
	}

	public static boolean contestSoundStyle() {
		return contestSoundStyle;
	}

	/**
	 * Whether roulette menus should use English text instead of Spanish. This is
	 * stored in the local client config file.
	 */
	public static boolean english() {
		return english;
	}

	public static boolean hideRitualInstructions() {
		return hideRitualInstructions;
	}

	/**
	 * Like the toggles, this writes to disk on every call.
	 */
	public static void setHideRitualInstructions(boolean hide) {
		hideRitualInstructions = hide;
		save();
	}

	public static void toggleReducedAnimations() {
		reducedAnimations = !reducedAnimations;
		save();
	}

	public static void toggleInterfaceSounds() {
		interfaceSounds = !interfaceSounds;
		save();
	}

	public static void toggleSoundStyle() {
		contestSoundStyle = !contestSoundStyle;
		save();
	}

	public static void toggleLanguage() {
		english = !english;
		save();
	}

	/**
	 * Every key is written each time, so the file always holds the full current state and replaces
	 * the previous contents.
	 */
	private static void save() {
		Properties properties = new Properties();
		properties.setProperty("reducedAnimations", Boolean.toString(reducedAnimations));
		properties.setProperty("interfaceSounds", Boolean.toString(interfaceSounds));
		properties.setProperty("contestSoundStyle", Boolean.toString(contestSoundStyle));
		properties.setProperty("english", Boolean.toString(english));
		properties.setProperty("hideRitualInstructions", Boolean.toString(hideRitualInstructions));
		try {
			// Creates the config directory if it is missing, so the first save does not fail to
			// open the output stream.
			Files.createDirectories(CONFIG_PATH.getParent());
			try (OutputStream output = Files.newOutputStream(CONFIG_PATH)) {
				properties.store(output, "Ruleta Velkrissafio client preferences");
			}
		} catch (IOException exception) {
			RuletaVelkrissafio.LOGGER.warn("Could not save roulette client settings to {}",
					CONFIG_PATH, exception);
		}
	}
}
