// Stand-in for Minecraft's DimensionDataStorage: each saved data is a JSON file in the world folder,
// loaded through its type's codec, or created by its factory when there is no file.
package net.minecraft.world.level.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * Stores JSON files; Minecraft's storage saves NBT in .dat files.
 */
public class DimensionDataStorage {
    public static final Gson GSON = new GsonBuilder().setPrettyPrinting()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final Path folder;
    private final Map<SavedDataType<?>, SavedData> loaded = new LinkedHashMap<>();

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = (T) loaded.get(type);
        if (data == null) {
            data = load(type);
            loaded.put(type, data);
        }
        return data;
    }

    private <T extends SavedData> T load(SavedDataType<T> type) {
        Path file = fileFor(type);
        if (!Files.exists(file)) {
            return type.constructor().get();
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            return type.codec().decode(GSON.fromJson(reader, Object.class));
        } catch (IOException e) {
            // Throws on read errors; Minecraft logs them and starts from new data.
            throw new UncheckedIOException(e);
        }
    }

    public void saveAll() {
        loaded.forEach(this::save);
    }

    @SuppressWarnings("unchecked")
    private <T extends SavedData> void save(SavedDataType<T> type, SavedData data) {
        if (!data.isDirty()) {
            return;
        }
        try {
            Files.createDirectories(folder);
            try (Writer writer = Files.newBufferedWriter(fileFor(type))) {
                GSON.toJson(type.codec().encode((T) data), writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        data.setDirty(false);
    }

    public Path fileFor(SavedDataType<?> type) {
        return folder.resolve(type.id().getNamespace() + "_" + type.id().getPath() + ".json");
    }
}
