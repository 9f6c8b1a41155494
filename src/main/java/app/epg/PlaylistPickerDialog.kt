/*
 * Lets the user pick a playlist from a single-choice dialog, and hands the click handling to
 * DialogClickHandler. show() does nothing while the fragment is not added. It shows a toast
 * instead of the dialog when the list is empty.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.PlaylistEntity
import app.dialog.DialogClickHandler
import obrafen.ui.DialogStyler

class PlaylistPickerDialog(
    private val fragment: EpgFragment,
    private val playlists: List<PlaylistEntity>,
    private val activePlaylistId: Long
) {
    fun show() {
        if (fragment.isAdded) {
            if (playlists.isEmpty()) {
                AppHelpers.showLongToast(fragment, R.string.toast_no_playlists_for_user, 0)
                return
            }
            // Null or blank names fall back to text_playlist_default formatted with the playlist
            // id; for example, a name of only spaces gets that default label.
            val labels = playlists.map { p ->
                p.name?.trim()?.takeIf { it.isNotEmpty() }
                    ?: fragment.getString(R.string.text_playlist_default, p.playlistId)
            }.toTypedArray()
            // If activePlaylistId is not in the list, indexOfFirst gives -1 and the first row is
            // checked instead.
            val activeIndex = playlists.indexOfFirst { it.playlistId == activePlaylistId }.takeIf { it >= 0 } ?: 0
            val builder = DialogStyler.create(fragment.requireContext())
                .setTitle(R.string.dialog_choisir_playlist_title)
                .setSingleChoiceItems(labels, activeIndex, DialogClickHandler(playlists, fragment, 3))
                .setNegativeButton(android.R.string.cancel, null)
            DialogStyler.applyStyle(builder, null).show()
        }
    }
}
