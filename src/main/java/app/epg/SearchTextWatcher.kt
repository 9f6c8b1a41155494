/*
 * Filters a list in place as search text changes; only afterTextChanged acts. It rebuilds items
 * from sourceItems each time, then tells the adapter that the whole data set changed. A blank
 * query restores every source item. Otherwise an item stays when its main text or subtitle
 * contains the trimmed query.
 */
package app.epg

import android.text.Editable
import android.text.TextWatcher
import com.albevo.wave_iptv.ChaineTVEntity

class SearchTextWatcher(
    private val items: MutableList<Any>,
    private val sourceItems: List<Any>,
    private val adapter: ChannelOptionsAdapter,
    private val matcher: ChannelSearchMatcher?,
    private val textSelector: (Any) -> String,
    private val subtitleSelector: (Any) -> String?
) : TextWatcher {
    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int,
    ) = Unit

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int,
    ) = Unit

    override fun afterTextChanged(s: Editable?) {
        val t = s?.toString().orEmpty()
        val query = t.trim()
        // Clearing first means items always mirrors only the latest query, never a merge with
        // earlier results.
        items.clear()

        if (query.isBlank()) {
            items.addAll(sourceItems)
        } else {
            val filteredItems = sourceItems.filter { item ->
                // A custom matcher, when given, replaces the text selector check
                val matched = if (matcher != null) {
                    // When a matcher is given, every source item is cast to ChaineTVEntity, so
                    // sourceItems must then hold only that type.
                    matcher(item as ChaineTVEntity, query)
                } else {
                    // Contains ignores case, so "bbc" matches "BBC".
                    textSelector(item).contains(query, ignoreCase = true)
                }
                // A null subtitle becomes empty and so never matches, because the query in this
                // branch is not blank.
                matched || (subtitleSelector(item).orEmpty()).contains(query, ignoreCase = true)
            }
            items.addAll(filteredItems)
        }

        adapter.notifyDataSetChanged()
    }
}
