/*
 * Handles a row click according to the mode code in pendingScrollTarget. nowProvider serves as the
 * row index or as the callback argument. Modes 0 to 2 act on the EpgSourcesAdvancedActivity
 * reached through an ItemListAdapter. Any other mode forwards the value to the listener of a
 * SelectionListAdapter.
 */
package app.epg

import android.view.View
import androidx.media3.exoplayer.audio.b_2
import com.albevo.wave_iptv.EpgSourcesAdvancedActivity
import com.albevo.wave_iptv.R
import app.dialog.AlertDialogConfig
import app.dialog.DialogHelper

class SourceRowClickListener(
    val source: Any,
    val nowProvider: Int,
    val pendingScrollTarget: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (pendingScrollTarget) {
            // For index 3, mode 0 swaps rows 3 and 2, and mode 1 swaps rows 3 and 4.
            0 -> EpgSourcesAdvancedActivity.swapSources((source as ItemListAdapter).source as EpgSourcesAdvancedActivity, nowProvider, nowProvider - 1)
            1 -> EpgSourcesAdvancedActivity.swapSources((source as ItemListAdapter).source as EpgSourcesAdvancedActivity, nowProvider, nowProvider + 1)
            2 -> {
                val src = (source as ItemListAdapter).source as EpgSourcesAdvancedActivity
                val idx = nowProvider
                // An out-of-range index returns without showing the dialog.
                if (idx < 0 || idx >= src.sources.size) return
                AlertDialogConfig().let { cfg ->
                    cfg.iconRes = R.drawable.ic_dialog_warning
                    cfg.title = src.getString(R.string.epg_sources_advanced_confirm_delete_title)
                    cfg.message = src.getString(R.string.epg_sources_advanced_confirm_delete_msg)
                    cfg.positiveText = src.getString(R.string.epg_sources_advanced_action_delete)
                    // Deletion is bound only to the positive button. The negative button has no
                    // action set.
                    cfg.positiveAction = b_2(src, idx, 7)
                    cfg.negativeText = src.getString(R.string.btn_annuler)
                    cfg.cancelable = true
                    DialogHelper.showAlert(src, cfg)
                }
            }
            else -> {
                val src = source as SelectionListAdapter
                val callback = nowProvider
                @Suppress("UNCHECKED_CAST")
                (src.listener as (Int) -> Unit)
                    .invoke(callback)
            }
        }
    }
}
