/*
 * Wraps one of five callback types as a LiveData Observer and as a FunctionAdapter. Each public
 * constructor fixes a [kind] that onChanged uses to cast and invoke [function]. Equality and hash
 * depend only on the wrapped function.
 */
package app.zalvolin

import androidx.lifecycle.Observer
import app.customgroups.GroupActionHandler
import kotlin.jvm.internal.FunctionAdapter
import namerules.ui.NameRulesBinder
import namerules.ui.PreviewRowCallback

/** Observer that passes each value to the wrapped function; [kind] tells which function type it holds. */
class ObserverAdapter
/**
 * Being private, this constructor keeps kind and function paired only through the typed
 * constructors below.
 */
private constructor(val kind: Int, val function: Any) :
    Observer<Any?>,
    FunctionAdapter {
    constructor(function: ListUpdateAction) : this(
        0,
        function
    )

    constructor(function: GroupActionHandler) : this(1, function)

    constructor(function: androidx.fragment.app.l_2) : this(2, function)

    constructor(function: NameRulesBinder) : this(3, function)

    constructor(function: PreviewRowCallback) : this(4, function)

    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> (function as ListUpdateAction).invoke(value)
            1 -> (function as GroupActionHandler).invoke(value)
            2 -> (function as androidx.fragment.app.l_2).invoke(value)
            3 -> (function as NameRulesBinder).invoke(value)
            else -> (function as PreviewRowCallback).invoke(value as Any)
        }
    }

    override fun getFunctionDelegate(): kotlin.Function<*> = function as kotlin.Function<*>

    // Two adapters around the same function compare equal and share a hash, because both use the
    // wrapped function.
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && function == other.getFunctionDelegate()

    override fun hashCode(): Int = function.hashCode()
}
