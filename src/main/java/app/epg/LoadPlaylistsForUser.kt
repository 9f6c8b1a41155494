/*
 * Suspend function object that fetches the draft user's playlists through the activity's playlist
 * DAO and copies the qualifying ones into a new list. The scope argument is not used.
 */
package app.epg

import com.albevo.wave_iptv.TvRecordingEditorActivity
import com.albevo.wave_iptv.entity.PlaylistEntity

import app.recording.RecordingDraft

internal class LoadPlaylistsForUser(
    private val activity: TvRecordingEditorActivity,
    private val draft: RecordingDraft
) : suspend (Any?) -> ArrayList<PlaylistEntity> {
    override suspend operator fun invoke(scope: Any?): ArrayList<PlaylistEntity> {
        val playlists = activity.database.playlistDao().getPlaylistsForUser(draft.userId)
        // Only playlists with a stored id are offered
        val result = ArrayList<PlaylistEntity>()
        for (playlist in playlists) {
            if (playlist.playlistId > 0L) {
                result.add(playlist)
            }
        }
        return result
    }
}
