/*
 * Runnable that applies one adjustment to a TextView, chosen by kind. 0 fits maxLines to the
 * height, 1 hides the view and resets its alpha to 1, and 4 to 8 only hide it. 2, 3 and any other
 * value toggle the selected state.
 */
package app.epg

import android.view.View
import android.widget.TextView

class ViewActionRunnable2(
    val target: TextView,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val textView = target
                val lineHeight = textView.lineHeight
                // A non-positive line height or no room inside the compound padding leaves
                // maxLines unchanged.
                if (lineHeight > 0) {
                    val paddingTop = textView.compoundPaddingTop
                    val paddingBottom = target.compoundPaddingBottom
                    val availableHeight = (target.height - paddingTop) - paddingBottom
                    if (availableHeight > 0) {
                        // Show as many whole lines (1 to 3) as fit in the available height
                        val desiredLines = when {
                            // E.g. lineHeight 20 and height 70 with padding 5 and 5 leave 60, and
                            // 60 >= 60 gives 3 lines; 50 gives 2; 30 gives 1.
                            availableHeight < lineHeight * 3 && availableHeight >= lineHeight * 2 -> 2
                            availableHeight >= lineHeight * 3 -> 3
                            else -> 1
                        }
                        // The setter is skipped when the value is already right.
                        if (target.maxLines != desiredLines) {
                            target.maxLines = desiredLines
                        }
                    }
                }
            }
            1 -> {
                val view = target
                view.visibility = View.GONE
                // Alpha is restored after hiding, so the view is fully opaque when it is shown
                // again.
                view.alpha = 1f
            }
            2 -> {
                // Clearing and then setting isSelected forces a fresh selected-state change even
                // if the view was already selected.
                target.isSelected = false
                target.isSelected = true
            }
            3 -> {
                target.isSelected = false
                target.isSelected = true
            }
            4 -> {
                target.visibility = View.GONE
            }
            5 -> {
                target.visibility = View.GONE
            }
            6 -> {
                target.visibility = View.GONE
            }
            7 -> {
                target.visibility = View.GONE
            }
            8 -> {
                target.visibility = View.GONE
            }
            else -> {
                target.isSelected = false
                target.isSelected = true
            }
        }
    }
}
