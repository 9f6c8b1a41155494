/*
 * Runs as a posted task. It finds the channel holder at targetChannelIndex and takes the nested
 * program RecyclerView inside it. It then picks a program index: the fragment's saved index for
 * this channel id, else the timeline's program at the current time, else 0 if the row has items.
 * With an index and a row, it sets the timeline focus time and posts a second task on the row;
 * otherwise it focuses the channel row instead. targetChannelIndex is a shared IntRef, so the
 * value read is the one current when the task runs.
 */
package app.epg

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import kotlin.jvm.internal.Ref

/**
 * Moves focus back to the target channel row and the program to show in it.
 * Mode 0 restores unconditionally; any other mode only when nothing blocks the
 * focus restore and falls back to focusing the row itself.
 */
class EpgFocusRunnable2(
    val fragment: EpgFragment,
    val targetChannelIndex: Ref.IntRef,
    val targetChannelIdStr: String,
    val mode: Int
) : Runnable {

    override fun run() {
        // Stays null when the channel holder is not laid out, which sends the code to the
        // row-level fallback.
        var row: RecyclerView? = null
        when (mode) {
            0 -> {
                // findViewHolderForAdapterPosition returns null for a position with no bound view,
                // so itemView may be null as well.
                val holder = fragment.channelRecycler().findViewHolderForAdapterPosition(targetChannelIndex.element)
                val itemView: View? = holder?.itemView
                if (itemView != null) {
                    row = itemView.findViewById<RecyclerView>(R.id.row)
                }
                val now = System.currentTimeMillis()
                val programIndex = Ref.IntRef()
                // A saved index wins; the timeline lookup at the current time runs only when
                // findSavedProgramIndex returns null.
                val savedIndex = fragment.findSavedProgramIndex(targetChannelIndex.element, targetChannelIdStr)
                val timeline = fragment.timeline
                programIndex.element = savedIndex ?: timeline.findProgramIndexAtTime(targetChannelIndex.element, now)
                // No matching program: fall back to the first one if the row has any.
                if (programIndex.element < 0) {
                    val itemCount = row?.adapter?.itemCount ?: 0
                    if (itemCount > 0) {
                        programIndex.element = 0
                    }
                }
                // A negative index here means no program matched and the row is missing or empty.
                if (programIndex.element >= 0 && row != null) {
                    val savedTime = fragment.findSavedProgramTime(targetChannelIdStr)
                    // The saved program time, else now, is set before the post, so it is in place
                    // when the posted task runs.
                    timeline.setFocusTime(savedTime ?: now)
                    // post defers the task to a later turn of the row's message queue instead of
                    // running it inside this one.
                    row.post(androidx.emoji2.text.l_2(row, programIndex, itemView, 27))
                } else {
                    itemView?.requestFocus()
                }
            }
            else -> {
                // Does nothing while a popup is showing or the fragment blocks focus restore.
                if (fragment.activePopup == null && !fragment.isFocusRestoreBlocked()) {
                    if (!fragment.channelRecycler().hasFocus()) {
                        fragment.channelRecycler().requestFocus()
                    }
                    val holder = fragment.channelRecycler().findViewHolderForAdapterPosition(targetChannelIndex.element)
                    val itemView: View? = holder?.itemView
                    if (itemView != null) {
                        row = itemView.findViewById<RecyclerView>(R.id.row)
                    }
                    val now = System.currentTimeMillis()
                    val programIndex = Ref.IntRef()
                    val savedIndex = fragment.findSavedProgramIndex(targetChannelIndex.element, targetChannelIdStr)
                    val timeline = fragment.timeline
                    programIndex.element = savedIndex ?: timeline.findProgramIndexAtTime(targetChannelIndex.element, now)
                    if (programIndex.element < 0) {
                        val itemCount = row?.adapter?.itemCount ?: 0
                        if (itemCount > 0) {
                            programIndex.element = 0
                        }
                    }
                    if (programIndex.element >= 0 && row != null) {
                        val savedTime = fragment.findSavedProgramTime(targetChannelIdStr)
                        timeline.setFocusTime(savedTime ?: now)
                        row.post(androidx.media3.exoplayer.audio.i_2(10, fragment, row, programIndex, itemView))
                    } else if (fragment.activePopup == null && !fragment.isFocusRestoreBlocked() &&
                        fragment.focusRowView(itemView, fragment.channelRecycler())
                    ) {
                        fragment.traceFocus("restorePreciseFocus:rowFallback")
                    }
                }
            }
        }
    }
}
