/*
 * Switches the EPG fragment between the program guide and a channel grid on the same screen; mode
 * 0 shows the grid and any other mode shows the guide. The grid's adapter, layout manager, view
 * cache and spacing are built the first time the grid is shown, tracked by gridAdapterOrNull. In
 * both directions the incoming view fades from transparent to opaque over 150 ms, then an
 * EpgFragmentTask runs. The toggle button's label and icon are then set for the other mode.
 */
package app.epg

import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

class ViewSwitchRunnable(
    private val fragment: EpgFragment,
    private val headerView: View?,
    private val footerView: View?,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // The guide and the grid share one frame: the guide is hidden under the grid.
                fragment.programRecycler.visibility = View.GONE
                headerView?.setVisibility(View.GONE)
                footerView?.setVisibility(View.GONE)
                // Setup runs only once; later switches reuse the same adapter and decorations, so
                // spacing is not added twice.
                if (fragment.gridAdapterOrNull == null) {
                    val adapter = GridChannelAdapter(
                        fragment.requireContext(),
                        fragment,
                        { channel -> EpgCallback(fragment, 19).invoke(channel) },
                        VideoPlayerHost(fragment, 2)
                    )
                    fragment.gridAdapterOrNull = adapter
                    fragment.channelRecycler?.setAdapter(adapter)
                    fragment.channelRecycler?.setLayoutManager(
                        GridLayoutManager(
                            fragment.requireContext(),
                            fragment.resources.getInteger(R.integer.grid_columns_count)
                        )
                    )
                    fragment.channelRecycler?.setHasFixedSize(true)
                    val gridLayoutManager = fragment.channelRecycler?.getLayoutManager() as? GridLayoutManager
                    if (gridLayoutManager != null) {
                        // Caches four rows of cards; for example, 5 columns keeps 20 views.
                        fragment.channelRecycler?.setItemViewCacheSize(gridLayoutManager.spanCount * 4)
                    }
                    fragment.channelRecycler?.setItemAnimator(DefaultItemAnimator())
                    fragment.channelRecycler?.addItemDecoration(
                        GridSpacingDecoration(
                            fragment.resources.getDimensionPixelSize(R.dimen.grid_spacing_horizontal),
                            fragment.resources.getDimensionPixelSize(R.dimen.grid_spacing_vertical)
                        )
                    )
                    // The focused channel is set only when the adapter is first created.
                    fragment.gridAdapter.setFocusedChannel(fragment.selectedChannelId)
                }
                // The cards take the channels on show and their programmes on now before the grid fades in.
                fragment.refreshSchedule()
                // Alpha is zeroed before the grid becomes visible, so it never appears at full
                // opacity before the fade.
                fragment.channelRecycler?.setAlpha(0f)
                fragment.channelRecycler?.setVisibility(View.VISIBLE)
                fragment.channelRecycler?.animate()
                    ?.alpha(1f)
                    ?.setDuration(150L)
                    ?.withEndAction(EpgFragmentTask(fragment, 20))
                    ?.start()
                // The button names the mode it will switch to next, not the current one.
                fragment.toggleViewButton?.setText(R.string.programguide_mode_epg)
                fragment.toggleViewButton?.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_list_view,
                    0,
                    0,
                    0
                )
                // Focus navigation is recomputed because the grid now takes the place of the
                // guide.
                fragment.updateNextFocusRight()
            }
            else -> {
                // In the reverse direction the grid is hidden and the guide's list, header and
                // footer are shown.
                fragment.channelRecycler?.visibility = View.GONE
                fragment.programRecycler.visibility = View.VISIBLE
                headerView?.setVisibility(View.VISIBLE)
                footerView?.setVisibility(View.VISIBLE)
                // Here programGuideGrid is the view that fades in, not programRecycler.
                fragment.programGuideGrid?.setAlpha(0f)
                fragment.programGuideGrid?.animate()
                    ?.alpha(1f)
                    ?.setDuration(150L)
                    ?.withEndAction(EpgFragmentTask(fragment, 14))
                    ?.start()
                // Shows the grid label and icon, since the grid is now the other mode.
                fragment.toggleViewButton?.setText(R.string.programguide_mode_grid)
                fragment.toggleViewButton?.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_grid_view,
                    0,
                    0,
                    0
                )
            }
        }
    }
}
