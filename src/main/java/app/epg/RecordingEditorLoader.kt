package app.epg

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Charge les données de l'enregistrement hors du fil principal, puis les applique à l'éditeur.
class RecordingEditorLoader(
    val activity: com.albevo.wave_iptv.TvRecordingEditorActivity,
    val recording: app.recording.RecordingDraft?,
    val recordingId: Long,
) {
    suspend fun load() {
        // The lookup runs on the IO dispatcher, and the views are then updated back on the
        // caller's context.
        val source = withContext(Dispatchers.IO) {
            RecordingSourceLookup(activity, recording ?: return@withContext null, recordingId).run()
        } ?: return
        com.albevo.wave_iptv.TvRecordingEditorActivity.applyDraftToViews(
            activity,
            source.first,
            source.second,
            source.third
        )
    }
}
