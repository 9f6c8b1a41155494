/*
 * Suppressing visibility checks lets this file extend ContinuationImpl and read Result.value, both
 * internal to the Kotlin standard library.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg

import app.sync.Lock2
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ScheduleContinuation(
    val outer: EpgCache,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var label: Int = 0
    var result: Any? = null
    var receiver: EpgCache? = null
    var zone: String? = null
    var callback: Lock2? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Sets the sign bit and keeps the rest; e.g. label 2 becomes 2 or Int.MIN_VALUE, which is
        // -2147483646.
        this.label = this.label or Int.MIN_VALUE
        return outer.invalidateEntry(0, 0, null, 0, this)
    }
}
