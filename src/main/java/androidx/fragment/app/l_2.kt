package androidx.fragment.app

import app.content.CustomGroupContent

/**
 * Merged one-argument lambda of the app (shrunk name); [kind] picks the body, [captured] is its
 * captured value. Kind 6: the custom-group bulk toggle keeps only items of the captured content type.
 * Other kinds are written by the owners of their callers.
 */
class l_2(private val captured: Any?, private val kind: Int) : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean = when (kind) {
        6 -> (value as CustomGroupContent).type.equals(captured as String, ignoreCase = true)
        else -> throw IllegalStateException("l_2 kind $kind is not written")
    }
}
