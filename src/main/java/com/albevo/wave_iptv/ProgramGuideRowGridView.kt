package com.albevo.wave_iptv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.epg.GlobalLayoutHandler

/**
 * The horizontal list of one channel's programs in the guide. It knows the guide fragment and
 * manager it draws for and the channel it shows; [globalLayoutListener] runs once after a bind
 * that scrolled the row (registered while [isLayoutListenerRegistered]) and refreshes the
 * programs' progress bars.
 */
class ProgramGuideRowGridView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    @JvmField var programGuideFragment: ProgramGuideFragment? = null
    @JvmField var currentChannel: Any? = null
    @JvmField var isLayoutListenerRegistered = false
    @JvmField val globalLayoutListener = GlobalLayoutHandler(this, 2)

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }

    /** The manager of the fragment set by [setProgramGuideFragment]. */
    val programGuideManager: ProgramGuideManager<app.epg.SimpleProgram>
        get() = (programGuideFragment ?: error("ProgramGuideRowGridView has no guide fragment")).programScheduler

    fun setProgramGuideFragment(fragment: ProgramGuideFragment) {
        programGuideFragment = fragment
    }

    fun setChannel(channel: Any?) {
        currentChannel = channel
    }

    companion object {
        /** After the row's layout: every program cell shows how much of it has aired now. */
        @JvmStatic
        fun onLayoutComplete(row: ProgramGuideRowGridView) {
            val now = System.currentTimeMillis()
            for (i in 0 until row.childCount) {
                (row.getChildAt(i) as? ProgramGuideItemView)?.updateProgress(now)
            }
        }

        /** Drops the focus a program cell of the row holds, so the row can be focused afresh. */
        @JvmStatic
        fun resetRowFocus(row: ProgramGuideRowGridView) {
            val focused: View? = row.focusedChild
            if (focused != null) row.clearChildFocus(focused)
        }
    }
}
