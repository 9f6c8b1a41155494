/*
 * Key listener for the EPG list. The controller sees every key first. While DPAD up or down is
 * held, the listener times the hold, picks a scroll stage from that time and offers it to
 * sticky-focus scrolling. If that does not consume DPAD up, focus moves to the first visible of
 * the channel input, channel search button and search button. Releasing the key that started the
 * hold, or any cancelled event, resets the hold state.
 */
package app.epg

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment

class EpgKeyListener4(private val controller: EpgFragment, private val epgListView: RecyclerView, private val channelInput: View?, private val channelSearchButton: View?, private val searchButton: Button?, private val gridListViews: RecyclerView) : android.view.View.OnKeyListener {
    override fun onKey(viewReference: android.view.View?, keyCode: Int, event: KeyEvent): Boolean {
        if (controller.handleKeyEvent(event)) {
            return true
        }
        val state = controller.scrollState
        // Action 0 is ACTION_DOWN, 1 is ACTION_UP; key codes 19/20 are DPAD_UP/DPAD_DOWN
        when (event.action) {
            0 -> {
                if (event.isCanceled) {
                    state.reset()
                    return false
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // A hold restarts when the direction changes or on the first press, with
                    // repeatCount 0. Auto-repeats of the same key keep the original start time.
                    if (state.mode != keyCode || event.repeatCount == 0) {
                        state.mode = keyCode
                        state.startTime = event.downTime
                    }
                    // Clamped so that an event time before the stored start never gives a negative
                    // age.
                    val elapsedMs = (event.eventTime - state.startTime).coerceAtLeast(0L)
                    val stages = state.owner
                    // Pick the furthest stage whose hold threshold has been reached
                    val holdStage = RetryBackoff.createStage(stages.lastOrNull { elapsedMs >= it.thresholdMs } ?: stages.first())
                    state.readAllOnEnter = holdStage
                    if (controller.handleStickyFocusScroll(epgListView, keyCode, holdStage)) {
                        return true
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    val filterViews = controller.collectFilterViews()
                    var target: View? = channelInput
                    // Visibility 0 is View.VISIBLE, so the first visible view wins, and
                    // searchButton is used without its own check.
                    if (target == null || target.visibility != 0) {
                        target = channelSearchButton
                        if (target == null || target.visibility != 0) {
                            target = searchButton
                        }
                    }
                    controller.requestMenuFocus(filterViews, target, gridListViews)
                    return true
                }
            }
            1 -> {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (event.isCanceled) {
                        state.reset()
                    } else if (keyCode == state.mode) {
                        state.reset()
                    }
                }
            }
        }
        return false
    }
}
