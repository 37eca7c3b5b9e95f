// Stand-in for DataFixerUpper's DynamicOps: how codecs build and read one tree format (the stand-in has
// one, JsonOps). Cut down to what the codecs here need; maps are keyed by strings.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    T emptyMap();

    T createString(String value);

    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createList(Stream<T> values);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<Stream<T>> getStream(T input);

    // Stand-in shape: the entries of a map node by key, in order (absent/null entries left out).
    DataResult<Map<String, T>> getMapValues(T input);

    // Returns a map with the entry added (map may be empty(), which starts a new map).
    DataResult<T> mergeToMap(T map, String key, T value);

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    default DataResult<MapLike<T>> getMap(T input) {
        return getMapValues(input).map(MapLike::forMap);
    }
}
