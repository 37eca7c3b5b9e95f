// Stand-in for DataFixerUpper's Applicative, cut down to what Products.Pn.apply needs: combining n boxed
// values into one box of a result made from their contents.
package com.mojang.datafixers.kinds;

import java.util.List;
import java.util.function.Function;

public interface Applicative<F> {
    // Stand-in: combines the boxes in order; fn receives their contents as an array (same order).
    <R> App<F, R> combine(List<? extends App<F, ?>> fields, Function<Object[], R> fn);
}
