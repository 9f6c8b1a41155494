/*
 * Handles long presses for two call sites. For a favourite, it builds a popup holding a delete
 * option and places it just above the pressed view. For any other kind, it hands the press to a
 * ViewActionListener.
 */
package app.epg

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.R

/**
 * Long-click listener shared by two call sites.
 *   kind=0: favourite long-press, shows a PopupWindow with a delete option
 *   else:   forwards the long-click to a ViewActionListener
 */
class LongClickHandler2(
    private val owner: Any?,     // kind 0: FavoriteViewHolder · else: ViewActionListener (or null)
    private val payload: Any?,   // kind 0: FavoritesPanelManager · else: channel id String
    private val channel: Any?,   // kind 0: ChaineTVEntity · else: ProgramGuideSchedule
    private val kind: Int,
) : View.OnLongClickListener {
    /**
     * Kind 0 always reports the press as consumed, even when the holder has no position. The other
     * kind returns the listener's result, or false when there is no listener.
     */
    override fun onLongClick(view: View): Boolean = when (kind) {
        0 -> {
            val holder = owner as FavoriteViewHolder
            val index = holder.bindingAdapterPosition
            if (index != androidx.recyclerview.widget.RecyclerView.NO_POSITION) {
                val manager = payload as FavoritesPanelManager
                // Any popup that is already open is dismissed before manager.popup is replaced, so
                // only one popup is ever shown.
                manager.dismissPopup()

                val popupView = LayoutInflater.from(manager.activity)
                    .inflate(R.layout.favorite_options_tooltip, null)
                val deleteOption = popupView.findViewById<LinearLayout>(R.id.deleteFavoriteOption)
                // Passing true makes the popup focusable, so it can take focus and key events.
                manager.popup = PopupWindow(
                    popupView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
                ).apply { animationStyle = android.R.style.Animation_Dialog }

                // The delete action receives the adapter position minus one, together with the
                // favourite's channel.
                deleteOption.setOnClickListener(
                    DeleteFavoriteAction(manager, channel as ChaineTVEntity, index - 1, 0)
                )

                val location = IntArray(2)
                view.getLocationOnScreen(location)
                // The popup has not been laid out yet, so it is measured without limits to learn
                // its size. Example: a view at x=100 with width 200 and a popup of width 120 gives
                // x=100+100-60=140. A view at y=500 and a popup of height 80 gives
                // y=500-80-10=410, which is 10 px above the view.
                popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                val xOffset = (location[0] + view.width / 2) - popupView.measuredWidth / 2
                val yOffset = location[1] - popupView.measuredHeight - 10
                manager.popup?.showAtLocation(view, Gravity.NO_GRAVITY, xOffset, yOffset)
                deleteOption.requestFocus()
            }
            true
        }
        else -> (owner as ViewActionListener?)?.onViewAction(
            view, payload as String, channel as ProgramGuideSchedule
        ) ?: false
    }
}
