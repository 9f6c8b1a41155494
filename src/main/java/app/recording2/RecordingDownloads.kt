/*
 * Copies a recording's source into its destination. HLS sources go to a segment downloader; other
 * streams are read by downloadDirect into a .ts target from createTsRecording. The repository gets
 * the target with 0 bytes first, then the final byte count, and finally finalizeAction publishes
 * the file.
 */
package app.recording2

import app.recording.createTsRecording
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wave_iptv.services.RecordingForegroundService
import java.io.IOException
import kotlinx.coroutines.isActive

/** Records an HLS source segment by segment (see [HlsRecordingDownloader]). */
internal suspend fun downloadHls(entity: RecordingEntity, service: RecordingForegroundService): RecordingResult =
    HlsRecordingDownloader(entity, service).download()

/**
 * Records a continuous (non-HLS) stream into a .ts destination until the recording's end, a stop
 * request for it, or the end of the stream. The byte count is stored when the copy ends.
 */
internal suspend fun downloadDirect(entity: RecordingEntity, service: RecordingForegroundService): RecordingResult {
    // A null or blank source fails before any file is created.
    val sourceUrl = entity.sourceUrl.orEmpty().takeIf(String::isNotBlank)
        ?: return RecordingResult(false, error = service.getString(R.string.recording_failure_source_missing))
    val target = runCatching {
        createTsRecording(service.applicationContext, entity.id, entity.effectiveStartUtcMillis, entity.title,
            entity.channelName.orEmpty())
    }.getOrElse {
        return RecordingResult(false, error = service.getString(R.string.recording_error_save_failed))
    }
    // The target's URI and reference are stored before any data arrives.
    service.repository.updateRecordingProgress(entity.id, 0L, target.playbackUri, target.outputReference)
    var bytes = 0L
    try {
        target.fileTarget.open(false).use { output ->
            service.openRecordingStream(sourceUrl).use { input ->
                val buffer = ByteArray(8192)
                // These checks run only between reads, so a read that blocks is not cut short by a
                // stop request or by the end time.
                while (service.scope.isActive && service.stopRequestId != entity.id &&
                    System.currentTimeMillis() < entity.effectiveEndUtcMillis
                ) {
                    val read = input.read(buffer)
                    // A negative read means the stream ended.
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    bytes += read
                }
            }
        }
    } catch (error: IOException) {
        // After a failure, any bytes already written are kept. For example, a drop after 8192
        // bytes ends the copy, and the recording is stored as a success with 8192 bytes.
        if (bytes <= 0L) {
            return RecordingResult(false, target.playbackUri, target.outputReference, 0L,
                service.getString(R.string.recording_failure_network))
        }
    }
    // With zero bytes, the result is a failure unless a stop was requested for this recording.
    if (bytes <= 0L && service.stopRequestId != entity.id) {
        return RecordingResult(false, target.playbackUri, target.outputReference, 0L,
            service.getString(R.string.recording_failure_network))
    }
    service.repository.updateRecordingProgress(entity.id, bytes, target.playbackUri, target.outputReference)
    // If publishing fails, the result is a failure with 0 bytes, even though data was written.
    runCatching { target.finalizeAction() }.getOrElse {
        return RecordingResult(false, target.playbackUri, target.outputReference, 0L,
            service.getString(R.string.recording_error_save_failed))
    }
    return RecordingResult(true, target.playbackUri, target.outputReference, bytes, null)
}
