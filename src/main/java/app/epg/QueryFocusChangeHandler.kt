package app.epg

import android.view.View
import android.widget.EditText
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlin.jvm.internal.Ref

/**
 * Focus listener of a search field; kind 4 is the custom group search: the view holding focus is
 * kept in pendingFocus (shared with the field's own listener), and leaving the field hides the
 * keyboard opened for it.
 */
class QueryFocusChangeHandler(
    private val target: Any,
    private val editText: EditText?,
    private val pendingFocus: Ref.ObjectRef<Any?>,
    private val kind: Int,
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            4 -> {
                val activity = target as CustomGroupManagementActivity
                if (hasFocus) {
                    pendingFocus.element = editText ?: view
                    editText?.isCursorVisible = true
                } else {
                    pendingFocus.element = null
                    if (activity.imeVisible) {
                        activity.hideKeyboard(false, false, editText ?: view)
                    }
                }
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
