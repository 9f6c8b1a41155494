/*
 * Loads a new channel list and current-program map into the fragment's grid adapter, passing only
 * ListItem entries and treating the map as keyed by String. In grid view, with the favorites group
 * shown, favoritesOnly unset, no menu and no open drawer, it then posts EpgFragmentTask 9. It also
 * clears favoritesOnly and applies the default layout spec. A failure there is logged and ends
 * run, so no fade and no o_2 post happen.
 */
package app.epg

import android.util.Log
import androidx.activity.o_2
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import java.util.ArrayList
import java.util.LinkedHashMap

class GridUpdateRunnable(
    @JvmField val fragment: EpgFragment,
    @JvmField val channels: ArrayList<*>,
    @JvmField val currentPrograms: LinkedHashMap<*, *>,
    @JvmField val animate: Boolean,
    @JvmField val groupName: String,
    @JvmField val programCount: Int
) : Runnable {

    override fun run() {
        try {
            val adapter = fragment.gridAdapter
            @Suppress("UNCHECKED_CAST")
            adapter.updateData(channels.filterIsInstance<ListItem>(), currentPrograms as Map<String, ProgramGuideSchedule>)

            if (fragment.viewMode == ViewMode.GRID &&
                fragment.currentGroupName == fragment.getString(R.string.favoris) &&
                !fragment.favoritesOnly &&
                !fragment.menuVisible &&
                (fragment.drawerLayout == null || !fragment.requireDrawerLayout().isOpen)
            ) {
                val recyclerView = fragment.channelRecycler
                recyclerView?.post(EpgFragmentTask(fragment, 9))
            }

            if (fragment.favoritesOnly) {
                fragment.favoritesOnly = false
            }

            fragment.applyLayoutSpec(DefaultLayoutSpec.INSTANCE)
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de la mise \u00e0 jour des donn\u00e9es de la grille", e)
            return
        }
        try {
            // Fades from 0.8 to 1 over 150 ms only if animate is set and the list is fully opaque.
            // Without animate, any partial alpha snaps back to 1.
            if (animate && fragment.channelRecycler?.alpha == 1.0f) {
                fragment.channelRecycler?.setAlpha(0.8f)
                fragment.channelRecycler?.animate()?.alpha(1.0f)?.setDuration(150L)?.start()
            } else if (!animate && fragment.channelRecycler?.alpha != 1.0f) {
                fragment.channelRecycler?.setAlpha(1.0f)
            }
            fragment.channelRecycler?.post(
                o_2(fragment, this.groupName, this.programCount, 8)
            )
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de la mise \u00e0 jour des donn\u00e9es de la grille", e)
        }
    }
}
