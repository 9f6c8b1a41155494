/*
 * Opens the manual EPG channel assignment screen for one playlist and target channel. launch()
 * first reads the legacy EPG URL off the main thread. It then builds an Intent that carries the
 * user, the playlist, that URL and the channel, plus flags to open the editor at once and return
 * to the caller on root back.
 */
package app.epg

import android.content.Intent
import com.albevo.wave_iptv.EpgChannelAssignmentActivity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpgAssignmentLauncher(
    private val fragment: EpgFragment,
    private val playlistId: Long,
    private val userId: Long,
    private val targetLocalChannelId: Int
) {
    suspend fun launch() {
        val legacyUrl = withContext(Dispatchers.IO) {
            LegacyEpgUrlLoader(fragment, playlistId).run()
        }
        // The fragment may have been detached while the IO read ran, and starting an activity
        // needs its context.
        if (!fragment.isAdded || fragment.context == null) return
        try {
            val intent = Intent(
                fragment.requireContext(),
                EpgChannelAssignmentActivity::class.java
            ).apply {
                putExtra("extra_user_id", userId)
                putExtra("extra_playlist_id", playlistId)
                putExtra("extra_legacy_epg_url", legacyUrl)
                putExtra("extra_target_local_channel_id", targetLocalChannelId)
                putExtra("extra_auto_open_editor", true)
                putExtra("extra_return_to_caller_on_root_back", true)
            }
            fragment.startActivity(intent)
        } catch (e: Exception) {
            android.util.Log.e("com.albevo.wave_iptv.EpgFragment", "openManualEpgAssignmentScreen: échec d'ouverture", e)
            // The error toast also needs an attached fragment, so attachment is checked again
            // before showing it.
            if (fragment.isAdded && fragment.context != null) {
                AppHelpers.showLongToast(fragment, R.string.error_tooltip_options, 0)
            }
        }
    }
}
