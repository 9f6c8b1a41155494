/*
 * Shows a long error toast for a reminder action, but only while the fragment is added.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

suspend fun reminderError(fragment: EpgFragment) {
    if (fragment.isAdded) {
        AppHelpers.showLongToast(fragment, R.string.error_reminder_action, 0)
    }
}
