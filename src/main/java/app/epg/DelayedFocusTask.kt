/*
 * A Runnable meant to be posted for later that moves focus in the EPG fragment according to
 * option. Option 0 focuses the group row at position in the open drawer, falling back to the group
 * list as a whole. Option 1 asks the fragment to retry focus at the next position. Option 2 and
 * any value above 3 focus the guide row at position if it is laid out.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment

class DelayedFocusTask(
    private val fragment: EpgFragment,
    private val position: Int,
    private val option: Int
) : Runnable {

    override fun run() {
        when (option) {
            0 -> {
                // Stops when the fragment is detached or its drawer is closed or null, since no
                // drawer row is there to take focus.
                if (!fragment.isAdded || fragment.drawerLayout?.isOpen != true) {
                    Log.w(
                        "com.albevo.wave_iptv.EpgFragment",
                        "setFocusInDrawer (RV.post): Conditions non remplies (fragment/drawer)."
                    )
                    return
                }

                val layoutManager = fragment.recyclerViewChannelGroups.getLayoutManager()
                if (layoutManager == null) {
                    Log.e("com.albevo.wave_iptv.EpgFragment", "setFocusInDrawer (RV.post): LayoutManager null.")
                    return
                }

                val vh = fragment.recyclerViewChannelGroups.findViewHolderForAdapterPosition(position)
                val itemView = vh?.itemView
                // A null holder means the row is not laid out; focus then goes to the group list
                // itself unless it already has it.
                if (itemView != null && itemView.isFocusable()) {
                    if (!itemView.requestFocus()) {
                        Log.w(
                            "com.albevo.wave_iptv.EpgFragment",
                            "setFocusInDrawer (RV.post): requestFocus a échoué sur l'item. Le RV avait-il le focus?"
                        )
                    }
                } else {
                    Log.w(
                        "com.albevo.wave_iptv.EpgFragment",
                        "setFocusInDrawer (RV.post): Item $position non trouvé/focusable. Tentative de focus sur RV."
                    )
                    if (!fragment.recyclerViewChannelGroups.hasFocus()) {
                        fragment.recyclerViewChannelGroups.requestFocus()
                    }
                }
            }
            1 -> {
                fragment.scheduleFocusRetry(position + 1)
            }
            2 -> {
                val vh = fragment.recyclerViewEpg()
                    .findViewHolderForAdapterPosition(position)
                    ?: return
                vh.itemView?.requestFocus()
            }
            // Scrolls the guide first and only asks for focus 200 ms later through option 4,
            // giving the list time to lay out the row at position.
            3 -> {
                fragment.recyclerViewEpg().scrollToPosition(position)
                fragment.recyclerViewEpg().postDelayed(
                    DelayedFocusTask(fragment, position, 4),
                    200
                )
            }
            else -> {
                val vh = fragment.recyclerViewEpg()
                    .findViewHolderForAdapterPosition(position)
                vh?.itemView?.requestFocus()
            }
        }
    }
}
