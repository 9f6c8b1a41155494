package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

/**
 * After a reminder was cancelled from the ZalvoLin hub: a toast, then the hub shows the change.
 * Skipped once the fragment is detached.
 */
class CancelReminderUiUpdate(private val fragment: EpgFragment) {
    fun run() {
        if (!fragment.isAdded) return
        AppHelpers.showLongToast(fragment, R.string.reminder_cancelled_success, 0)
        fragment.notifyZalvoLinIfVisible()
    }
}

/** A reminder could not be cancelled: the reminder error toast, while the fragment is added. */
class CancelReminderErrorUiUpdate(private val fragment: EpgFragment) {
    suspend fun run() = reminderError(fragment)
}
