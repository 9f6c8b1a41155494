/*
 * Refreshes channel counts and, when a refresh is pending and reload is set, reloads the group's
 * channels from the database on the IO dispatcher. Exceptions from either step are caught and
 * dropped, so a failed count refresh does not stop the reload.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope

internal class ProgramGuideRefreshAction(
    private val fragment: EpgFragment,
    private val reload: Boolean,
    private val groupId: Long,
    private val channelId: Long,
) {
    fun execute() {
        try {
            fragment.refreshChannelCounts()
        } catch (e: Exception) {
        }
        // Both the fragment's pending flag and reload must be true; the guide date and playlist id
        // are read before the launch.
        if (fragment.epgRefreshPending && reload) {
            try {
                val guideDate = fragment.guideDate
                val playlistId = fragment.sessionManager.getActivePlaylistId()
                fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    LoadChannelsFromDbCoroutine(
                        fragment,
                        groupId,
                        channelId,
                        playlistId,
                        guideDate
                    ).execute()
                }
            } catch (e: Exception) {
            }
        }
    }
}
