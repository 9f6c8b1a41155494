/*
 * Either schedules focus on a channel's row in the grid or, when no focus was requested, only
 * turns off the loading state.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class EpgFocusCoroutine(private val focusRequested: Boolean, private val channelId: String?, private val fragment: EpgFragment) {
    fun run(): Any? =
        if (focusRequested) {
            // A null channelId, a missing adapter or a negative index does nothing, and run
            // returns null. A ready grid is scrolled and then focused on a later pass; otherwise
            // focus is tried again after 300 ms.
            channelId?.let { fragment.gridAdapterOrNull?.indexOfChannel(it) }?.takeIf { it >= 0 }?.let { mIndex ->
                if (fragment.isGridReady) {
                    fragment.getGridView().scrollToPosition(mIndex)
                    fragment.getGridView().post(DelayedFocusTask(fragment, mIndex, 2))
                } else {
                    fragment.getGridView().postDelayed(DelayedFocusTask(fragment, mIndex, 3), 300L)
                }
            }
        } else {
            fragment.setLoadingState(false)
            Unit
        }
}
