package app.zalvolin

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.epg.FocusRunnable2
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager

/**
 * ZalvoLinViewHolder - ViewHolder for binding ZalvoLinItem to the TV ZalriRix card UI.
 */
class ZalvoLinViewHolder(
    val adapter: ZalvoLinAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    /** Currently bound item (for action handling). */
    var boundItem: ZalvoLinItem? = null

    /** Channel logo. */
    val channelLogo: ImageView = itemView.findViewById(R.id.ivZalvoLinChannelLogo)

    /** Backdrop image area (program icon or placeholder). */
    val backdropImage: ImageView = itemView.findViewById(R.id.ivZalvoLinBackdrop)

    /** Label block. */
    val cardTitle: TextView = itemView.findViewById(R.id.tvZalvoLinCardTitle)
    val cardSubtitle: TextView = itemView.findViewById(R.id.tvZalvoLinCardSubtitle)
    val cardMeta: TextView = itemView.findViewById(R.id.tvZalvoLinCardMeta)

    /** Optional progress affordance. */
    val progressLabel: TextView = itemView.findViewById(R.id.tvZalvoLinCardProgressLabel)
    val progressBar: ProgressBar = itemView.findViewById(R.id.pbZalvoLinCardProgress)

    /** Status badge. */
    val badgeView: TextView = itemView.findViewById(R.id.tvZalvoLinCardBadge)

    /**
     * Duration badge.
     *
     * <p>Shown only for successful recording cards when a usable recorded duration exists.</p>
     */
    val durationBadge: TextView = itemView.findViewById(R.id.tvZalvoLinCardDurationBadge)

    /**
     * Relative scroll of the outer list by [direction] rows, starting from the row that
     * contains [itemView].
     *
     * <p>Returns false when the enclosing lists or the row position cannot be found.</p>
     */
    fun scrollRelativeToItem(direction: Int, itemView: View?): Boolean {
        // Walks up the parents from the given view to find the nearest RecyclerView, which is the
        // inner list holding the card.
        var current: View? = itemView
        var recyclerView: RecyclerView? = null

        while (current != null) {
            val parent = current.parent
            if (parent is RecyclerView) {
                recyclerView = parent
                break
            }
            current = parent as? View
        }

        val view = recyclerView ?: return false
        // The inner list's own parent is the row of the outer list; its adapter position is taken
        // further down.
        val container = view.parent as? View ?: return false

        // The walk restarts from the inner list, so the next RecyclerView found above it is the
        // outer list.
        current = view
        var outerRecyclerView: RecyclerView? = null
        while (current != null) {
            val parent = current.parent
            if (parent is RecyclerView) {
                outerRecyclerView = parent
                break
            }
            current = parent as? View
        }

        val outer = outerRecyclerView ?: return false
        // Position of the row in the outer list, not of the card inside its row.
        val adapterPosition = outer.findContainingViewHolder(container)?.bindingAdapterPosition ?: RecyclerView.NO_POSITION
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return false
        }

        val targetPosition = adapterPosition + direction
        val itemCount = outer.adapter?.getItemCount() ?: 0
        // Moving past either end still returns true, so the key counts as handled and focus stays
        // put, for example direction -1 on row 0.
        if (targetPosition < 0 || targetPosition >= itemCount) {
            return true
        }

        // NO_POSITION is clamped to 0 so the focus runnable always gets a valid card index.
        val currentPosition = getBindingAdapterPosition().coerceAtLeast(0)
        val layoutManager = outer.getLayoutManager()
        // The top-snapping manager aligns the target row with the top of the list; other managers
        // use the plain scroll call.
        if (layoutManager is TopSnappingLinearLayoutManager) {
            layoutManager.scrollToPositionTopSnapped(outer, targetPosition, 0)
        } else {
            outer.scrollToPosition(targetPosition)
        }
        // Posted so focus is restored after the scroll has laid out the target row.
        outer.post(FocusRunnable2(outer, targetPosition, currentPosition))
        return true
    }
}
