// Stand-in for Minecraft's SavedDataStorage: the saved data of a world, one JSON file per type at
// <folder>/<namespace>/<path>.json (the real game writes NBT .dat files). A type's file is read on its first
// use; dirty entries are written by scheduleSave() and by saveAll() (at server stop).
package net.minecraft.world.level.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavedDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger("SavedDataStorage");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping()
            .serializeSpecialFloatingPointValues().create();

    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> cache = new LinkedHashMap<>();

    // Stand-in constructor: folder is the world's data folder (Host.runDir/world).
    public SavedDataStorage(Path folder) {
        this.folder = folder;
    }

    // Stand-in: the file a type is kept in.
    public Path getDataFile(Identifier id) {
        return folder.resolve(id.getNamespace()).resolve(id.getPath() + ".json");
    }

    // The loaded or saved data, or a new one (marked dirty, so it gets written).
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            set(type, data);
        }
        return data;
    }

    // The loaded or saved data, or null when there is none (or its file could not be read).
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData data = cache.get(type);
        // A type with no file is looked for on disk again on every call here; the game caches the
        // miss.
        if (data == null) {
            data = read(type);
            if (data != null) {
                cache.put(type, data);
            }
        }
        return (T) data;
    }

    public <T extends SavedData> void set(SavedDataType<T> type, T data) {
        cache.put(type, data);
        data.setDirty();
    }

    private <T extends SavedData> T read(SavedDataType<T> type) {
        Path file = getDataFile(type.id());
        if (!Files.exists(file)) {
            return null;
        }
        try {
            JsonElement json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
            return type.codec().parse(JsonOps.INSTANCE, json)
                    .resultOrPartial(error -> LOGGER.error("Failed to parse saved data for '{}': {}", type.id(), error))
                    .orElse(null);
        } catch (IOException | RuntimeException exception) {
            LOGGER.error("Error loading saved data: {}", type.id(), exception);
            return null;
        }
    }

    // Writes every dirty entry now; the future fails if a file could not be written.
    public CompletableFuture<?> scheduleSave() {
        IOException failure = writeDirty();
        return failure == null ? CompletableFuture.completedFuture(null) : CompletableFuture.failedFuture(failure);
    }

    // Stand-in name for the save at server stop: writes every dirty entry (failures are logged).
    public void saveAll() {
        writeDirty();
    }

    private IOException writeDirty() {
        IOException failure = null;
        for (Map.Entry<SavedDataType<?>, SavedData> entry : cache.entrySet()) {
            if (entry.getValue().isDirty()) {
                try {
                    write(entry.getKey(), entry.getValue());
                    entry.getValue().setDirty(false);
                } catch (IOException | RuntimeException exception) {
                    LOGGER.error("Could not save data {}", entry.getKey().id(), exception);
                    if (failure == null) {
                        failure = exception instanceof IOException io ? io : new IOException(exception);
                    }
                }
            }
        }
        return failure;
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void write(SavedDataType<T> type, SavedData data) throws IOException {
        JsonElement json = type.codec().encodeStart(JsonOps.INSTANCE, (T) data).getOrThrow();
        Path file = getDataFile(type.id());
        Files.createDirectories(file.getParent());
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(temp, GSON.toJson(json) + "\n", StandardCharsets.UTF_8);
        Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
