/*
 * Resolves the row's poster, title, subtitle, detail and action-icon views once, when the holder
 * is created. @JvmField exposes them as plain Java fields to the adapter's binding code.
 */
package app.grouppreview

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.R

/** A channel row of the custom group preview (item_custom_group_channel_preview). */
class ChannelPreviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val posterView: ImageView = view.findViewById(R.id.ivPreviewPoster)
    @JvmField val titleView: TextView = view.findViewById(R.id.tvPreviewTitle)
    @JvmField val subtitleView: TextView = view.findViewById(R.id.tvPreviewSubtitle)
    @JvmField val detailView: TextView = view.findViewById(R.id.tvPreviewDetail)
    @JvmField val actionIcon: ImageView = view.findViewById(R.id.ivPreviewAction)
}
