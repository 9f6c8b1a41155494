package app.epg

import android.view.View

/**
 * Focus feedback of list rows, chosen by [kind].
 * 11: a choice row (ContentAdapter mode 1) shows as selected while focused; once focus leaves it
 * goes back to whether its [target] PresetOption is the current choice.
 */
class OptionFocusListener(private val target: Any?, private val kind: Int) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            11 -> view.isSelected = hasFocus || (target as PresetOption).selected
            else -> throw IllegalStateException("OptionFocusListener kind $kind")
        }
    }
}
