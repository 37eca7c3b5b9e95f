// Stand-in for Fabric API's KeyMappingHelper: registers a mod's key mapping with the game's options.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

/**
 * Fabric API also rejects a second mapping with a repeated name; this stub checks identity only.
 */
public final class KeyMappingHelper {
    private static final List<KeyMapping> MOD_KEYS = new ArrayList<>();

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
        for (KeyMapping existing : MOD_KEYS) {
            if (existing == keyMapping) {
                throw new IllegalArgumentException("Attempted to register a key mapping twice: " + keyMapping.getName());
            }
        }
        MOD_KEYS.add(keyMapping);
        return keyMapping;
    }
}
