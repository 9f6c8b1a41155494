// Own JVM name: the stdlib's facade kotlin.sequences.SequencesKt must stay the one on the class path.
@file:JvmName("SequencesAppKt")

package kotlin.sequences

import java.io.IOException

@Throws(IOException::class)
public fun <T : Any> a(supplier: () -> T?): Sequence<T> {
  // Stops at the first null the supplier returns, and can be iterated only once.
  return generateSequence(supplier)
}

@Throws(IOException::class)
public fun Sequence<*>.b(separator: String): String {
  return joinToString(separator = separator)
}

public fun <T, R : Any> Sequence<T>.c(transform: (T) -> R?): Sequence<R> {
  return mapNotNull(transform)
}
