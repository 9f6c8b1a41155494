/*
 * Keeps a row's selected state in step with its focus. For the two group lists, it also records
 * the focused group and may act on it. The kind set by the constructor picks the path: 0 for
 * channel groups, 1 for film groups, and anything above 1 only mirrors focus. Kinds 0 and 1 cast
 * the stored adapter and holder back to their constructor's types.
 */
package app.epg

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity

class FocusChangeListener : View.OnFocusChangeListener {
    private val kind: Int
    private val adapter: RecyclerView.Adapter<*>?
    private val itemId: Long
    private val holder: RecyclerView.ViewHolder?

    constructor(adapter: ChannelGroupAdapter, itemId: Long, holder: GroupViewHolder) {
        this.kind = 0
        this.adapter = adapter
        this.itemId = itemId
        this.holder = holder
    }

    constructor(adapter: FilmsGroupsAdapter, holder: GroupViewHolder3, itemId: Long) {
        this.kind = 1
        this.adapter = adapter
        this.holder = holder
        this.itemId = itemId
    }

    /**
     * The plain rows and buttons of other screens (kinds 4 to 14, given by the caller): the
     * view's selected state, which drives its selector and marquee, follows its focus as in the
     * group lists.
     */
    constructor(kind: Int) {
        this.kind = kind
        this.adapter = null
        this.itemId = -1L
        this.holder = null
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        if (this.kind > 1) {
            view.isSelected = hasFocus
            return
        }
        if (this.kind != 0) {
            val filmsAdapter = adapter as FilmsGroupsAdapter
            view.isSelected = hasFocus
            val filmsHolder = holder as GroupViewHolder3
            filmsHolder.nameView.isSelected = hasFocus
            filmsHolder.countView.isSelected = hasFocus
            if (hasFocus) {
                // The focused group id is stored on every focus gain, even when focusSelection is
                // off.
                filmsAdapter.selectedGroupId = itemId
            }
            if (hasFocus && filmsAdapter.focusSelection) {
                // bindingAdapterPosition can be NO_POSITION while the holder is detached from the
                // data. The size check stops a stale position from indexing past groups.
                val position = filmsHolder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION && position < filmsAdapter.groups.size) {
                    val group = filmsAdapter.groups[position] as GroupEntity
                    Log.d(
                        "FilmsGroupsAdapter",
                        "Groupe focus (auto-charge): ${group.originalName} (ID: ${group.id})"
                    )
                    // The callback's payload must be the FilmsActivity. The focused group reaches
                    // onGroupFocused only when a callback is set.
                    val callback = filmsAdapter.callback
                    if (callback != null) {
                        (callback.payload as FilmsActivity).onGroupFocused(group)
                    }
                }
            }
        } else {
            val groupAdapter = adapter as ChannelGroupAdapter
            val groupHolder = holder as GroupViewHolder
            view.isSelected = hasFocus
            if (hasFocus) {
                groupAdapter.selectedGroupId = itemId
            }
            if (hasFocus && groupAdapter.focusEnabled) {
                val position = groupHolder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION && position < groupAdapter.groups.size) {
                    val group = groupAdapter.groups[position] as GroupEntity
                    // With focusEnabled on, gaining focus passes the focused group to
                    // onGroupLongClick, and nothing happens if that handler is null.
                    groupAdapter.onGroupLongClick?.invoke(group)
                }
            }
        }
    }
}
