/*
 * Clears the session for a recording id on the IO dispatcher. If the fragment is still attached,
 * it then shows a short success toast and notifies the fragment, or shows an error toast on
 * failure.
 */
package app.epg

import android.content.Context
import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util.AppUtils

class RecordingCancelLambda(private val fragment: EpgFragment, private val context: Context, private val recordingId: Long) {
    suspend operator fun invoke() {
        val success = withContext(Dispatchers.IO) {
            clearSession(context, recordingId)
        }
        // Skips all UI work when the fragment was detached during the IO call, because
        // requireContext would throw.
        if (!fragment.isAdded) return
        if (success) {
            AppUtils.makeToast(fragment.requireContext(), R.string.recording_cancelled_success, Toast.LENGTH_SHORT).show()
            fragment.notifyZalvoLinIfVisible()
        } else {
            ToastUtils.showLongToast(fragment, R.string.recording_error_save_failed, Toast.LENGTH_SHORT)
        }
    }
}
