package app.zalvolin

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.zalvolin.ZalvoLinFragment

/** Remembers the chosen item and its position, then hands the item to the EPG screen. */
class ItemSelectedAction(val fragment: ZalvoLinFragment) :
    (ZalvoLinItem, Int, Int) -> Unit {
    /**
     * position is not used; itemPosition is the index remembered for the item's section.
     */
    override fun invoke(item: ZalvoLinItem, position: Int, itemPosition: Int) {
        fragment.selectedSection = item.sectionId
        fragment.sectionPositions[item.sectionId] = itemPosition
        fragment.savedItemId = item.stableId
        // The section, per-section position and item id are stored before the hand-off, so they
        // are set even without a parent listener.
        fragment.parentListener?.onZalvoLinItemFocused(item)
    }
}
