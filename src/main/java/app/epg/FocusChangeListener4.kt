/*
 * One global focus listener whose clamped value picks both the type that target is cast to and the
 * reaction to each focus change. Four of the five branches walk up the parent chain of the new or
 * old focused view to decide whether focus lies inside a given container, then update that
 * target's state: hero auto-advance on ZalriRixFragment, long-press reset on GuideKeyHandler, the
 * selected schedule on ProgramGuideGridView, the row highlight on ProgramGuideRowViewHolder and
 * the spotlight reveal on SerieDetailsActivity. A clamped value that does not match the target's
 * type fails with a ClassCastException at the cast.
 */
package app.epg

import android.view.View
import android.view.ViewParent
import android.view.ViewTreeObserver
import com.albevo.wave_iptv.ZalriRixFragment
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.ProgramGuideItemView
import com.albevo.wave_iptv.SerieDetailsActivity

internal class FocusChangeListener4(
    private val target: Any,
    private val clamped: Int
) : ViewTreeObserver.OnGlobalFocusChangeListener {
    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        when (clamped) {
            0 -> {
                val boxA = target as ZalriRixFragment
                val navFocused = ZalriRixFragment.isDescendant(boxA.heroContainer, newFocus)
                // Only a change in hero focus acts: gaining it with pauseHeroOnFocus removes the
                // pending clearRunnable, while losing it, or gaining it with the setting off,
                // schedules auto-advance again.
                if (boxA.heroFocused != navFocused) {
                    boxA.heroFocused = navFocused
                    if (navFocused && boxA.settings.pauseHeroOnFocus) {
                        boxA.handler.removeCallbacks(boxA.clearRunnable)
                    } else {
                        boxA.scheduleAutoAdvance()
                    }
                }
            }

            1 -> {
                val boxB = target as GuideKeyHandler
                // While a long press is active, the walk up from newFocus ends at gridView if
                // focus stayed inside the grid; reaching a null parent, including a null newFocus,
                // means focus left and the long press is reset.
                if (boxB.longPressActive) {
                    var v: View? = newFocus
                    while (true) {
                        if (v == null) {
                            boxB.resetLongPress()
                            break
                        } else if (v === boxB.gridView) {
                            break
                        } else {
                            val n = v.parent
                            v = if (n is View) n else null
                        }
                    }
                }
            }

            2 -> {
                val boxC = target as ProgramGuideGridView
                // lastFocusedView is consumed on every change: it is compared once to suppress the
                // focus-lost notice, then cleared.
                if (newFocus !== boxC.lastFocusedView) {
                    boxC.notifyFocusLost(newFocus)
                }
                boxC.lastFocusedView = null
                // If newFocus lies inside the grid, an item view's schedule is reported only when
                // no selectedItemView is pending or it is that same view, and selectedItemView is
                // cleared before returning.
                if (newFocus != null) {
                    var parent: ViewParent? = newFocus.parent
                    while (parent != null) {
                        if (parent === boxC) {
                            boxC.focusedItemView = newFocus
                            val current2 = newFocus
                            if (current2 is ProgramGuideItemView) {
                                val selected = boxC.selectedItemView
                                if (selected == null || selected == current2) {
                                    val schedule = current2.schedule
                                    val cb = boxC.callback
                                    if (cb != null) {
                                        (cb as ProgramGuideFragment).onScheduleSelected(schedule as com.albevo.wave_iptv.ProgramGuideSchedule<app.epg.SimpleProgram>?)
                                    }
                                    ProgramListUtils.currentSchedule = schedule
                                }
                            }
                            boxC.selectedItemView = null
                            return
                        }
                        parent = parent.parent
                    }
                }

                // Focus left the grid
                if (boxC.pendingFocusRequest != null) {
                    // With a pending focus request the grid takes focus back and applies it;
                    // otherwise the callback is told that no schedule is selected.
                    boxC.requestFocus()
                    boxC.applyPendingFocus()
                } else {
                    val cb = boxC.callback
                    if (cb != null) {
                        (cb as ProgramGuideFragment).onScheduleSelected(null)
                    }
                }
            }

            3 -> {
                val boxD = target as ProgramGuideRowViewHolder
                var v2: View? = newFocus
                var rowFocused = false
                // Walk up until the program row is found; reaching the item container ends the search
                while (v2 != null) {
                    if (v2 == boxD.programRow) {
                        rowFocused = true
                        break
                    }
                    if (v2 == boxD.itemContainer) {
                        break
                    }

                    val n2 = v2.parent
                    v2 = if (n2 is View) n2 else null
                }
                boxD.isFocused = rowFocused
                // The channel name is selected only when the row is not itself selected and is
                // focused or hovered; for example, unselected, unfocused but hovered gives true,
                // while any selected row gives false.
                boxD.channelNameView.isSelected =
                    if (boxD.isSelected || (!rowFocused && !boxD.isHovered)) false else true
                boxD.updateBackground()
            }

            else -> {
                val boxE = target as SerieDetailsActivity
                // Acts only when not scrolling and focus moves away from a view inside
                // seasonRecycler; the walk stops at the first parent that is not a View, so other
                // moves fall through with no effect.
                if (!boxE.detailsScrolling && oldFocus != null && newFocus != null) {
                    var src: ViewParent? = oldFocus.parent
                    while (src is View) {
                        if (src === boxE.seasonRecycler) {
                            // Only react when focus moves from the seasons into the episodes or the spotlight panel
                            if (newFocus !== boxE.spotlightPanel) {
                                var p: ViewParent? = newFocus.parent
                                var z3 = false
                                while (p is View) {
                                    if (p === boxE.episodesRecycler || p === boxE.spotlightPanel) {
                                        z3 = true
                                        break
                                    }
                                    p = p.parent
                                }
                                if (!z3) {
                                    return
                                }
                            }
                            val panel = boxE.spotlightPanel
                            // A panel still at visibility 8 and not marked visible is made
                            // invisible, so it takes part in layout, starting fully transparent
                            // and shifted 20 pixels down, and its parent is asked to lay out
                            // again.
                            if (panel != null && !boxE.spotlightVisible && panel.visibility == 8) {
                                panel.alpha = 0.0f
                                panel.translationY = 20.0f
                                panel.visibility = View.INVISIBLE
                                val parent = panel.parent
                                if (parent is View) {
                                    parent.requestLayout()
                                }
                            }
                            boxE.detailsScroll.post(SerieDetailsTask(boxE, 9))
                            return
                        }
                        src = src.parent
                    }
                }
            }
        }
    }
}
