/*
 * Wraps a one-argument function as a LiveData Observer, passing each change to it and exposing it
 * as the function delegate.
 */
package app.dialog

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class LambdaObserver(
    val kind: Int,
    private val r: (Any?) -> Unit
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(v: Any?) = r(v)
    override fun getFunctionDelegate(): Function<*> = r

    // Equal to any observer adapter that wraps the same function.
    override fun equals(other: Any?) =
        other is Observer<*> && other is FunctionAdapter && r == other.getFunctionDelegate()
    /**
     * Hashing the wrapped function keeps hash codes consistent with the delegate-based equality.
     */
    override fun hashCode() = r.hashCode()
}
