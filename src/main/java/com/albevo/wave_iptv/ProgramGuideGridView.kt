package com.albevo.wave_iptv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.leanback.widget.VerticalGridView

/**
 * The vertical list of channel rows of the program guide. It remembers the program item that
 * holds focus ([focusedItemView]), the one a focus change should select ([selectedItemView]) and
 * a focus request to replay when focus comes back ([pendingFocusRequest]); [callback] is the
 * guide fragment told about the selected schedule.
 */
class ProgramGuideGridView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : VerticalGridView(context, attrs, defStyle) {

    @JvmField var callback: Any? = null
    @JvmField var lastFocusedView: View? = null
    @JvmField var focusedItemView: View? = null
    @JvmField var selectedItemView: View? = null
    @JvmField var highlightedItem: View? = null
    @JvmField var pendingFocusRequest: View? = null

    val isAttached: Boolean get() = isAttachedToWindow

    /** Tells [callback] the programme that takes the focus in the rows (null when focus leaves them). */
    private val focusChangeListener = app.epg.FocusChangeListener4(this, 2)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalFocusChangeListener(focusChangeListener)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalFocusChangeListener(focusChangeListener)
        super.onDetachedFromWindow()
    }

    /** Marks [item] as highlighted (null clears it) and redraws the old and new items. */
    fun setHighlightedItem(item: View?) {
        val previous = highlightedItem
        highlightedItem = item
        previous?.isActivated = false
        item?.isActivated = true
    }

    /** Focus left the grid for [newFocus]: forget the focused item. */
    fun notifyFocusLost(newFocus: View?) {
        if (focusedItemView != null && focusedItemView !== newFocus) focusedItemView = null
    }

    /** Replays the remembered focus request, when it is still a child of this grid. */
    fun applyPendingFocus() {
        val target = pendingFocusRequest ?: return
        pendingFocusRequest = null
        if (EpgFragment.isDescendantOf(target, this)) target.requestFocus()
    }

    /** Gives focus back to the last focused program, else to the selected row. */
    fun requestProgramFocus(): Boolean {
        val target = focusedItemView?.takeIf { it.isAttachedToWindow && EpgFragment.isDescendantOf(it, this) }
        if (target != null && target.requestFocus()) return true
        val row = layoutManager?.findViewByPosition(selectedPosition.coerceAtLeast(0))
        return row?.requestFocus() ?: requestFocus()
    }
}
