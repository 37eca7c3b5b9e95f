// Stand-in for DataFixerUpper's Codec: turns values into a DynamicOps tree (JsonOps here) and back,
// reporting failures as DataResult errors.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    Codec<String> STRING = PrimitiveCodec.of("String", DynamicOps::createString, DynamicOps::getStringValue);
    Codec<Boolean> BOOL = PrimitiveCodec.of("Bool", DynamicOps::createBoolean, DynamicOps::getBooleanValue);
    Codec<Integer> INT = PrimitiveCodec.of("Int", DynamicOps::createInt, (ops, t) -> ops.getNumberValue(t).map(Number::intValue));
    Codec<Long> LONG = PrimitiveCodec.of("Long", DynamicOps::createLong, (ops, t) -> ops.getNumberValue(t).map(Number::longValue));
    Codec<Float> FLOAT = PrimitiveCodec.of("Float", DynamicOps::createFloat, (ops, t) -> ops.getNumberValue(t).map(Number::floatValue));
    Codec<Double> DOUBLE = PrimitiveCodec.of("Double", DynamicOps::createDouble, (ops, t) -> ops.getNumberValue(t).map(Number::doubleValue));

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) {
                DataResult<? extends A> value = from.apply(input);
                return value.flatMap(a -> self.encode(a, ops, prefix));
            }

            @Override
            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(pair -> {
                    DataResult<? extends S> value = to.apply(pair.getFirst());
                    return value.map(s -> Pair.<S, T>of(s, pair.getSecond()));
                });
            }

            @Override
            public String toString() {
                return self + "[flatXmapped]";
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    // Decoding keeps the elements that decode; if any fails the result is an error whose partial value
    // is the list of the good ones.
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> elements = new ArrayList<>();
                for (A element : input) {
                    DataResult<T> encoded = self.encodeStart(ops, element);
                    if (encoded.isError()) {
                        return DataResult.error(() -> encoded.error().orElseThrow().message());
                    }
                    elements.add(encoded.getOrThrow());
                }
                // The prefix argument is ignored, and the result is always a fresh list.
                // DataFixerUpper's list codec instead merges the encoded elements into the prefix
                // it is given.
                return DataResult.success(ops.createList(elements.stream()));
            }

            @Override
            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> values = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(element -> {
                        DataResult<A> decoded = self.parse(ops, element);
                        decoded.result().ifPresent(values::add);
                        decoded.error().ifPresent(e -> errors.add(e.message()));
                    });
                    Pair<List<A>, T> pair = Pair.of(List.copyOf(values), input);
                    return errors.isEmpty() ? DataResult.success(pair)
                            : DataResult.error(() -> String.join("; ", errors), pair);
                });
            }

            @Override
            public String toString() {
                return "ListCodec[" + self + "]";
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.error(() -> "No key " + name + " in " + input);
                }
                // This stub puts the field name in front of a failed value's error message. In
                // DataFixerUpper the field decoder returns the element codec's message unchanged,
                // so messages read differently under this stub.
                return self.parse(ops, value).mapError(message -> name + ": " + message);
            }

            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T map) {
                return self.encodeStart(ops, input).flatMap(value -> ops.mergeToMap(map, name, value));
            }

            @Override
            public String toString() {
                return "Field[" + name + ": " + self + "]";
            }
        };
    }

    // A missing key decodes as Optional.empty(); a present value that fails to decode is an error.
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                return self.parse(ops, value).map(Optional::of).mapError(message -> name + ": " + message);
            }

            @Override
            public <T> DataResult<T> encode(Optional<A> input, DynamicOps<T> ops, T map) {
                if (input.isEmpty()) {
                    return DataResult.success(map);
                }
                return self.encodeStart(ops, input.get()).flatMap(value -> ops.mergeToMap(map, name, value));
            }

            @Override
            public String toString() {
                return "OptionalField[" + name + ": " + self + "]";
            }
        };
    }

    // A missing key decodes as the default; a value equal to the default is left out when encoding.
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(
                value -> value.orElse(defaultValue),
                value -> Objects.equals(value, defaultValue) ? Optional.empty() : Optional.of(value));
    }
}
