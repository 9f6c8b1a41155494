/*
 * Runnable that asks one button to take focus, with mode setting the conditions. Modes 0 to 2
 * request focus unconditionally; 3 to 6 only when the button lacks focus and is VISIBLE; 7 and
 * every other value also require AppUtils.premiumOverlayActive to be true.
 */
package app.analytics

import android.view.View
import android.widget.Button

class ButtonFocusTask(
    val target: Button,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> target.requestFocus()
            1 -> target.requestFocus()
            2 -> target.requestFocus()
            // The hasFocus check skips a request that would change nothing, and the visibility
            // check skips hidden or gone buttons.
            3 -> if (!target.hasFocus() && target.visibility == View.VISIBLE) {
                target.requestFocus()
            }
            4 -> if (!target.hasFocus() && target.visibility == View.VISIBLE) {
                target.requestFocus()
            }
            5 -> if (!target.hasFocus() && target.visibility == View.VISIBLE) {
                target.requestFocus()
            }
            6 -> if (!target.hasFocus() && target.visibility == View.VISIBLE) {
                target.requestFocus()
            }
            7 -> if (!target.hasFocus() && app.util.AppUtils.premiumOverlayActive && target.visibility == View.VISIBLE) {
                target.requestFocus()
            }
            else -> if (!target.hasFocus() && app.util.AppUtils.premiumOverlayActive && target.visibility == View.VISIBLE) {
                target.requestFocus()
            }
        }
    }
}
