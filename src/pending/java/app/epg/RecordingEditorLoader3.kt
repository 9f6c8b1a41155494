/*
 * Loads a recording's editor state on the IO dispatcher, then fills a TvRecordingEditorActivity's
 * fields and views from it. A null result shows a toast and finishes the activity. Otherwise the
 * activity stores the draft, pending flag, folder and time range, then fills the inputs. While a
 * change is pending, it locks the start button and the channel, playlist, group and folder views.
 * Finally it loads the channel logo and moves focus to the first enabled time button.
 */
package app.epg

import android.view.View
import app.ui.UiModeHelper
import app.util.AppUtils
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.TvRecordingEditorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RecordingEditorLoader3(private val activity: TvRecordingEditorActivity) {
    suspend fun load() {
        // Only the query runs on IO. The rest touches views, so load must be called from a
        // coroutine on the main thread.
        val state = withContext(Dispatchers.IO) {
            RecordingEditorQuery(activity).load()
        } ?: run {
            AppUtils.makeResToast(activity, R.string.recording_editor_load_failed, 0).show()
            activity.finish()
            return
        }
        val recordingId = state.recording.id
        val recording = state.recording
        activity.draft = recording
        val hasPending = state.hasPendingChange
        activity.hasPendingChange = hasPending
        val recordingFolder = UiModeHelper.getRecordingFolder(activity, recordingId)
        activity.recordingFolder = recordingFolder
        val m = recording.startTime
        // A start time of zero or less is replaced by the current time.
        activity.startMillis = if (m > 0L) m else System.currentTimeMillis()
        // For example, a start of 1,000,000 ms with an end of 0 gives an end of 4,600,000 ms.
        val n = recording.endTime
        val startMillis = activity.startMillis
        // Without a valid end after the start, the recording defaults to one hour.
        activity.endMillis = if (n > startMillis) n else startMillis + 3600000L
        activity.titleView.setText(
            if (recordingId > 0L) R.string.recording_editor_title_edit else R.string.recording_editor_title_new
        )
        activity.channelValueView.setText(recording.channelName ?: "")
        activity.playlistValueView.setText(state.playlistName)
        activity.groupValueView.setText(state.groupName)
        activity.recordingTitleInput.setText(recording.title)
        activity.startPaddingInput.setText(recording.startPadding.toString())
        activity.endPaddingInput.setText(recording.endPadding.toString())
        // A pending change disables the start button and shows the locked indicator.
        activity.startButton.isEnabled = !hasPending
        activity.startLockedView.visibility = if (hasPending) View.VISIBLE else View.GONE
        activity.updateTimeButtons()
        activity.updateFolderLabel()
        val z = activity.hasPendingChange
        val z1 = !z
        val views = listOf(activity.channelValueView, activity.playlistValueView, activity.groupValueView)
        // While a change is pending, these views and the folder view are dimmed to 0.62 alpha and
        // made non-interactive. Without one, they are fully opaque and active.
        for (view13 in views) {
            view13.isEnabled = z1
            view13.isClickable = z1
            view13.isFocusable = z1
            val f = if (z) 0.62f else 1.0f
            view13.alpha = f
        }
        activity.recordingFolderValueView.isEnabled = z1
        activity.recordingFolderValueView.isClickable = z1
        activity.recordingFolderValueView.isFocusable = z1
        activity.recordingFolderValueView.alpha = if (z) 0.62f else 1.0f
        val request = com.bumptech.glide.c_2.c(activity).e(activity).m(recording.logoUrl).s(R.drawable.programguide_icon_placeholder).i(R.drawable.programguide_icon_placeholder).l()
        request.N(activity.channelLogoView)
        // Focus goes to the start button, or to the end button when start is locked.
        val view: View = if (activity.startButton.isEnabled) activity.startButton else activity.endButton
        view.requestFocus()
    }
}
