/*
 * Lets the user pick a source playlist for one custom group from a single-choice dialog. run()
 * builds the rows on the IO dispatcher, starting with an "all" row and then one row per playlist
 * found in the group's entries. It preselects the activity's current sourcePlaylistId. A pick
 * writes the chosen id back to the activity and then refreshes it.
 */
package app.customgroups

import com.google.android.material.dialog.MaterialAlertDialogBuilder as DialogBuilder
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistFilterDialogContinuation(
        private val activity: CustomGroupManagementActivity,
        private val groupId: Long,
) {

        suspend fun run() {
                // First row (null id) stands for "all playlists"
                val groupPlaylists = withContext(Dispatchers.IO) {
                    val database = AppDatabase.getDatabase(activity.applicationContext)
                    // Each playlist appears once, in the order its id first occurs among the
                    // group's entries. Ids that findById does not resolve are dropped.
                    val playlists = database.customGroupEntryDao().listForGroup(groupId)
                        .map { it.playlistId }
                        .distinct()
                        .mapNotNull { database.playlistDao().findById(it) }
                    val rows = ArrayList<Pair<Long?, String>>()
                    rows.add(null to activity.getString(R.string.custom_groups_playlist_filter_all))
                    for (playlist in playlists) {
                        // A null or blank name falls back to the unknown-playlist label, so every
                        // row has visible text.
                        val name = playlist.name?.takeIf { it.isNotBlank() }
                            ?: activity.getString(R.string.custom_groups_playlist_filter_unknown)
                        rows.add(playlist.playlistId to name)
                    }
                    rows
                }

                if (groupPlaylists.isEmpty()) {
                    return
                }

                val optionNames =
                    groupPlaylists.map { it.second }.toTypedArray()
                // A null sourcePlaylistId matches the "all" row. An id with no row makes
                // indexOfFirst return -1, which also falls back to index 0.
                val selectedIndex =
                    groupPlaylists
                        .indexOfFirst { it.first == activity.sourcePlaylistId }
                        .takeIf { it >= 0 } ?: 0

                activity.showStyledDialog(DialogBuilder(activity)
                    .setTitle(R.string.custom_groups_playlist_filter_dialog_title)
                    .setSingleChoiceItems(optionNames, selectedIndex) { dialog, which ->
                        activity.sourcePlaylistId = groupPlaylists[which].first
                        // The chosen id is stored on the activity before the button refresh and
                        // reload run. The dialog closes only after both.
                        activity.updateSourcePlaylistButton()
                        activity.reloadData(resetScroll = false, showTutorial = true)
                        dialog.dismiss()
                    }
                    .setNegativeButton(android.R.string.cancel, null))
                    .show()
        }
}
