package app.epg

import android.view.View
import app.customgroups.ContentItem

/**
 * Long press on a row of MultiViewAdapter viewType 3 (kind 15): the custom group row and its view
 * go to the adapter's onGroupLongPressed callback, which opens the group's menu.
 */
class EpgLongClickListener(
    private val adapter: MultiViewAdapter,
    private val item: ContentItem,
    private val kind: Int,
) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        if (kind != 15) throw UnsupportedOperationException("EpgLongClickListener kind $kind is not written")
        @Suppress("UNCHECKED_CAST")
        (adapter.items as (ContentItem, View) -> Unit).invoke(item, v)
        return true
    }
}
