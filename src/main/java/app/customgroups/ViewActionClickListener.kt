/*
 * Handles clicks by giving focus and the keyboard to an optional text field. The integer passed at
 * construction picks what happens, and some codes also activate the activity's search view.
 */
package app.customgroups

import android.view.View
import android.widget.EditText
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * The action code is fixed for the listener's life. Only code 0 requires a non-null editText.
 */
internal class ViewActionClickListener(
    private val editText: EditText?,
    private val activity: CustomGroupManagementActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        val editText = this.editText
        val activity = this.activity

        when (action) {
            0 -> {
                // Code 0 throws if editText is null. Focus is requested only when the field does
                // not already have it.
                if (!editText!!.isFocused) {
                    editText.requestFocus()
                }
                activity.requestKeyboard(editText)
                return
            }
            1 -> {
                if (editText != null) {
                    editText.requestFocus()
                    activity.requestKeyboard(editText)
                }
                // Code 1 activates the search view even without a text field.
                activity.searchView.isActivated = true
                return
            }
            2 -> {
                // Codes 2 and 3 both focus the field and request the keyboard only when it exists.
                editText?.requestFocus()
                if (editText != null) {
                    activity.requestKeyboard(editText)
                }
                return
            }
            3 -> {
                if (editText != null) {
                    editText.requestFocus()
                }
                if (editText != null) {
                    activity.requestKeyboard(editText)
                }
                return
            }
            else -> {
                if (editText != null) {
                    editText.requestFocus()
                    activity.requestKeyboard(editText)
                }
                // Any code outside 0 to 3 acts like code 1.
                activity.searchView.isActivated = true
                return
            }
        }
    }
}
