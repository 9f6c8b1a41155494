package app.ui

import android.content.Context

/**
 * The folder chosen for one recording, as RecordingScheduler stores it
 * (recording_destination_preferences, "recording_tree_uri_<id>"); null means the app's default.
 */
object UiModeHelper {
    @JvmStatic
    fun getRecordingFolder(context: Context, recordingId: Long): String? =
        context.applicationContext.getSharedPreferences("recording_destination_preferences", Context.MODE_PRIVATE)
            .getString("recording_tree_uri_$recordingId", null)
            ?.takeIf { it.isNotBlank() && it != "__app_default__" }

    @JvmStatic
    fun findVolumePath(context: Context, recordingId: Long): String? = getRecordingFolder(context, recordingId)
}
