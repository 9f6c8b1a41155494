package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment

class LegacyEpgUrlLoader internal constructor(
    private val fragment: EpgFragment,
    private val channelId: Long,
) {
    /**
     * Returns null both when no playlist row matches and when the lookup throws, so callers cannot
     * tell the two apart.
     */
    fun run(): String? {
        return try {
            val playlist = this.fragment.database.playlistDao().findById(channelId)
            // With no stored URL, an Xtream ("id") playlist hands on its server's xmltv.php, as the
            // playlist editor's form does (and hands it on to the advanced EPG sources screen).
            if (playlist != null && playlist.epgUrl.isNullOrEmpty() && "id".equals(playlist.type ?: "id", ignoreCase = true) && !playlist.serverUrl.isNullOrEmpty()
                && !playlist.username.isNullOrEmpty() && !playlist.password.isNullOrEmpty()) {
                playlist.serverUrl!!.removeSuffix("/") + "/xmltv.php?username=" + playlist.username + "&password=" + playlist.password
            } else playlist?.epgUrl
        } catch (e: Exception) {
            Log.w(
                "com.albevo.wave_iptv.EpgFragment",
                "openManualEpgAssignmentScreen: impossible de récupérer l'URL EPG legacy",
                e
            )
            null
        }
    }
}
