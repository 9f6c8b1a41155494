package kotlin.sequences

import androidx.navigation.b_2
import functions.NextValueFunction
import java.io.IOException

@Throws(IOException::class)
public fun <T : Any> a(supplier: NextValueFunction): Sequence<T> {
  // Stops at the first null the supplier returns, and can be iterated only once.
  return generateSequence(supplier)
}

@Throws(IOException::class)
public fun Sequence<*>.b(separator: String): String {
  return joinToString(separator = separator)
}

public fun <T, R : Any> Sequence<T>.c(transform: b_2): Sequence<R> {
  return mapNotNull(transform)
}
