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
            this.fragment.database.playlistDao().findById(channelId)?.epgUrl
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
