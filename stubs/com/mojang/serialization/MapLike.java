// Stand-in for DataFixerUpper's MapLike: read access to the entries of a map node.
package com.mojang.serialization;

import java.util.Map;

public interface MapLike<T> {
    // The value under key, or null when there is none.
    T get(String key);

    static <T> MapLike<T> forMap(Map<String, T> map) {
        return new MapLike<>() {
            @Override
            public T get(String key) {
                return map.get(key);
            }

            @Override
            public String toString() {
                return "MapLike[" + map + "]";
            }
        };
    }
}
