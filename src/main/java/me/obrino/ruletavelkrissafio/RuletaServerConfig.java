/*
 * Keeps server gameplay settings in static fields that start with built-in defaults and are filled
 * from a properties file in the Fabric config directory. load() reads the file, clamps each
 * integer into its allowed range and falls back to the default for missing or unparsable entries.
 * It writes the whole set back when the file is absent or lacks the deathSpectatorEnabled key.
 * Until load() runs, the getters return the field initializers. Only the two death-spectator
 * setters change values afterwards, and each persists every field through save().
 */
package me.obrino.ruletavelkrissafio;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/** Server-owned gameplay intensity settings. */
public final class RuletaServerConfig {
    /**
     * Inclusive bounds used both when loading and by setDeathSpectatorDurationMinutes, so 1 to
     * 1440 minutes (one day) is the accepted range on either path.
     */
    public static final int MIN_DEATH_SPECTATOR_DURATION_MINUTES = 1;
    public static final int MAX_DEATH_SPECTATOR_DURATION_MINUTES = 1_440;

    /**
     * Resolved once when the class initializes, so FabricLoader must already be available then.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir()
            .resolve("ruleta_velkrissafio-server.properties");
    /**
     * Each default here matches the fallback passed in load(), so a missing key and a never-loaded
     * config give the same value.
     */
    private static int eventIntervalPercent = 100;
    private static int damagePercent = 100;
    private static int mobLimit = 32;
    private static int maxDurationSeconds = 10 * 60;
    private static int defaultDurationSeconds = 60;
    private static int deathSpectatorDurationMinutes = 5;
    private static boolean deathSpectatorEnabled = true;

    private RuletaServerConfig() { }

    public static void load() {
        Properties properties = new Properties();
        // A missing file is not an error. The empty Properties make every key fall back to its
        // default, and the check further down then writes a fresh file.
        if (Files.exists(CONFIG_PATH)) {
            try (InputStream input = Files.newInputStream(CONFIG_PATH)) {
                properties.load(input);
            } catch (IOException exception) {
                RuletaVelkrissafio.LOGGER.error("Could not load server config from {}", CONFIG_PATH, exception);
                // On a read failure, return before assigning anything. The fields keep their
                // current values and the unreadable file is not overwritten by save().
                return;
            }
        }
        eventIntervalPercent = integer(properties, "eventIntervalPercent", 100, 50, 300);
        damagePercent = integer(properties, "damagePercent", 100, 50, 200);
        mobLimit = integer(properties, "mobLimit", 32, 8, 128);
        maxDurationSeconds = integer(properties, "maxDurationSeconds", 10 * 60, 60, 60 * 60);
        // The upper bound is the maxDurationSeconds just loaded, so this line must stay after that
        // one. With maxDurationSeconds=120 and defaultDurationSeconds=300, the default clamps to
        // 120.
        defaultDurationSeconds = integer(properties, "defaultDurationSeconds", 60, 1, maxDurationSeconds);
        // The same MIN and MAX range that setDeathSpectatorDurationMinutes enforces.
        deathSpectatorDurationMinutes = integer(properties, "deathSpectatorDurationMinutes", 5,
                MIN_DEATH_SPECTATOR_DURATION_MINUTES, MAX_DEATH_SPECTATOR_DURATION_MINUTES);
        deathSpectatorEnabled = bool(properties, "deathSpectatorEnabled", true);
        // The file is rewritten from the clamped fields, so out-of-range entries are normalized on
        // disk too. With mobLimit=500 and no deathSpectatorEnabled key, the saved file holds
        // mobLimit=128.
        if (!Files.exists(CONFIG_PATH) || !properties.containsKey("deathSpectatorEnabled")) {
            save();
        }
    }

    public static int eventIntervalPercent() { return eventIntervalPercent; }
    public static int damagePercent() { return damagePercent; }
    public static int mobLimit() { return mobLimit; }
    public static int maxDurationSeconds() { return maxDurationSeconds; }
    public static int defaultDurationSeconds() { return defaultDurationSeconds; }
    public static boolean deathSpectatorEnabled() { return deathSpectatorEnabled; }
    public static int deathSpectatorDurationMinutes() { return deathSpectatorDurationMinutes; }

    /**
     * Out-of-range input throws instead of clamping. The return value is save()'s success flag.
     * The in-memory value is already changed even when that flag is false.
     */
    public static boolean setDeathSpectatorDurationMinutes(int minutes) {
        if (minutes < MIN_DEATH_SPECTATOR_DURATION_MINUTES || minutes > MAX_DEATH_SPECTATOR_DURATION_MINUTES) {
            throw new IllegalArgumentException("Death spectator duration is outside the supported range");
        }
        deathSpectatorDurationMinutes = minutes;
        return save();
    }

    /**
     * Unlike the duration setter, the result of save() is dropped here, so a failed write is only
     * logged.
     */
    public static void setDeathSpectatorEnabled(boolean enabled) {
        deathSpectatorEnabled = enabled;
        save();
    }

    /**
     * A missing key yields the fallback without a warning. A present value is trimmed, parsed and
     * clamped. For example, damagePercent=500 becomes 200, and " 75 " becomes 75.
     */
    private static int integer(Properties properties, String key, int fallback, int minimum, int maximum) {
        String configuredValue = properties.getProperty(key);
        if (configuredValue == null) return fallback;
        try {
            // Text that is not an int, including numbers beyond int range such as 99999999999,
            // throws NumberFormatException. That gives the fallback with a warning rather than the
            // clamped bound.
            return Math.max(minimum, Math.min(maximum, Integer.parseInt(configuredValue.trim())));
        } catch (NumberFormatException exception) {
            RuletaVelkrissafio.LOGGER.warn("Invalid value for {} in {}; using {}", key, CONFIG_PATH, fallback);
            return fallback;
        }
    }

    /**
     * Only true or false, in any case and with surrounding whitespace, are accepted. Anything
     * else, such as "yes", logs a warning and keeps the fallback rather than quietly meaning
     * false.
     */
    private static boolean bool(Properties properties, String key, boolean fallback) {
        String configuredValue = properties.getProperty(key);
        if (configuredValue == null) return fallback;
        if ("true".equalsIgnoreCase(configuredValue.trim())) return true;
        if ("false".equalsIgnoreCase(configuredValue.trim())) return false;
        RuletaVelkrissafio.LOGGER.warn("Invalid value for {} in {}; using {}", key, CONFIG_PATH, fallback);
        return fallback;
    }

    /**
     * Builds a new Properties holding only these seven keys. Any other keys or hand-written
     * comments in the existing file are lost on write. Returns false only after logging an
     * IOException.
     */
    private static boolean save() {
        Properties properties = new Properties();
        properties.setProperty("eventIntervalPercent", Integer.toString(eventIntervalPercent));
        properties.setProperty("damagePercent", Integer.toString(damagePercent));
        properties.setProperty("mobLimit", Integer.toString(mobLimit));
        properties.setProperty("maxDurationSeconds", Integer.toString(maxDurationSeconds));
        properties.setProperty("defaultDurationSeconds", Integer.toString(defaultDurationSeconds));
        properties.setProperty("deathSpectatorDurationMinutes", Integer.toString(deathSpectatorDurationMinutes));
        properties.setProperty("deathSpectatorEnabled", Boolean.toString(deathSpectatorEnabled));
        try {
            // Creates the config directory if needed. Files.newOutputStream then truncates any
            // existing file before the new contents are stored.
            Files.createDirectories(CONFIG_PATH.getParent());
            try (OutputStream output = Files.newOutputStream(CONFIG_PATH)) {
                properties.store(output, "Ruleta Velkrissafio server intensity settings. Reload by restarting the server.");
            }
            return true;
        } catch (IOException exception) {
            RuletaVelkrissafio.LOGGER.error("Could not save server config to {}", CONFIG_PATH, exception);
            return false;
        }
    }
}
