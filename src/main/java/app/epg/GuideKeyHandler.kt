/*
 * Intercepts D-pad up and down events on the program guide grid and separates a held key from a
 * short press. Any other key, a release or a cancelled event clears the long-press state and
 * returns false, so the grid handles the event normally. After 500 ms held, the direction goes
 * into pendingDirection, both flags are set and message 1000 is posted. The handler receives this
 * object, so it shares that state. The class also keeps a global focus-change listener attached to
 * whichever view tree observer the grid currently has.
 */
package app.epg

import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import androidx.leanback.widget.BaseGridView
import com.albevo.wave_iptv.ProgramGuideGridView

class GuideKeyHandler(val gridView: ProgramGuideGridView) : BaseGridView.OnKeyInterceptListener {

    // Message 1000 on this handler drives the repeated focus moves
    val handler = FocusHandler2(this)
    /**
     * View.FOCUS_UP or View.FOCUS_DOWN once a long press has begun, and 0 before the first one.
     * resetLongPress leaves it unchanged.
     */
    var pendingDirection = 0
    var longPressActive = false
    var scrollPending = false
    internal val focusListener = FocusChangeListener4(this, 1)
    /**
     * The observer the listener was last added to. It is kept so the listener can be removed from
     * it even after the grid's observer has been replaced.
     */
    var focusObserver: ViewTreeObserver? = null

    /**
     * These are the same steps as registerGlobalFocusListener. focusObserver is still null here
     * because its initializer runs first, so the removal branch does nothing.
     */
    init {
        gridView.addOnAttachStateChangeListener(FocusTrackerAttachListener(this))
        if (gridView.isAttached) {
            focusObserver?.let { observer ->
                if (observer.isAlive) {
                    observer.removeOnGlobalFocusChangeListener(focusListener)
                }
            }
            focusObserver = null
            val observer = gridView.viewTreeObserver
            if (observer.isAlive) {
                focusObserver = observer
                observer.addOnGlobalFocusChangeListener(focusListener)
            }
        }
    }

    /**
     * Removes the listener from the old observer first, so it is never added twice. Dead observers
     * are skipped because a ViewTreeObserver throws if it is used after it stops being alive.
     */
    fun registerGlobalFocusListener() {
        focusObserver?.let { observer ->
            if (observer.isAlive) {
                observer.removeOnGlobalFocusChangeListener(focusListener)
            }
        }
        focusObserver = null
        val observer = gridView.viewTreeObserver
        if (observer.isAlive) {
            focusObserver = observer
            observer.addOnGlobalFocusChangeListener(focusListener)
        }
    }

    fun unregisterGlobalFocusListener() {
        focusObserver?.let { observer ->
            if (observer.isAlive) {
                observer.removeOnGlobalFocusChangeListener(focusListener)
            }
        }
        focusObserver = null
    }

    fun resetLongPress() {
        longPressActive = false
        scrollPending = false
        handler.removeMessages(1000)
    }

    // Holding up/down for 500 ms starts repeated focus moves in that direction
    override fun onInterceptKeyEvent(event: KeyEvent): Boolean {
        // Any other key ends a long press, so holding up and then pressing left stops the repeated
        // moves.
        if (event.keyCode != KeyEvent.KEYCODE_DPAD_UP && event.keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
            resetLongPress()
            return false
        }
        if (event.action == KeyEvent.ACTION_UP) {
            resetLongPress()
            return false
        }
        if (event.isCanceled) {
            resetLongPress()
            return false
        }
        // Each key-repeat DOWN posts message 1000 only when none is queued, so repeats arriving
        // faster than the handler runs do not pile up. The event is consumed so the grid does not
        // also move focus.
        if (longPressActive) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (!handler.hasMessages(1000)) {
                    handler.sendEmptyMessage(1000)
                }
                return true
            }
            return false
        }
        // downTime is the first press and eventTime is this event. Repeats at 100 ms and 400 ms
        // return here, while a repeat at 520 ms goes on.
        if (event.eventTime - event.downTime < 500L) {
            resetLongPress()
            return false
        }
        pendingDirection = if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            View.FOCUS_UP
        } else {
            View.FOCUS_DOWN
        }
        if (event.action == KeyEvent.ACTION_DOWN) {
            if (!longPressActive) {
                longPressActive = true
                scrollPending = true
                // Clears any queued message before posting, so exactly one is pending when the
                // long press begins.
                handler.removeMessages(1000)
                handler.sendEmptyMessage(1000)
            }
            return true
        }
        return false
    }
}
