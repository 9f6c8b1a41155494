package app.grouppreview

import android.view.View
import app.epg.ContentAdapter
import obrafen.ui.ObraFenActionItem

/**
 * Row click of ContentAdapter lists. Kind 0: a custom group preview entry goes to the adapter's
 * listener (its action icon and the row share it). Kind 5: an ObraFen action row goes to the
 * onItemSelected callback.
 */
class ItemClickListener(
    private val target: Any?,
    private val item: Any?,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val listener = (target as ContentAdapter).listener as (Any?) -> Unit
                listener.invoke(item as ChannelEntry)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                (target as (ObraFenActionItem?) -> Unit).invoke(item as ObraFenActionItem)
            }
        }
    }
}
