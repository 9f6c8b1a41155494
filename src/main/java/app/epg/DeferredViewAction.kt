/*
 * A Runnable that runs one deferred UI step on target, picked by kind. Kind 0 preloads a
 * FilmsActivity focus item, 1 and 2 refocus a row of a profile list, 3 refreshes a
 * ProgramGuideAdapter3 row range, and 4 redraws two ProgramGuideAdapter items. Kind 5 focuses a
 * settings nav item, and any other kind starts a SynopsisAutoScrollView scrolling down. What first
 * and second mean depends on kind, and target must be the matching class or the cast throws
 * ClassCastException.
 */
package app.epg

import android.util.Log
import android.view.View
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.SettingsActivity
import com.albevo.wave_iptv.SynopsisAutoScrollView

class DeferredViewAction(
    private val first: Int,
    private val second: Int,
    private val kind: Int,
    private val target: Any?
) : Runnable {
    override fun run() {
        when (kind) {

            // second is passed one higher than it was stored, so it goes in as second + 1.
            0 -> {
               (target as FilmsActivity).preloadFocusItem(first, second + 1)
            }

            1 -> {
                val preferencesFragment = target as PreferencesFragment
                val deferredProfileHolder = preferencesFragment.profileLocksList?.findViewHolderForAdapterPosition(first)
                // When the row at adapter position first has no view holder in the current layout,
                // such as when it is scrolled off, nothing is focused.
                if (deferredProfileHolder != null) {
                    // A second of -1 means the whole row, and any other value is a child view id
                    // inside it.
                    val viewToFocus = if (second != -1) {
                        deferredProfileHolder.itemView.findViewById<View?>(second)
                    } else {
                        deferredProfileHolder.itemView
                    }
                    // If the child is missing or can't take focus, focus falls back to the row
                    // itself.
                    if (viewToFocus != null && viewToFocus.isFocusable) {
                        viewToFocus.requestFocus()
                    } else {
                        deferredProfileHolder.itemView.requestFocus()
                    }
                }
            }

            2-> {
                val profileSelectionActivity = target as ProfileSelectionActivity
                // Kind 2 is the same focus logic as kind 1, run on the profile selection list.
                val deferredProfileHolder = profileSelectionActivity.profilesRecyclerView.findViewHolderForAdapterPosition(first)
                if (deferredProfileHolder != null) {
                    val viewToFocus = if (second != -1) {
                        deferredProfileHolder.itemView.findViewById<View?>(second)
                    } else {
                        deferredProfileHolder.itemView
                    }
                    if (viewToFocus != null && viewToFocus.isFocusable) {
                        viewToFocus.requestFocus()
                    } else {
                        deferredProfileHolder.itemView.requestFocus()
                    }
                }
            }

            3->
            {
                (target as ProgramGuideAdapter3).refreshRowRange(first, second)
            }

            // first and second are two adapter positions, and both are redrawn.
            4 -> {
                (target as ProgramGuideAdapter).notifyItemChanged(first)
                (target).notifyItemChanged(second)
            }

            5 -> {
                val s = target as SettingsActivity
                // first is the request number captured when this was posted. If a newer nav
                // request has bumped the counter since, this stale one is dropped.
                if(first != s.navRequestCounter) return
                val view = s.findNavItemView(second)
                 if(view != null) {
                    SettingsActivity.ensureFocusable(view)
                    view.requestFocus()
                 }
            }

            else->
            {
                var view = target as SynopsisAutoScrollView
                // Nothing happens once auto-scroll has stopped or the user has paused it.
                if (view.autoScrolling && !view.userPaused) {
                    if (!SynopsisAutoScrollView.canScroll(view)) {
                        view.stopAutoScroll()
                    } else {
                        val LOG_TAG = "SynopsisAutoScrollView"
                        Log.d(LOG_TAG , "scrollRunnable : fin pause haut, descente")
                        // first is the end y and second the current y. For example, 900 and 100
                        // give a distance of 800 px.
                        val distance = first - second
                        // Integer math at 200 px/s gives 800 * 1000 / 200 = 4000 ms. A 100 px
                        // distance gives 500, which is raised to the 1000 ms floor.
                        val duree = Math.max(1000, distance * 1000 / view.scrollSpeedPxPerSec)
                        view.scroller.startScroll(
                            0, second,
                            0, distance, duree
                        )
                        // The pause at the top is over, so the view is no longer held at the
                        // start.
                        view.startPaused = false
                        view.postInvalidateOnAnimation()
                    }
                }

            }
        }
    }
}
