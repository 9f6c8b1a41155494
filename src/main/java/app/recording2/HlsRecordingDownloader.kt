/*
 * Records an HLS stream into one file by fetching its playlist, appending each segment's bytes to
 * a single output stream in playlist order, and reporting progress to the owning service's
 * repository. download resolves a master playlist to its highest-bandwidth variant through
 * pickVariant and rejects playlists with key tags. It then chooses the container from a segment
 * extension and polls the live playlist until the playlist ends, a stop is requested, or the end
 * time passes. Once a destination exists, failures are built by failureResult so they still carry
 * the destination's URIs.
 */
package app.recording2

import android.app.NotificationManager
import android.content.Context
import app.recording.ContentItem
import app.recording.createRecordingDestination
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wave_iptv.services.RecordingForegroundService
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.net.URL
import java.util.Locale
import kotlin.ranges.coerceIn

/**
 * Uses the foreground service for downloads, strings, notifications, the repository, the coroutine
 * scope and the stop request flag.
 */
class HlsRecordingDownloader(
    private val entity: RecordingEntity,
    private val ownerService: RecordingForegroundService
) {

    /**
     * Succeeds only if the destination is finalized and either some bytes were written or this
     * entity was asked to stop.
     */
    suspend fun download(): RecordingResult {
        var sourceUrl = entity.sourceUrl.orEmpty().takeIf(String::isNotBlank)
            ?: return RecordingResult(false, error = ownerService.getString(R.string.recording_failure_source_missing))

        // A failed first fetch skips variant selection, and the fetch below decides whether the
        // network failed.
        var playlist = ownerService.downloadText(sourceUrl)
        if (playlist?.contains("#EXT-X-STREAM-INF") == true) {
            sourceUrl = pickVariant(playlist, sourceUrl)
        }
        // This fetch returns the media playlist, which the first loop pass reuses rather than
        // downloading it again.
        playlist = ownerService.downloadText(sourceUrl)
            ?: return RecordingResult(false, error = ownerService.getString(R.string.recording_failure_network))
        if (playlist.contains("#EXT-X-KEY") || playlist.contains("#EXT-X-SESSION-KEY")) {
            return RecordingResult(false, error = ownerService.getString(R.string.recording_failure_drm))
        }
        // The output container is chosen from the init segment, or else the first media segment
        val firstUri = playlist.lines().map(String::trim)
            .firstOrNull { it.startsWith("#EXT-X-MAP:") }
            ?.let { "URI=\"([^\"]+)\"".toRegex().find(it)?.groupValues?.getOrNull(1) }
            ?: playlist.lines().map(String::trim).firstOrNull { it.isNotBlank() && !it.startsWith("#") }
            ?: sourceUrl
        val extension = firstUri.substringBefore('?').substringAfterLast('/').substringAfterLast('.').lowercase(Locale.US)
        val profile = when (extension) {
            "aac" -> HlsOutputProfile("aac", "audio/aac")
            "m4a", "mp4", "cmfv", "fmp4", "m4s" -> HlsOutputProfile(if (extension == "m4a") "m4a" else "mp4",
                if (extension == "m4a") "audio/mp4" else "video/mp4")
            else -> HlsOutputProfile("ts", "video/mp2t")
        }
        // Exceptions from creating the destination are turned into a save-failed result.
        val target = runCatching {
            createRecordingDestination(
                context = ownerService.applicationContext,
                recordingId = entity.id,
                startTimeMs = entity.effectiveStartUtcMillis,
                programTitle = entity.title,
                channelName = entity.channelName,
                extension = profile.extension,
                mimeType = profile.mimeType
            )
        }.getOrElse {
            return RecordingResult(false, error = ownerService.getString(R.string.recording_error_save_failed))
        }
        // The destination is recorded at zero bytes before anything is written.
        ownerService.repository.updateRecordingProgress(entity.id, 0L, target.playbackUri, target.outputReference)
        val manager = ownerService.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        manager?.notify(41205, ownerService.buildNotification(ownerService.getString(R.string.recording_notification_recording)))

        var downloadedBytes = 0L
        // Live playlists list the same segments again on each poll, and this set of absolute URLs
        // lets each one be appended only once.
        val downloadedUrls = linkedSetOf<String>()
        var targetDuration = 6
        target.fileTarget.open(false).use { output ->
            // Poll the live playlist until it ends, the recording is stopped or its end time is reached
            while (ownerService.scope.isActive && ownerService.stopRequestId != entity.id && System.currentTimeMillis() < entity.effectiveEndUtcMillis) {
                // The first pass uses the playlist that was already fetched, and clearing it below
                // makes every later pass refetch.
                val body = playlist ?: ownerService.downloadText(sourceUrl)
                    ?: return failureResult(target, ownerService.getString(R.string.recording_failure_network))
                playlist = null
                if (body.contains("#EXT-X-KEY") || body.contains("#EXT-X-SESSION-KEY")) {
                    return failureResult(target, ownerService.getString(R.string.recording_failure_drm))
                }
                var ended = false
                // forEach is inline, so a return inside it exits download itself, not only the
                // current line.
                body.lines().forEach { rawLine ->
                    val line = rawLine.trim()
                    when {
                        // An unparsable value keeps the previous target duration.
                        line.startsWith("#EXT-X-TARGETDURATION:") -> targetDuration = line.substringAfter(':').toIntOrNull() ?: targetDuration
                        line.startsWith("#EXT-X-MAP:") -> {
                            val mapUri = "URI=\"([^\"]+)\"".toRegex().find(line)?.groupValues?.getOrNull(1)
                            if (!mapUri.isNullOrBlank()) {
                                // Relative URIs are resolved against the current media playlist
                                // URL.
                                val absolute = URL(URL(sourceUrl), mapUri).toString()
                                // A new init segment is written in line when its URI changes, and
                                // a repeated URI is skipped.
                                if (downloadedUrls.add(absolute)) {
                                    val size = ownerService.appendBinary(absolute, output)
                                        ?: return failureResult(target, ownerService.getString(R.string.recording_failure_network))
                                    downloadedBytes += size
                                    ownerService.repository.updateRecordingProgress(entity.id, downloadedBytes, target.playbackUri, target.outputReference)
                                }
                            }
                        }
                        line == "#EXT-X-ENDLIST" -> ended = true
                        line.isNotBlank() && !line.startsWith("#") -> {
                            // Any non-blank line that is not a tag is treated as a segment URI.
                            val absolute = URL(URL(sourceUrl), line).toString()
                            if (downloadedUrls.add(absolute)) {
                                val size = ownerService.appendBinary(absolute, output)
                                    ?: return failureResult(target, ownerService.getString(R.string.recording_failure_network))
                                downloadedBytes += size
                                ownerService.repository.updateRecordingProgress(entity.id, downloadedBytes, target.playbackUri, target.outputReference)
                            }
                        }
                    }
                }
                output.flush()
                // The end tag stops polling only after that playlist's segments have been
                // appended.
                if (ended) break
                // Waits the target duration clamped to 3 to 12 seconds. For example, 2 becomes 3
                // s, 10 stays 10 s, and 20 becomes 12 s.
                delay(targetDuration.coerceIn(3, 12) * 1000L)
            }
        }
        // A recording stopped before any bytes arrived still goes on to finalize.
        if (downloadedBytes <= 0L && ownerService.stopRequestId != entity.id) {
            return failureResult(target, ownerService.getString(R.string.recording_failure_network))
        }
        runCatching { target.finalizeAction() }.getOrElse {
            return failureResult(target, ownerService.getString(R.string.recording_error_save_failed))
        }
        return RecordingResult(true, target.playbackUri, target.outputReference, downloadedBytes, null)
    }

    // Picks the variant with the highest BANDWIDTH from a master playlist
    private fun pickVariant(text: String, masterUrl: String): String {
        // Variant URIs are resolved against the master URL's directory.
        val baseUrl = "${masterUrl.substringBeforeLast('/')}/"
        var bestBandwidth = -1
        var bestUrl: String? = null
        var pendingBandwidth = -1
        text.lines().forEach { rawLine ->
            val line = rawLine.trim()
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                // A STREAM-INF line without BANDWIDTH sets -1. That never beats the starting -1,
                // so such a variant is not picked.
                pendingBandwidth = "BANDWIDTH=(\\d+)".toRegex().find(line)
                    ?.groupValues?.getOrNull(1)?.toIntOrNull() ?: -1
            } else if (line.isNotBlank() && !line.startsWith("#")) {
                if (pendingBandwidth > bestBandwidth) {
                    bestBandwidth = pendingBandwidth
                    bestUrl = URL(URL(baseUrl), line).toString()
                }
                // The reset keeps a bandwidth from being applied to any URI other than the one
                // that follows it.
                pendingBandwidth = -1
            }
        }
        // With no picked variant, the master URL is used unchanged.
        return bestUrl ?: masterUrl
    }

    /**
     * Reports failure with zero bytes but keeps the destination's URIs.
     */
    private fun failureResult(target: ContentItem, error: String): RecordingResult {
        return RecordingResult(false, target.playbackUri, target.outputReference, 0L, error)
    }
}
