// Stand-in for Minecraft's Registry: ids and values, iterated in registration order.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;

public class Registry<T> implements Iterable<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new HashMap<>();

    public <V extends T> V register(Identifier id, V value) {
        byId.put(id, value);
        keys.put(value, id);
        return value;
    }

    public Identifier getKey(T value) {
        return keys.get(value);
    }

    /**
     * Unknown ids give null here even for items, blocks and entity types, whose game registries
     * return a default entry.
     */
    public T getValue(Identifier id) {
        return byId.get(id);
    }

    public Optional<Holder<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id)).map(Holder::new);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }
}
