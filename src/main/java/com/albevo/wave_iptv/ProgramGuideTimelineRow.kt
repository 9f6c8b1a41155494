package com.albevo.wave_iptv

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The guide's row of time labels. It scrolls along with the program rows; [currentScrollOffset]
 * is its horizontal offset in pixels from the start of the day.
 */
open class ProgramGuideTimelineRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    var currentScrollOffset: Int = 0
        private set

    override fun onScrolled(dx: Int, dy: Int) {
        super.onScrolled(dx, dy)
        currentScrollOffset += dx
    }

    fun resetScrollOffset() {
        currentScrollOffset = 0
        scrollToPosition(0)
    }
}
