// Stand-in for DataFixerUpper's Pair: an immutable pair of two values.
package com.mojang.datafixers.util;

public record Pair<F, S>(F first, S second) {
    public static <F, S> Pair<F, S> of(F first, S second) {
        return new Pair<>(first, second);
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    public <F2> Pair<F2, S> mapFirst(java.util.function.Function<? super F, ? extends F2> function) {
        return new Pair<>(function.apply(first), second);
    }

    public <S2> Pair<F, S2> mapSecond(java.util.function.Function<? super S, ? extends S2> function) {
        return new Pair<>(first, function.apply(second));
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
