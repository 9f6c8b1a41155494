package app.epg

import android.view.View

/**
 * Click on one row of a ContentAdapter list; kind picks the list. Kind 1: a settings choice row
 * hands its PresetOption to the list's ResultCallback. Kind 21: a theme choice row hands its
 * ChoiceItem to the adapter's SelectionCallback (ClickDispatcher2 kind 21). Kind 4 (the playlist
 * list of ContentAdapter mode 2) has no screen that builds it.
 */
class RowClickListener(
    private val target: Any?,
    private val item: Any?,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            1 -> (target as ResultCallback).onResult(item as PresetOption)
            21 -> ClickDispatcher2(target, item, 21).onClick(v)
            else -> throw UnsupportedOperationException("RowClickListener kind $kind is not written")
        }
    }
}
