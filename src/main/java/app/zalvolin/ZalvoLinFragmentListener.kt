package app.zalvolin

import android.view.View

/**
 * Callbacks from the "My Wave" hub to its parent fragment (the hub takes its parent fragment as
 * this listener in onAttach; with another host every callback is skipped).
 */
interface ZalvoLinFragmentListener {
    /** A card was chosen (click, or a tab click that acts on the section's current card). */
    fun onZalvoLinItemAction(item: ZalvoLinItem)

    /** Long press / menu key on a card; true when the parent showed a menu. */
    fun onZalvoLinItemMenuRequested(anchor: View, item: ZalvoLinItem): Boolean

    fun onZalvoLinEditRecording(item: ZalvoLinItem)

    fun onZalvoLinDeleteRecording(item: ZalvoLinItem)

    fun onZalvoLinStopRecording(item: ZalvoLinItem)

    /** The "create recording" button of the planned-recordings section. */
    fun onZalvoLinCreateRecording()

    /** A card took the focus (the parent may preview it). */
    fun onZalvoLinItemFocused(item: ZalvoLinItem)

    /** Left from the hub's first card, or its reload action: the parent's guide takes the focus. */
    fun onZalvoLinRequestGuideFocus()

    /** The parent restores the selection saved in its session. */
    fun onZalvoLinRestoreSelection()
}
