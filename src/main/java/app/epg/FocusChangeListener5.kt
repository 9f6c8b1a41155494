/*
 * Focus listener for search result cards. Only kind 1 has code, and any other kind ignores focus
 * changes. On focus gain, the card shows its overlay, marks its text views selected, and scales
 * the poster up to 1.05 over 150 ms. If the card holds a film, it may also start loading missing
 * film details through the adapter. On focus loss, the overlay is hidden, selection is cleared and
 * the poster is scaled back to 1.0.
 */
package app.epg

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.EditText
import app.history.FilmsHistoryAdapter
import app.theme.ThemeColors
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlin.jvm.internal.Ref

/** Shared focus listener; [kind] selects which screen or adapter it serves. */
class FocusChangeListener5(
    private val owner: Any?,
    private val target: Any?,
    private val extra: Any?,
    private val kind: Int
) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (kind) {
            1 -> {
                val adapter = owner as SearchResultAdapter
                val holder = extra as MediaCardViewHolder
                if (hasFocus) {
                    holder.overlayView.visibility = View.VISIBLE
                    holder.titleView?.isSelected = true
                    holder.seasonView?.apply {
                        isSelected = false
                        // Clearing selection and setting it again in a posted runnable makes the
                        // state change again after the current frame. A plain assignment would do
                        // nothing if the view were already selected.
                        post { isSelected = true }
                    }
                    holder.episodeView?.apply {
                        isSelected = false
                        post { isSelected = true }
                    }
                    holder.airDateView?.apply {
                        isSelected = false
                        post { isSelected = true }
                    }
                    holder.durationView?.isSelected = true
                    holder.posterView?.animate()?.scaleX(1.05f)?.scaleY(1.05f)?.setDuration(150)?.start()
                    // Targets that are not films skip detail loading.
                    val film = target as? FilmEntity
                    if (film != null) {
                        val key = adapter.keyOf(film)
                        if (adapter.enabled) {
                            val incomplete = SearchResultAdapter.isFilmIncomplete(film)
                            // Loading starts only for an incomplete film whose key is in neither
                            // pendingKeys nor loadedKeys. This keeps repeated focus on one card
                            // from sending duplicate requests.
                            if (incomplete && !adapter.pendingKeys.contains(key) && !adapter.loadedKeys.contains(key)) {
                                Log.d("GlobalSearchAdapter", "Focus sur film incomplet (${film.name}), d\u00c3\u00a9clenchement chargement data.")
                                // The active request count is raised before loadVodInfo is called.
                                adapter.activeRequests++
                                adapter.loadVodInfo(film, key)
                            }
                        }
                    }
                } else {
                    // Focus loss undoes each change made on focus gain.
                    holder.overlayView.visibility = View.GONE
                    holder.titleView?.isSelected = false
                    holder.seasonView?.isSelected = false
                    holder.episodeView?.isSelected = false
                    holder.airDateView?.isSelected = false
                    holder.durationView?.isSelected = false
                    holder.posterView?.animate()?.scaleX(1.0f)?.scaleY(1.0f)?.setDuration(150)?.start()
                }
            }

        }
    }
}
