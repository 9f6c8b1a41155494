/*
 * Runs a four-stage storage cleanup for one user's playlist and reports progress to the listener
 * at the start and end of each stage. Stage 0 clears caches and temp directories. Stage 1 runs a
 * database transaction and deletes backup, theme and APK files while settings indexing is paused.
 * Stage 2 prunes recording directories of entries that no pending recording still references, and
 * stage 3 is handed to compactDatabase. Storage breakdowns are logged before the first stage and
 * after the last.
 */
package app.content

import android.net.Uri
import androidx.media3.exoplayer.audio.h_2
import app.contentmanagement.state.OperationState
import app.util.AppUtils
import com.albevo.wave_iptv.R
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

internal class CacheCleanupOperation(
    private val manager: StorageManager,
    private val userId: Long,
    private val progressListener: (OperationState) -> Unit
) {
    suspend fun execute() {
        val context = manager.appContext
        // Labels are listed in stage order; the stage indices 0 to 3 passed to buildProgress and
        // compactDatabase index into this list.
        val steps = listOf<String>(
            context.getString(R.string.content_management_step_cache),
            context.getString(R.string.content_management_step_orphans),
            context.getString(R.string.content_management_step_recordings),
            context.getString(R.string.content_management_step_database)
        )
        val playlist = manager.requirePlaylist(userId)
        manager.logStorageBreakdown("before_smart_cleanup")

        // Each stage reports 15 percent when it starts and 100 when it ends.
        progressListener(
            manager.buildProgress(
                context.getString(R.string.content_management_operation_cleanup_title),
                context.getString(R.string.content_management_progress_cache_cleanup),
                steps,
                0,
                15
            )
        )
        manager.clearAllCaches()
        manager.clearTempDirs()
        progressListener(
            manager.buildProgress(
                context.getString(R.string.content_management_operation_cleanup_title),
                context.getString(R.string.content_management_progress_cache_cleanup_done),
                steps,
                0,
                100
            )
        )

        val removedChannels = playlist.userOwnerId
        val playlistChanged = Ref.BooleanRef()
        // Indexing is paused and the playlist invalidated before the transaction; the try/finally
        // makes resumeIndexing run under the same tag even if the transaction or a deletion
        // throws.
        manager.getSettingsStore().pause("content_management_cleanup")
        manager.getSettingsStore().invalidatePlaylist(userId)
        try {
            progressListener(
                manager.buildProgress(
                context.getString(R.string.content_management_operation_cleanup_title),
                context.getString(R.string.content_management_progress_orphan_cleanup),
                steps,
                1,
                15
            )
            )
            // playlistChanged is passed by reference to h_2, and the finally block reads whatever
            // value it holds afterwards.
            manager.getDatabase().runInTransaction(
                h_2(manager, removedChannels, userId, playlistChanged, 11)
            )
            AppUtils.listManagedBackupDirectories(context).forEach { manager.deleteRecursively(it) }
            manager.findThemeDirs().forEach { manager.deleteRecursively(it) }
            manager.findApkFiles().forEach { manager.deleteRecursively(it) }
            progressListener(
                manager.buildProgress(
                context.getString(R.string.content_management_operation_cleanup_title),
                context.getString(R.string.content_management_progress_orphan_cleanup_done),
                steps,
                1,
                100
            )
            )
        } finally {
            // A refresh is scheduled only when the flag came back true, and it is scheduled before
            // indexing resumes.
            if (playlistChanged.element) {
                manager.getSettingsStore().scheduleRefresh(userId, "content_management_cleanup")
            }
            manager.getSettingsStore().resumeIndexing("content_management_cleanup")
        }

        // Pending recordings are read before the walk so that their files, and anything nested
        // under those paths, survive the pruning.
        val recordings = manager.getDatabase().recordingDao().listPending()
        val protectedPaths = recordings.flatMap { recording ->
            listOfNotNull(
                recording.outputPath?.takeIf { it.isNotBlank() },
                recording.playbackUri?.takeIf { it.isNotBlank() }?.let { value ->
                    runCatching {
                        val uri = Uri.parse(value)
                        if (uri.scheme.equals("file", ignoreCase = true)) uri.path else null
                    }.getOrNull()?.takeIf { it.isNotBlank() }
                }
            )
        }.map { path -> with(manager) { File(path).canonicalPathOrAbsolute() } }.toSet()
        // Ids are kept as strings because they are compared against path segments below.
        val activeIds = recordings.map { recording -> recording.id.toString() }.toSet()
        val directories = manager.findRecordingDirs()
        directories.forEachIndexed { index, directory ->
            val percent = ((index.toFloat() / directories.size.coerceAtLeast(1)) * 100f).roundToInt()
            progressListener(
                manager.buildProgress(
                context.getString(R.string.content_management_operation_cleanup_title),
                context.getString(R.string.content_management_progress_recordings_cleanup),
                steps,
                2,
                percent
            )
            )
            if (!directory.exists()) {
                return@forEachIndexed
            }
            // Bottom-up order visits children before their parent, so a directory emptied earlier
            // in this pass is already empty when it is reached. The root directory comes last,
            // with an empty relative path.
            directory.walkBottomUp().forEach { entry ->
                val canonicalPath = with(manager) { entry.canonicalPathOrAbsolute() }
                val relativePath = entry.relativeTo(directory).path.replace('\\', '/')
                val isProtected = protectedPaths.contains(canonicalPath)
                // Appending the separator makes this a real path-prefix test: /r/a protects /r/a/x
                // but not /r/ab.
                val isUnderProtectedFile = protectedPaths.any { protectedPath ->
                    canonicalPath.startsWith(protectedPath + File.separator)
                }
                // Any segment counts, so 42/part.ts is kept when 42 is an active id, and so is any
                // entry whose own name is 42.
                val belongsToActiveRecording = relativePath.split('/').any { token -> activeIds.contains(token) }
                if (!isProtected && !isUnderProtectedFile && !belongsToActiveRecording) {
                    if (entry.isDirectory) {
                        // Non-empty directories stay. A null listing, as when the directory can't
                        // be read, counts as empty and deletion is attempted. Delete results are
                        // not checked, so an entry that fails to delete stays in place.
                        if (!entry.listFiles().isNullOrEmpty()) {
                            return@forEach
                        }
                        entry.delete()
                        return@forEach
                    }
                    entry.delete()
                }
            }
        }
        progressListener(
            manager.buildProgress(
                context.getString(R.string.content_management_operation_cleanup_title),
                context.getString(R.string.content_management_progress_recordings_done),
                steps,
                2,
                100
            )
        )

        // compactDatabase receives the listener and stage index 3, so it reports progress for the
        // final stage itself.
        manager.compactDatabase(
            context.getString(R.string.content_management_operation_cleanup_title),
            steps,
            progressListener,
            3
        )
        manager.logStorageBreakdown("after_smart_cleanup")
    }
}
