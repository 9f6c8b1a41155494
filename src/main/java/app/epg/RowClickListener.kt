package app.epg

import android.view.View

/**
 * Click on a settings choice row of ContentAdapter mode 1 (buffer preset, stream format): the
 * row's PresetOption goes to the list's ResultCallback. The theme choice (kind 21) and playlist
 * (kind 4) rows use ClickDispatcher2, which holds those kinds.
 */
class RowClickListener(
    private val target: Any?,
    private val item: Any?,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            1 -> (target as ResultCallback).onResult(item as PresetOption)
            else -> ClickDispatcher2(target, item, kind).onClick(v)
        }
    }
}
