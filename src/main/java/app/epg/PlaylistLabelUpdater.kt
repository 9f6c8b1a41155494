/*
 * Resolves the draft's playlist title for the chosen group on the IO dispatcher. If one is found,
 * it passes it to the editor's views together with the current playlist text and group label; a
 * null result changes nothing.
 */
package app.epg

import app.recording.RecordingDraft
import com.albevo.wave_iptv.TvRecordingEditorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaylistLabelUpdater(private val host: TvRecordingEditorActivity, private val draft: RecordingDraft, private val request: GroupChoice) {
    suspend operator fun invoke() {
        val playlist = withContext(Dispatchers.IO) { host.resolvePlaylistTitleChecks(draft, request.id) } ?: return
        TvRecordingEditorActivity.applyDraftToViews(host, playlist, host.playlistValueView.text?.toString().orEmpty(), request.label)
    }
}
