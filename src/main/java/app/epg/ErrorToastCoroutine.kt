package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

/**
 * Shows the history action error toast if the fragment is still attached.
 */
internal suspend fun EpgFragment.coroutine_showErrorToastIfAdded() {
    // Checks both attachment and context, since the coroutine may resume after the fragment
    // detaches.
    if (isAdded && getContext() != null) {
        AppHelpers.showLongToast(this, R.string.error_history_action, 0)
    }
}
