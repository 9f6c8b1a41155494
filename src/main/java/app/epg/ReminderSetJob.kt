package app.epg

import android.content.Context
import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import app.util.AppUtils

/**
 * Handle the UI side-effect after saving a reminder.
 */
fun EpgFragment.runReminderSetJob(appContext: Context) {
    // The toast and grid refresh are skipped once the fragment is detached.
    if (isAdded) {
        AppUtils.makeToast(appContext, R.string.reminder_set_success, Toast.LENGTH_SHORT).show()
        refreshEpgGrid()
    }
}

/** The reminder check's confirmation once the reminder is saved (ReminderCheckTask). */
internal fun ReminderSetJob(context: Context, owner: EpgFragment) = owner.runReminderSetJob(context)
