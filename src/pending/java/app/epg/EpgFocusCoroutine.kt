package app.epg

import com.albevo.wave_iptv.EpgFragment

/**
 * Moves grid focus to a channel when requested; otherwise only ends the loading state.
 */
class EpgFocusCoroutine(private val focusRequested: Boolean, private val channelId: String?, private val fragment: EpgFragment) {
    fun run(): Any? =
        if (focusRequested) {
            // An unknown or null channel id skips focusing.
            channelId?.let { fragment.groupAdapter.positionOf(it) }?.toInt()?.let { mIndex ->
                if (fragment.isGridReady) {
                    fragment.getGridView().setSelectedPosition(mIndex)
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
