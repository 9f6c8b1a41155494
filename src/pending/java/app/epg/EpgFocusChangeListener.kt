/*
 * A global focus listener for the EPG screen whose behavior is chosen by kind. Kind 0 only
 * resolves the resource names of the views losing and gaining focus, and logs any failure. Other
 * kinds record the focus time and may restore grid focus after menu navigation. They also trigger
 * a one-time program refresh after a long gap, and show or schedule the menu depending on whether
 * focus moved into the content container.
 */
package app.epg

import android.view.View
import android.view.ViewTreeObserver
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R

class EpgFocusChangeListener(
    private val fragment: EpgFragment,
    private val kind: Int,
) : ViewTreeObserver.OnGlobalFocusChangeListener {

    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        when (kind) {
            0 -> {
                try {
                    oldFocus?.let { old ->
                        if (old.id != View.NO_ID) {
                            // getResourceEntryName throws for ids that have no resource entry, and
                            // the catch below logs that failure.
                            fragment.getResources().getResourceEntryName(old.id)
                        }
                    }
                    newFocus?.let { new ->
                        if (new.id != View.NO_ID) {
                            fragment.getResources().getResourceEntryName(new.id)
                        }
                    }
                } catch (e: Exception) {
                    android.util.Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du log de changement de focus", e)
                }
            }
            else -> {
                // Every focus change marks the cache time as now; the later age check compares
                // against the previous mark.
                val previousCacheTime = fragment.lastCacheTime
                fragment.lastCacheTime = System.currentTimeMillis()
                if (fragment.focusRestorePending && !fragment.autoFocusEnabled) {
                    // Without a channel recycler the listener returns here, which also skips the
                    // refresh and menu handling below.
                    val recycler = fragment.channelRecycler ?: return
                    val menuIds = listOf(
                        R.id.menuFilmsClickable, R.id.menuSeriesClickable,
                        R.id.menuZalriRixClickable, R.id.menuChainesClickable,
                        R.id.menuSearchClickable, R.id.menuSettingsClickable
                    )
                    // When focus reaches a top menu entry in grid view, EpgFocusTask is scheduled
                    // 300 ms later.
                    if (menuIds.contains(newFocus?.id) && fragment.viewMode == ViewMode.GRID) {
                        fragment.mainHandler3.postDelayed(EpgFocusTask(fragment, recycler), 300L)
                    }
                }
                // initialTimestamp acts as a gap in milliseconds. Example: with the previous mark
                // at 10,000, now at 70,000 and a gap of 30,000, the 60,000 ms pause triggers a
                // refresh. Clearing groupsLoaded stops it from repeating until the flag is set
                // again.
                if (fragment.groupsLoaded && !fragment.autoFocusEnabled &&
                    System.currentTimeMillis() - previousCacheTime > fragment.initialTimestamp) {
                    fragment.groupsLoaded = false
                    fragment.refreshGridPrograms()
                }
                if (fragment.dataSource2 == FocusTarget.FOCUS) {
                    val container = fragment.contentContainer
                    if (container != null) {
                        if (fragment.isViewInsideContainer(newFocus)) {
                            fragment.cancelPendingRunnable()
                            // Inside the container, the menu is shown unless this is the first
                            // load and the container is already visible.
                            if (!fragment.firstLoad || container.getVisibility() != View.VISIBLE) {
                                fragment.showMenu(newFocus, true)
                            }
                        } else if (fragment.dataSource2 == FocusTarget.FOCUS) {
                            // When focus moves outside the container, any pending runnable is
                            // replaced with EpgViewAction 19. That action is kept in channelBinder
                            // and run 320 ms later on the background handler.
                            fragment.cancelPendingRunnable()
                            val pendingAction = EpgViewAction(fragment, 19)
                            fragment.channelBinder = pendingAction
                            fragment.backgroundHandler.postDelayed(pendingAction, 320L)
                        }
                    }
                }
            }
        }
    }
}
