// Stand-in for DataFixerUpper's PrimitiveCodec: the codec behind Codec.STRING, INT, LONG, FLOAT, DOUBLE, BOOL.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.function.BiFunction;

final class PrimitiveCodec {
    private PrimitiveCodec() {
    }

    // write and read see the ops as DynamicOps<Object>, which lets the constants be method references.
    @SuppressWarnings("unchecked")
    static <A> Codec<A> of(String name, BiFunction<DynamicOps<Object>, A, Object> write,
                           BiFunction<DynamicOps<Object>, Object, DataResult<A>> read) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) {
                // The prefix is ignored, unlike DataFixerUpper, which fails on a non-empty prefix.
                return DataResult.success((T) write.apply((DynamicOps<Object>) ops, input));
            }

            @Override
            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return read.apply((DynamicOps<Object>) ops, input).map(value -> Pair.of(value, ops.empty()));
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
