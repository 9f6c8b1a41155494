package app.update2

import app.session.SessionManager
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.MyApplication
import com.albevo.wave_iptv.entity.PlaylistEntity

/**
 * The active playlist as it stands after the last refresh (its new update date), read once when a
 * refresh finishes so screens can show it without a database read.
 */
object UpdatePlaylistCache {
    @Volatile
    var activePlaylist: PlaylistEntity? = null
        private set

    /** Reloads the active playlist; call off the main thread. */
    fun prefetch() {
        val context = MyApplication.appContext()
        val playlistId = SessionManager.getInstance(context).getActivePlaylistId()
        activePlaylist = if (playlistId > 0L) {
            AppDatabase.getInstance(context)?.playlistDao()?.findById(playlistId)
        } else {
            null
        }
    }
}
