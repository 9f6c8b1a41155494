/*
 * Holds back the first frame of the fragment's root view until its programCache() check passes or
 * clockTickMillis have gone by since lastFocusTime. Returning false from onPreDraw cancels that
 * pass, so drawing stays blocked. Setting isLoading2 to true releases the gate for good, so later
 * callbacks pass straight through.
 */
package app.epg

import android.os.SystemClock
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver

import com.albevo.wave_iptv.EpgFragment

class FirstFrameDrawListener (
    val fragment: EpgFragment,
    val rootView: View
) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        if (fragment.isLoading2) {
            return true
        }
        // A fragment that is no longer added, or is detached, releases the draw without reporting
        // a first frame.
        if (!fragment.isAdded || fragment.isDetached) {
            fragment.isLoading2 = true
            fragment.removePreDrawListener(rootView)
            return true
        }
        val elapsed = SystemClock.uptimeMillis() - fragment.lastFocusTime
        if (fragment.programCache()) {
            fragment.handleInitialFirstFrame("ready")
            fragment.isLoading2 = true
            fragment.removePreDrawListener(rootView)
            return true
        }
        // For example, with clockTickMillis 500 and elapsed 520, the frame is released with reason
        // "timeout".
        if (elapsed >= fragment.clockTickMillis) {
            Log.w(
                "com.albevo.wave_iptv.EpgFragment",
                "Initial first frame timeout (${elapsed}ms), releasing draw anyway"
            )
            fragment.handleInitialFirstFrame("timeout")
            fragment.isLoading2 = true
            fragment.removePreDrawListener(rootView)
            return true
        }
        return false
    }
}
