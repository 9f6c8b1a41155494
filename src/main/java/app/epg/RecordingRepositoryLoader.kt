package app.epg

import app.recording.RecordingDraft
import com.albevo.wave_iptv.TvRecordingEditorActivity

/**
 * Transmet [draft] et l'enregistrement en cours d'édition au dépôt de l'activité,
 * qui fait son travail sur le dispatcher IO.
 */
suspend fun TvRecordingEditorActivity.RecordingRepositoryLoader(draft: RecordingDraft) =
    repository.saveRecording(draft, recordingId, recordingFolder)
