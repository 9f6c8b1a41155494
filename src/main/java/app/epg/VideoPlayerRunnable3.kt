package app.epg

import android.widget.Toast
import app.util.AppUtils
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.VideoPlayerActivity_TV

/**
 * The live player's UI follow-ups, posted to the main thread by its tasks and listeners ([kind]):
 * 0 and 16 focus the programme on air in the programme list, 1 the player is ready (the video
 * line and overlay are redrawn), 8 and 26 a reminder was saved, 10 and 27 it could not be,
 * 14 the time zone or catch-up offset changed (the programme information is read again),
 * 17 the favourites are empty, 18 they could not be loaded, 19 a navigator setting closed (back to
 * the navigator settings), 29 the navigator's look changed.
 */
class VideoPlayerRunnable3(private val target: Any, private val kind: Int) : Runnable {

    override fun run() {
        val activity = target as VideoPlayerActivity_TV
        when (kind) {
            0, 16 -> {
                val list = activity.programListView ?: return
                val layoutManager = list.layoutManager ?: return
                val onAir = activity.programAdapter?.highlightedIndex ?: -1
                VideoPlayerActivity_TV.scrollAndFocus(list, layoutManager, if (onAir >= 0) onAir else 0)
            }
            1 -> activity.refreshPlayerUi(true)
            8, 26 -> {
                AppUtils.makeToast(activity, R.string.reminder_set_success, Toast.LENGTH_SHORT).show()
                activity.refreshEpgOverlay()
            }
            10, 27 -> AppUtils.makeToast(activity, R.string.error_reminder_action, Toast.LENGTH_SHORT).show()
            14 -> activity.scheduleProgramRefresh(0L)
            17 -> activity.showEmptyState(activity.getString(R.string.text_vous_navez_aucune_chaine_en_favori))
            18 -> activity.showEmptyState(activity.getString(R.string.favorites_load_error))
            19 -> activity.returnToNavigatorSettings()
            29 -> activity.applyNavigatorStyle()
            else -> throw UnsupportedOperationException("VideoPlayerRunnable3 kind $kind is not written")
        }
    }
}
