// Stand-in for Minecraft's SoundManager: prints "[client sound] id" as a sound plays and keeps the list;
// delayed sounds wait their client ticks. Like the game, an event missing from its namespace's sounds.json
// does not play (namespaces without a sounds.json on the classpath, e.g. vanilla, are taken as known).
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonParser;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import standin.Host;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();
    private final Map<SoundInstance, Integer> delayed = new LinkedHashMap<>();
    private final Map<String, Set<String>> soundsJson = new HashMap<>();
    private int tickCount;

    public void play(SoundInstance sound) {
        Identifier id = sound.getIdentifier();
        if (!isKnown(id)) {
            Host.print("[client sound] unknown sound event " + id + " (not in sounds.json)");
            return;
        }
        Host.print("[client sound] " + id);
        played.add(sound);
    }

    public void playDelayed(SoundInstance sound, int delayTicks) {
        delayed.put(sound, tickCount + delayTicks);
    }

    public void stop(SoundInstance sound) {
        // Only a sound still waiting is dropped here; the game also stops one already playing.
        delayed.remove(sound);
    }

    /** Stand-in: one client tick; delayed sounds whose time has come play. */
    public void tick() {
        tickCount++;
        for (Iterator<Map.Entry<SoundInstance, Integer>> it = delayed.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<SoundInstance, Integer> entry = it.next();
            if (entry.getValue() <= tickCount) {
                it.remove();
                play(entry.getKey());
            }
        }
    }

    /** Stand-in: drops the sounds still waiting (the client left the world). */
    public void stopAll() {
        delayed.clear();
    }

    private boolean isKnown(Identifier id) {
        Set<String> names = soundsJson.computeIfAbsent(id.getNamespace(), SoundManager::readSoundsJson);
        return names == null || names.contains(id.getPath());
    }

    private static Set<String> readSoundsJson(String namespace) {
        InputStream in = SoundManager.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/sounds.json");
        if (in == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return Set.copyOf(JsonParser.parseReader(reader).getAsJsonObject().keySet());
        } catch (IOException e) {
            return Set.of();
        }
    }
}
