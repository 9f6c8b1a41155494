/*
 * Ties the guide key handler's global focus listener to window attachment: it is registered when
 * the view attaches and unregistered when it detaches.
 */
package app.epg

import android.view.View

class FocusTrackerAttachListener(private val focusTracker: GuideKeyHandler) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        focusTracker.registerGlobalFocusListener()
    }

    override fun onViewDetachedFromWindow(v: View) {
        focusTracker.unregisterGlobalFocusListener()
    }
}
