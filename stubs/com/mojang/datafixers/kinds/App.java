// Stand-in for DataFixerUpper's App<F, A>: a value of type A inside the "box" F (F names the box kind).
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
