package app.tasks

import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel

/**
 * Database work of the playlist screen, run inside one transaction; [kind] picks the job.
 * Kind 15: writes each changed playlist (its display order already set from the list position).
 */
class PlaylistOrderTask(
    private val viewModel: PlaylistManagementViewModel,
    private val items: List<Any>,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            15 -> for (item in items) viewModel.playlistDao.updatePlaylist(item as PlaylistEntity)
            else -> throw IllegalStateException("PlaylistOrderTask kind $kind is not written")
        }
    }
}
