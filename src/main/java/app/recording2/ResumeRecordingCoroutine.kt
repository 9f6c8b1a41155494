/*
 * Resumes a stored recording by asking the service to start it again by id.
 */
package app.recording2

import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wave_iptv.services.RecordingForegroundService

internal suspend fun resumeRecordingCoroutine(
    recording: RecordingEntity,
    service: RecordingForegroundService,
) {
    service.startRecording(recording.id)
}
