/*
 * Runs the stop step (EpgPrefetchLambda) on Dispatchers.IO and reports its Boolean result with a
 * toast; on success the fragment is also refreshed.
 */
package app.epg

import android.content.Context
import app.util.AppUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class RecordingStopTask(private val fragment: EpgFragment, private val context: Context, private val channelId: Long) {
    suspend fun run() {
        val success = withContext(Dispatchers.IO) {
            EpgPrefetchLambda(context, channelId).invoke(this)
        } as Boolean
        // If the fragment was removed while the IO work ran, the result is dropped with no toast,
        // because requireContext would throw on a fragment that is no longer added.
        if (!fragment.isAdded) {
            return
        } else if (success) {
            AppUtils.makeToast(fragment.requireContext(), R.string.recording_stopped_success, 0).show()
            EpgFragment.refreshAfterRecordingStop(fragment)
        } else {
            ToastUtils.showLongToast(fragment, R.string.recording_error_save_failed, 0)
        }
    }
}
