/*
 * Runs one deferred action on a single view, picked by the integer kind given at construction;
 * ViewDismissListener posts kind 2 to its anchor view's queue. The kinds fall into three groups.
 * Some hide the view with GONE, and some of those also reset alpha and translation. Some request
 * focus, in a few cases only after checks on the view's state. The rest show the soft keyboard for
 * the view.
 */
package app.epg

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat

class ViewActionRunnable(
    private val view: View,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            // Resetting translationY and alpha along with hiding means a later show starts from
            // the resting position at full opacity.
            0 -> {
                view.visibility = View.GONE
                view.translationY = 0f
                view.alpha = 1f
                return
            }
            1 -> {
                view.visibility = View.GONE
                view.translationY = 0f
                view.alpha = 1f
                return
            }
            2 -> {
                view.requestFocus()
                return
            }
            3 -> {
                view.requestFocus()
                return
            }
            4 -> {
                view.requestFocus()
                return
            }
            5 -> {
                view.requestFocus()
                return
            }
            6 -> {
                view.requestFocus()
                return
            }
            7 -> {
                // Focus is only requested while the view is attached to a window; a detached view
                // is left alone.
                if (view.isAttachedToWindow) {
                    view.requestFocus()
                    return
                }
                return
            }
            8 -> {
                view.visibility = View.GONE
                view.alpha = 1f
                view.translationY = 0f
                return
            }
            9 -> {
                // All four checks must hold: attached, VISIBLE, focusable and enabled. If any one
                // fails, the runnable does nothing.
                if (view.isAttachedToWindow && view.visibility == View.VISIBLE && view.isFocusable && view.isEnabled()) {
                    view.requestFocus()
                    return
                }
                return
            }
            10 -> {
                view.visibility = View.GONE
                return
            }
            11 -> {
                view.visibility = View.GONE
                return
            }
            12 -> {
                view.visibility = View.GONE
                return
            }
            13 -> {
                view.visibility = View.GONE
                view.alpha = 1f
                view.translationY = 0f
                return
            }
            14 -> {
                view.visibility = View.GONE
                return
            }
            15 -> {
                view.visibility = View.GONE
                return
            }
            16 -> {
                view.visibility = View.GONE
                return
            }
            17 -> {
                // Needs a window token and focusability, and skips the call when the view already
                // has focus.
                if (view.windowToken != null && view.isFocusable && !view.isFocused()) {
                    view.requestFocus()
                    return
                }
                return
            }
            18 -> {
                view.visibility = View.GONE
                view.alpha = 1f
                view.translationY = 0f
                return
            }
            19 -> {
                // Here translationX, not translationY, is reset, and alpha is left unchanged.
                view.translationX = 0f
                view.visibility = View.GONE
                return
            }
            20 -> {
                view.translationX = 0f
                view.visibility = View.GONE
                return
            }
            21 -> {
                view.visibility = View.GONE
                view.alpha = 1f
                return
            }
            22 -> {
                // Flag 0 asks the input method to show with no extra request flags.
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(view, 0)
                return
            }
            else -> {
                // Unlike kind 22, this looks up the service through ContextCompat and passes
                // SHOW_IMPLICIT; the !! throws if no InputMethodManager comes back.
                ContextCompat.getSystemService(
                    view.context as Context,
                    InputMethodManager::class.java
                )!!.showSoftInput(
                    view,
                    InputMethodManager.SHOW_IMPLICIT
                )
                return
            }
        }
    }
}
