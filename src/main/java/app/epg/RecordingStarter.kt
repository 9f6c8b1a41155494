/*
 * Passes the activity, draft, start time, channel choice and program entity to
 * TvRecordingEditorActivity.buildDraftFromEpg and returns its result; a null draft returns null
 * without making the call.
 */
package app.epg

import app.recording.RecordingDraft
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.TvRecordingEditorActivity

suspend fun startRecording(
    activity: TvRecordingEditorActivity,
    draft: RecordingDraft?,
    startTime: Long,
    startChannels: GroupChoice,
    programGuideSchedule: ChaineTVEntity
): Any? {
    return TvRecordingEditorActivity.buildDraftFromEpg(activity, draft ?: return null, startTime, startChannels, programGuideSchedule)
}
