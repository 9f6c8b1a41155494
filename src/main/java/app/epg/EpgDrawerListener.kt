/*
 * Handles focus when a navigation drawer moves, for two hosts chosen by kind: kind 0 treats target
 * as an EpgFragment, and any other kind treats it as a FilmsActivity. While the drawer is dragged
 * or settling, focus into its children is blocked. Once it comes to rest, focus is allowed again
 * and sent either to a remembered or recomputed row in the drawer's group list, or back to the
 * host's main list if the drawer ended closed. The remembered positions,
 * pendingDrawerFocusPosition and pageIndex, are reset to -1 after each use, so a caller must set
 * them again before every opening.
 */
package app.epg

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import kotlin.math.max

class EpgDrawerListener(
    private val target: Any,
    private val kind: Int,
) : DrawerLayout.DrawerListener {

    /**
     * Slide and close events do nothing for any kind, so all focus work waits for STATE_IDLE in
     * onDrawerStateChanged.
     */
    override fun onDrawerSlide(view: View, slideOffset: Float) { when (kind) {
        1 -> {}
        else -> {}
    } }

    override fun onDrawerOpened(view: View) { when (kind) {
        // Only the EpgFragment host refreshes its group counts, each time the drawer finishes
        // opening.
        0 -> (target as EpgFragment).refreshGroupCounts()
        else -> {}
    } }

    override fun onDrawerClosed(view: View) { when (kind) {
        1 -> {}
        else -> {}
    } }

    override fun onDrawerStateChanged(state: Int) { when (kind) {
        0 -> {
            val fragment = target as EpgFragment
            // State changes that arrive after the fragment is detached are ignored.
            if (fragment.isAdded) {
                when (state) {
                    DrawerLayout.STATE_IDLE -> {
                        // At rest the drawer's children can take focus again, which undoes the
                        // block set while the drawer moved.
                        fragment.requireDrawerLayout().descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
                        if (fragment.requireDrawerLayout().isOpen()) {
                            var tempPosition = fragment.pendingDrawerFocusPosition
                            // -1 means no position was left by the caller, so one is derived from
                            // selectedGroupId. Example: group 42 found at adapter index 3 gives 3.
                            // A group that is not found, an unset id (-1) or a missing adapter
                            // gives 0.
                            if (tempPosition == -1) {
                                Log.w(
                                    "com.albevo.wave_iptv.EpgFragment",
                                    "DrawerListener: pendingDrawerFocusPosition est -1. Recalcul basé sur selectedGroupId."
                                )
                                val adapter = fragment.channelGroupAdapter
                                tempPosition = if (adapter != null) {
                                    val groupId = fragment.selectedGroupId
                                    if (groupId != -1L) {
                                        val found = adapter.indexOfGroupId(groupId)
                                        if (found == -1) {
                                            Log.w(
                                                "com.albevo.wave_iptv.EpgFragment",
                                                "DrawerListener: Groupe actif (ID: " + fragment.selectedGroupId + ") non trouvé. Fallback sur 0."
                                            )
                                            0
                                        } else {
                                            found
                                        }
                                    } else {
                                        0
                                    }
                                } else {
                                    0
                                }
                            }
                            var finalPosition = tempPosition
                            // Move focus onto the selected group inside the open drawer
                            val groupAdapter = fragment.channelGroupAdapter
                            if (!fragment.isAdded) {
                                Log.w(
                                    "com.albevo.wave_iptv.EpgFragment",
                                    "setFocusInDrawer: Fragment non attaché."
                                )
                            } else if (groupAdapter != null && fragment.drawer != null && fragment.requireDrawerLayout().isOpen()) {
                                // A position outside the adapter's range falls back to the first
                                // row; for example, 7 with 5 items becomes 0.
                                if (finalPosition < 0 || finalPosition >= groupAdapter.itemCount) {
                                    finalPosition = 0
                                }
                                val layoutManager = fragment.recyclerViewChannelGroups.layoutManager
                                if (layoutManager == null) {
                                    Log.e(
                                        "com.albevo.wave_iptv.EpgFragment",
                                        "setFocusInDrawer: LayoutManager est null."
                                    )
                                } else {
                                    // A LinearLayoutManager places the row at the top edge, while
                                    // other managers only scroll it into view.
                                    if (layoutManager is LinearLayoutManager) {
                                        layoutManager.scrollToPositionWithOffset(finalPosition, 0)
                                    } else {
                                        layoutManager.scrollToPosition(finalPosition)
                                    }
                                    // The focus request is posted rather than run at once, so it
                                    // runs after this callback returns and the scroll has been
                                    // issued.
                                    fragment.recyclerViewChannelGroups.clearFocus()
                                    fragment.recyclerViewChannelGroups.post(DelayedFocusTask(fragment, finalPosition, 0))
                                }
                            } else {
                                Log.w(
                                    "com.albevo.wave_iptv.EpgFragment",
                                    "setFocusInDrawer: Conditions non remplies (adapter/drawer non prêt ou fermé)."
                                )
                            }
                            // The position is reset even when focusing was skipped, so a later
                            // opening recomputes it from selectedGroupId.
                            fragment.pendingDrawerFocusPosition = -1
                        } else {
                            // When the drawer comes to rest closed, focus goes back to the
                            // channels and the hasFavorites flag is cleared.
                            fragment.requestChannelsFocus()
                            if (fragment.hasFavorites) {
                                fragment.hasFavorites = false
                            }
                        }
                    }
                    DrawerLayout.STATE_DRAGGING,
                    DrawerLayout.STATE_SETTLING -> {
                        // Blocking descendant focus during motion keeps key-driven focus from
                        // landing on rows that are still moving.
                        fragment.requireDrawerLayout().descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    }
                }
            }
        }
        else -> {
            val activity = target as FilmsActivity
            when (state) {
                DrawerLayout.STATE_IDLE -> {
                    activity.drawerLayout.setDescendantFocusability(
                        ViewGroup.FOCUS_AFTER_DESCENDANTS
                    )
                    // When the drawer comes to rest closed, the activity's main list takes focus
                    // back.
                    if (!activity.drawerLayout.isOpen()) {
                        activity.requestListFocus()
                    } else {
                        val restorePosition = activity.pageIndex
                        val restoreView = activity.groupsRecycler
                        if (restoreView != null && activity.drawerLayout.isOpen()) {
                            // max(0, ...) turns the unset -1 into the first row: pageIndex -1
                            // focuses row 0, and pageIndex 4 focuses row 4.
                            restoreView.post(
                                FilmsFocusTask(
                                    activity,
                                    max(0, restorePosition),
                                    10
                                )
                            )
                        }
                        // The index is cleared after each opening, so an unset value next time
                        // again means row 0.
                        activity.pageIndex = -1
                    }
                }

                DrawerLayout.STATE_DRAGGING,
                DrawerLayout.STATE_SETTLING -> {
                    activity.drawerLayout.setDescendantFocusability(
                        ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    )
                }
            }
        }
    } }

}
