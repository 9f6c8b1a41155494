/*
 * Saves a recording draft through the editor activity's loader on the IO dispatcher. Back on the
 * caller's dispatcher, it re-enables both buttons, then either confirms and finishes the activity
 * or shows an error toast.
 */
package app.epg

import app.util.AppUtils
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.TvRecordingEditorActivity
import app.recording.RecordingDraft
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun saveRecording(
    activity: TvRecordingEditorActivity,
    recording: RecordingDraft
) {
    val outcome = withContext(Dispatchers.IO) {
        activity.RecordingRepositoryLoader(recording)
    }
    activity.saveButton.isEnabled = true
    activity.cancelButton.isEnabled = true
    // Success needs a positive id and no error resource. Otherwise the returned error is shown, or
    // a generic failure message if none was given.
    if (outcome.recordingId > 0L && outcome.errorResId == null) {
        AppUtils.makeToast(activity, R.string.recording_saved_success, 0).show()
        activity.finish()
    } else {
        AppUtils.makeToast(activity, outcome.errorResId ?: R.string.recording_error_save_failed, 0).show()
    }
}
