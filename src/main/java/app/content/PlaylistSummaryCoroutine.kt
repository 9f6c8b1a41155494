/*
 * Builds a PlaylistStorageSnapshot of what one playlist keeps on the device. It loads the
 * playlist, its owner and the owner's playlists, counts movies, series, channels and EPG entries,
 * and reads database, cache and storage sizes from the manager. Part of the database size is split
 * across the four categories by weighted counts, and recording usage is measured per entry from
 * its files. Counts, sizes, recording statistics and the stored and effective policies are
 * gathered into one snapshot.
 */
package app.content

import android.net.Uri
import app.recording.RecordingStatusChecks
import app.contentmanagement.state.CategoryStats
import app.contentmanagement.state.FlagSet
import app.contentmanagement.state.PlaylistPickerEntry
import app.contentmanagement.state.PlaylistStorageSnapshot
import app.contentmanagement.state.RecordingStats
import com.albevo.wave_iptv.R
import java.io.File
import kotlin.math.max
import kotlin.math.roundToLong

/**
 * Coroutine that summarizes playlist storage usage.
 */
class PlaylistSummaryCoroutine(
    private val manager: StorageManager,
    private val playlistId: Long
) {
    /**
     * requirePlaylist and the user lookup are not wrapped, so their failures reach the caller,
     * while each count and the recording list fall back to 0 or empty on any exception.
     */
    suspend fun invoke(): PlaylistStorageSnapshot {
        val context = manager.appContext
        val playlist = manager.requirePlaylist(playlistId)
        val user = manager.getDatabase().userDao().findById(playlist.userOwnerId)
        // Null or blank names get the default playlist name, so no picker entry is empty.
        val playlists = manager.getDatabase().playlistDao().listByUser(playlist.userOwnerId).map { entry ->
            PlaylistPickerEntry(
                playlistId = entry.playlistId,
                name = entry.name.orEmpty().ifBlank { context.getString(R.string.content_management_playlist_default_name) }
            )
        }
        val movies = runCatching {
            manager.getDatabase().filmDao().countForPlaylist(playlist.userOwnerId, playlistId)
        }.getOrDefault(0)
        val series = runCatching {
            manager.getDatabase().serieDao().countForPlaylist(playlist.userOwnerId, playlistId)
        }.getOrDefault(0)
        val channels = runCatching {
            manager.getDatabase().chaineTVDao().countForPlaylist(playlist.userOwnerId, playlistId)
        }.getOrDefault(0)
        val epgEntries = runCatching {
            manager.getDatabase().epgDao().countByPlaylist(playlistId)
        }.getOrDefault(0)
        val databaseBytes = manager.databaseSize()
        val storageUsage = manager.computeStorageUsage()
        val cacheBytes = manager.cacheSize()
        val recordings = runCatching {
            manager.getDatabase().recordingDao().listForUser(playlist.userOwnerId, playlistId)
        }.getOrDefault(emptyList())
        // 78 percent of the database size becomes the budget the four categories share; 1,000,000
        // bytes gives 780,000.
        val databaseCategoryBytes = (databaseBytes * 0.78f).roundToLong()
        // Splits the estimated database share across categories by weighted item counts
        val movieWeight = movies * 1.2
        val seriesWeight = series * 4.5
        val channelWeight = channels * 8.0
        val epgWeight = epgEntries * 0.45
        val totalWeight = movieWeight + seriesWeight + channelWeight + epgWeight
        // Both checks avoid dividing by zero and give all-zero shares when there is nothing to
        // split. With a 780,000 budget, 100 movies, 10 series, 50 channels and 1,000 EPG entries
        // weigh 120, 45, 400 and 450, which totals 1,015. That gives about 92,217, 34,581, 307,389
        // and 345,813 bytes. Each share is rounded on its own, so their sum can differ from the
        // budget slightly.
        val sizeShares = if (databaseCategoryBytes > 0L && totalWeight > 0.0) {
            val budget = databaseCategoryBytes.toDouble()
            SizeShares(
                (movieWeight / totalWeight * budget).roundToLong(),
                (seriesWeight / totalWeight * budget).roundToLong(),
                (channelWeight / totalWeight * budget).roundToLong(),
                (epgWeight / totalWeight * budget).roundToLong()
            )
        } else {
            SizeShares(0L, 0L, 0L, 0L)
        }
        val policy = manager.getPlaylistStore()
        val flags = policy.getPolicy(playlistId)
        val effective = policy.getEffectivePolicy(playlistId)
        // A missing update date becomes 0.
        val lastUpdate = playlist.lastUpdateDate?.time ?: 0L
        val playlistName = playlist.name.orEmpty().ifBlank {
            context.getString(R.string.content_management_playlist_default_name)
        }
        // user may be null, and the unknown-profile string covers that as well as a blank name.
        val profileName = user?.name.orEmpty().ifBlank {
            context.getString(R.string.content_management_unknown_profile)
        }
        // Each recording counts the larger of bytesRecorded and a measured size: the output
        // directory when its path is not blank and measures above 0, otherwise the playback URI.
        val recordingBytes = recordings.sumOf { entry ->
            val recorded = entry.bytesRecorded
            val directorySize = entry.outputPath?.takeIf { it.isNotBlank() }?.let { manager.directorySize(File(it)) } ?: 0L
            val usedBytes = if (directorySize > 0L) {
                directorySize
            } else {
                entry.playbackUri?.takeIf { it.isNotBlank() }?.let { uriValue ->
                    runCatching {
                        val uri = Uri.parse(uriValue)
                        // A null or unrecognised scheme falls back to bytesRecorded, as does any
                        // exception from parsing or measuring.
                        when {
                            uri.scheme.equals("file", ignoreCase = true) -> manager.directorySize(File(uri.path.orEmpty()))
                            uri.scheme.equals("content", ignoreCase = true) -> manager.queryFileSize(uri)
                            else -> recorded
                        }
                    }.getOrElse { recorded }
                } ?: recorded
            }
            // A smaller measurement never lowers the count: measured 300 against recorded 500
            // counts 500.
            max(usedBytes, recorded)
        }
        val recordingStats = RecordingStats(
            total = recordings.size,
            bytesUsed = recordingBytes,
            active = recordings.count { RecordingStatusChecks.isActive(it.status) }
        )
        // tempBytes carries computeStorageUsage's result, availablePlaylists gets a copy of the
        // picker entries, and each policy's films flag maps to movies.
        return PlaylistStorageSnapshot(
            playlistId = playlist.playlistId,
            playlistName = playlistName,
            activeUserName = profileName,
            lastAnalyzedAt = lastUpdate,
            databaseBytes = databaseBytes,
            cacheBytes = cacheBytes,
            tempBytes = storageUsage,
            recordings = recordingStats,
            movies = CategoryStats(
                count = movies,
                sizeBytes = sizeShares.movies
            ),
            series = CategoryStats(
                count = series,
                sizeBytes = sizeShares.series
            ),
            channels = CategoryStats(
                count = channels,
                sizeBytes = sizeShares.channels
            ),
            epg = CategoryStats(
                count = epgEntries,
                sizeBytes = sizeShares.epg
            ),
            availablePlaylists = ArrayList(playlists),
            allowedPolicy = FlagSet(
                movies = flags.films,
                series = flags.series,
                channels = flags.channels,
                epg = flags.epg
            ),
            effectivePolicy = FlagSet(
                movies = effective.films,
                series = effective.series,
                channels = effective.channels,
                epg = effective.epg
            )
        )
    }
}

/** The estimated database bytes of each content kind. */
private data class SizeShares(val movies: Long, val series: Long, val channels: Long, val epg: Long)
