/*
 * Runs one of three view actions picked by mode: 0 moves focus to the target, 1 hides the keyboard
 * if the target has lost focus, and any other value shows the cursor, selects the text and opens
 * the soft keyboard.
 */
package app.customgroups

import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

class FocusRunnable(
    val target: View,
    val activity: CustomGroupManagementActivity,
    val mode: Int
) : Runnable {

    constructor(activity: CustomGroupManagementActivity, target: View) : this(target, activity, 0)

    override fun run() {
        when (mode) {
            0 -> {
                // The runnable may run after the activity or view is gone, so focus is requested
                // only while the activity is live and the view is attached and focusable.
                if (!activity.isFinishing && !activity.isDestroyed && target.isAttachedToWindow && target.isFocusable) {
                    target.requestFocus()
                }
            }
            1 -> {
                if (!target.isFocused) {
                    activity.hideKeyboard(false, false, target)
                }
            }
            else -> {
                if (target.isAttachedToWindow) {
                    if (target is TextView) {
                        target.isCursorVisible = true
                        if (target is TextInputEditText) {
                            // runCatching drops any exception selectAll throws, so the keyboard is
                            // still shown afterwards.
                            runCatching { (target as TextInputEditText).selectAll() }
                        }
                    }
                    // The safe cast yields null if the service is missing, and then no keyboard is
                    // requested.
                    val manager = activity.getSystemService("input_method") as? InputMethodManager
                    if (manager != null) {
                        manager.showSoftInput(target, 0)
                        // 8 is the IME insets type
                        WindowInsetsControllerCompat(activity.window, target).show(8)
                    }
                }
            }
        }
    }
}
