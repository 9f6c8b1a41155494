/*
 * Repeats a focus move on the main looper during a long press. Each message steps focus once in
 * the listener's pending direction inside its grid, then requeues itself after 100 ms while the
 * press stays active. If focus is outside the grid, the press is reset instead.
 */
package app.epg

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import java.lang.ref.WeakReference

class FocusHandler2(listener: GuideKeyHandler) : Handler(Looper.getMainLooper()) {

    /**
     * Holding the listener weakly means a message that arrives after the listener is collected
     * does nothing.
     */
    private val listenerRef = WeakReference(listener)

    override fun handleMessage(msg: Message) {
        val listener = listenerRef.get() ?: return
        // Message 1000 repeats the pending focus move while the long press lasts
        if (msg.what == 1000) {
            val grid = listener.gridView
            val focused = grid.findFocus()

            if (focused != null) {
                var current: View? = focused
                var isDescendant = false

                // Walks up the parent chain to confirm the focused view lies inside the grid. A
                // view outside it ends the repeat.
                while (current != null) {
                    if (current === grid) {
                        isDescendant = true
                        break
                    }
                    current = current.parent as? View
                }

                if (isDescendant) {
                    val nextView = focused.focusSearch(listener.pendingDirection)

                    // If the search returns null or the same view, focus stays put, but the repeat
                    // still continues.
                    if (nextView != null && nextView !== focused) {
                        nextView.requestFocus(listener.pendingDirection)
                    }

                    if (listener.longPressActive) {
                        sendEmptyMessageDelayed(1000, 100L)
                    }
                    return
                }
            }

            listener.resetLongPress()
        }
    }
}
