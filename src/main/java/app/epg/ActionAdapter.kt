package app.epg

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.customgroups.ChannelEntry
import com.bumptech.glide.Glide
import com.albevo.wave_iptv.R

/**
 * The content grid of the custom group screen: one card per channel, film or series, marked when
 * it belongs to the selected group; a click hands the card to onItemClick.
 */
class ActionAdapter(private val onItemClick: (Any?) -> Unit) : RecyclerView.Adapter<ActionAdapter.CardHolder>() {

    @JvmField
    val items = ArrayList<ChannelEntry>()

    class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
        val poster: ImageView = view.findViewById(R.id.ivContentPoster)
        val title: TextView = view.findViewById(R.id.tvContentTitle)
        val subtitle: TextView = view.findViewById(R.id.tvContentSubtitle)
        val meta: TextView = view.findViewById(R.id.tvContentMeta)
        val checkMark: ImageView = view.findViewById(R.id.ivContentSelected)
    }

    /** Same card when type, content id and playlist agree; same content when every field does. */
    class ItemDiff(private val oldItems: List<ChannelEntry>, private val newItems: List<ChannelEntry>) : DiffUtil.Callback() {
        override fun getOldListSize(): Int = oldItems.size

        override fun getNewListSize(): Int = newItems.size

        override fun areItemsTheSame(oldPos: Int, newPos: Int): Boolean {
            val old = oldItems[oldPos]
            val new = newItems[newPos]
            return old.type == new.type && old.contentId == new.contentId && old.playlistId == new.playlistId
        }

        override fun areContentsTheSame(oldPos: Int, newPos: Int): Boolean = oldItems[oldPos] == newItems[newPos]
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder =
        CardHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_custom_group_content, parent, false))

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle ?: ""
        holder.subtitle.visibility = if (item.subtitle.isNullOrBlank()) View.GONE else View.VISIBLE
        holder.meta.text = item.meta ?: ""
        holder.checkMark.visibility = if (item.isSelected) View.VISIBLE else View.GONE
        holder.itemView.isActivated = item.isSelected
        if (item.imageUrl.isNullOrBlank()) {
            Glide.with(holder.poster).clear(holder.poster)
            holder.poster.setImageResource(R.drawable.custom_group_content_placeholder)
        } else {
            Glide.with(holder.poster).load(item.imageUrl).placeholder(R.drawable.custom_group_content_placeholder)
                .into(holder.poster)
        }
        holder.itemView.setOnClickListener { onItemClick(item) }
    }
}
