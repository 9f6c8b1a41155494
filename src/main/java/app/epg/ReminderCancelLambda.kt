package app.epg

import android.widget.Toast
import app.util.AppUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

/**
 * Coroutine body run after a reminder was cancelled: confirms it to the user and notifies the fragment.
 */
class ReminderCancelLambda(val fragment: EpgFragment) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        // The fragment may have been detached while the cancel ran; requireContext would throw
        // then.
        if (fragment.isAdded) {
            AppUtils.makeToast(fragment.requireContext(), R.string.reminder_cancelled_success, Toast.LENGTH_SHORT).show()
            EpgFragment.notifyZalvoLinIfVisible(fragment)
        }
    }
}
