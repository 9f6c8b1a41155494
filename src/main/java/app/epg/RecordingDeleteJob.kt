package app.epg

import android.content.Context
import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import app.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Delete a recording in a background coroutine and show feedback.
 *
 * Runs the deletion on [Dispatchers.IO], then reports the result if the fragment is still added.
 */
suspend fun EpgFragment.runRecordingDeleteJob(appContext: Context, recordingId: Long) {
    // The delete runs on the IO dispatcher so the database work stays off the main thread.
    val deleted = withContext(Dispatchers.IO) {
        runCatching { app.recording.RecordingManager(appContext).deleteRecording(recordingId) }.isSuccess
    }
    // The fragment can be detached while the delete is suspended, and requireContext() would then
    // throw, so feedback is skipped.
    if (!isAdded) return

    if (deleted) {
        AppUtils.makeToast(requireContext(), R.string.recording_deleted_success, Toast.LENGTH_SHORT).show()
        refreshEpgGrid()
    } else {
        showToast(R.string.recording_error_save_failed, Toast.LENGTH_SHORT)
    }
}
