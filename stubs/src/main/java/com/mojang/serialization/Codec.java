// Stand-in for Mojang's serialization library: a codec encodes a value to a plain tree (Map, List,
// String, Number) and decodes it back.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Long> LONG = of(value -> value, tree -> ((Number) tree).longValue());
    Codec<Integer> INT = of(value -> value, tree -> ((Number) tree).intValue());

    Object encode(A value);

    A decode(Object tree);

    static <A> Codec<A> of(Function<A, Object> encoder, Function<Object, A> decoder) {
        return new Codec<>() {
            @Override
            public Object encode(A value) {
                return encoder.apply(value);
            }

            @Override
            public A decode(Object tree) {
                return decoder.apply(tree);
            }
        };
    }

    /** The keys must encode to strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(map -> {
            Map<String, Object> tree = new LinkedHashMap<>();
            map.forEach((key, value) -> tree.put((String) keyCodec.encode(key), valueCodec.encode(value)));
            return tree;
        }, tree -> {
            Map<K, V> map = new LinkedHashMap<>();
            ((Map<?, ?>) tree).forEach((key, value) -> map.put(keyCodec.decode(key), valueCodec.decode(value)));
            return map;
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return optionalFieldOf(name, null, true);
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name, defaultValue, false);
    }

    /**
     * A missing required field throws IllegalArgumentException here, where the library returns an
     * error result instead.
     */
    private MapCodec<A> optionalFieldOf(String name, A defaultValue, boolean required) {
        Codec<A> codec = this;
        return new MapCodec<>() {
            @Override
            public A decode(Map<String, Object> map) {
                if (map.containsKey(name)) {
                    return codec.decode(map.get(name));
                }
                if (required) {
                    throw new IllegalArgumentException("No key " + name);
                }
                return defaultValue;
            }

            @Override
            public void encode(A value, Map<String, Object> map) {
                // Writes the field even when it equals the default, which the library's
                // optionalFieldOf leaves out on encode.
                map.put(name, codec.encode(value));
            }
        };
    }
}
