/*
 * Deletes the content kinds chosen in a ContentSelection for one playlist. It first builds a
 * DeletePlan: each chosen database-backed kind goes through addMenuEntry along with the shared
 * labels and actions lists, and then labels for recordings and for the database step are appended
 * and their positions kept. When database work is involved, the settings store is paused and the
 * playlist invalidated. The plan then runs in one database transaction, followed by recording
 * removal, a policy update and compaction, and a finally block resumes the store under the same
 * key.
 */
package app.content

import app.contentmanagement.state.ContentSelection
import app.epg.FilmsLoadTask3
import com.albevo.wave_iptv.R
import kotlin.jvm.internal.Ref

class DeleteContentCoroutine(
    private val options: ContentSelection,
    private val manager: StorageManager,
    private val playlistId: Long,
    private val callback: (Any) -> Unit
) {
    suspend fun invoke(): Unit? {
        // Throws IllegalArgumentException before any work when no kind is selected.
        require(options.channels || options.movies || options.series || options.epg || options.recordings)
        val user = manager.requirePlaylist(playlistId)
        val userId = user.userOwnerId
        // Recordings are left out, so a recordings-only deletion skips the pause, the
        // invalidation, the compaction and the resume.
        val requiresDatabase = options.channels || options.movies || options.series || options.epg
        val context = manager.appContext
        val labels = ArrayList<String>()
        val actions = ArrayList<DeleteStep>()
        if (options.channels) {
            manager.addMenuEntry(
                labels,
                actions,
                R.string.content_management_step_channels,
                R.string.content_management_progress_channels_delete,
                R.string.content_management_progress_channels_delete_done,
                ContentDeleteFunction(manager, 0)
            )
        }
        if (options.movies) {
            manager.addMenuEntry(
                labels,
                actions,
                R.string.content_management_step_movies,
                R.string.content_management_progress_movies_delete,
                R.string.content_management_progress_movies_delete_done,
                ContentDeleteFunction(manager, 1)
            )
        }
        if (options.series) {
            manager.addMenuEntry(
                labels,
                actions,
                R.string.content_management_step_series,
                R.string.content_management_progress_series_delete,
                R.string.content_management_progress_series_delete_done,
                ContentDeleteFunction(manager, 2)
            )
        }
        if (options.epg) {
            manager.addMenuEntry(
                labels,
                actions,
                R.string.content_management_step_epg,
                R.string.content_management_progress_epg_delete,
                R.string.content_management_progress_epg_delete_done,
                ContentDeleteFunction(manager, 3)
            )
        }
        // The index is read right after the append, so it points at this label whatever
        // addMenuEntry put in labels before; with two earlier labels it is 2.
        val recordingIndex = if (options.recordings) {
            labels += context.getString(R.string.content_management_step_recordings)
            labels.lastIndex
        } else {
            null
        }
        // Appended last, so the database label always follows every other label.
        val finalizeIndex = if (requiresDatabase) {
            labels += context.getString(R.string.content_management_step_database)
            labels.lastIndex
        } else {
            null
        }

        val plan = DeletePlan(labels = labels, steps = actions, recordingsStepIndex = recordingIndex, databaseStepIndex = finalizeIndex)
        // A mutable flag handed to FilmsLoadTask3, the only shown code that can set it; the
        // finally block reads it to decide whether to schedule a refresh.
        val policyCleared = Ref.BooleanRef()
        if (requiresDatabase) {
            manager.getSettingsStore().pause("content_management_delete")
            manager.getSettingsStore().invalidatePlaylist(playlistId)
        }
        return try {
            // The same labels list goes to every later step, so progress reports can refer to
            // labels by the indices computed above.
            manager.getDatabase().runInTransaction(FilmsLoadTask3(manager, plan, userId, playlistId, policyCleared, callback, labels as ArrayList<Any?>))
            if (recordingIndex != null) {
                manager.deleteRecordings(playlistId, true, R.string.content_management_operation_delete_title, callback, labels, recordingIndex)
            }
            manager.getPlaylistStore().applyPolicy(playlistId, options.movies, options.series, options.channels, options.epg)
            // This let is the try's last expression, so invoke returns its value, or null when no
            // database step was planned.
            finalizeIndex?.let { index ->
                manager.compactDatabase(context.getString(R.string.content_management_operation_delete_title), labels, callback, index)
            }
        } finally {
            // Uses the same condition as the pause, so resume runs exactly when pause did, even if
            // a step threw; a refresh is scheduled first only when policyCleared was set.
            if (requiresDatabase) {
                if (policyCleared.element) {
                    manager.getSettingsStore().scheduleRefresh(playlistId, "content_management_delete")
                }
                manager.getSettingsStore().resumeIndexing("content_management_delete")
            }
        }
    }
}
