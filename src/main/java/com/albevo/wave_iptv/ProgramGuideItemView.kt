package com.albevo.wave_iptv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import app.epg.ProgramGuideSchedule
import app.epg.ProgramListUtils

/**
 * One program cell of the guide: the schedule it shows, its title and the progress of a program
 * on air. [ProgramItemViewHolder][app.epg.ProgramItemViewHolder] binds it; the padding and
 * height read at inflation are the values each bind starts from.
 */
class ProgramGuideItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** A title that can hold back layout requests while its padding is changed. */
    class TitleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        AppCompatTextView(context, attrs) {
        var suppressLayout = false

        override fun requestLayout() {
            if (!suppressLayout) super.requestLayout()
        }
    }

    @get:JvmName("scheduleValue")
    var schedule: ProgramGuideSchedule? = null

    /** The schedule bound to this cell; cleared when the view is recycled. */
    var boundSchedule: ProgramGuideSchedule?
        get() = schedule
        set(value) { schedule = value }

    lateinit var titleView: TitleView
    lateinit var progressBar: ProgressBar

    var baseHeight = 0
    var titlePaddingStart = 0
    var titlePaddingEnd = 0
    var titlePaddingTop = 0
    var titlePaddingBottom = 0
    var isUpdatingPadding = false
    var titlePrefixWidth = 0

    /** A program that has not started yet shows in the state_is_future colors. */
    var isFuture = false
        set(value) {
            if (field != value) {
                field = value
                refreshDrawableState()
            }
        }

    fun getSchedule(): ProgramGuideSchedule? = schedule

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleView = findViewById(R.id.programguide_item_program_title)
        progressBar = findViewById(R.id.programguide_item_program_progress)
        titlePaddingStart = titleView.paddingStart
        titlePaddingEnd = titleView.paddingEnd
        titlePaddingTop = titleView.paddingTop
        titlePaddingBottom = titleView.paddingBottom
        baseHeight = layoutParams?.height?.takeIf { it > 0 }
            ?: resources.getDimensionPixelSize(R.dimen.programguide_item_height)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (isFuture) View.mergeDrawableStates(state, FUTURE_STATE)
        return state
    }

    /**
     * Shows how much of the program has aired at [nowMillis], in the same pixels as the cell's
     * width; programs not on air hide the bar.
     */
    fun updateProgress(nowMillis: Long) {
        val s = schedule
        if (s == null || s.isGap || nowMillis < s.startsAtMillis || nowMillis >= s.endsAtMillis) {
            progressBar.visibility = View.GONE
            return
        }
        progressBar.visibility = View.VISIBLE
        progressBar.progress = ProgramListUtils.widthBetween(s.startsAtMillis, nowMillis)
    }

    /** Lays the cell out again with the values of the last bind. */
    fun refreshLayout() {
        requestLayout()
        invalidate()
    }

    private companion object {
        val FUTURE_STATE = intArrayOf(R.attr.state_is_future)
    }
}
