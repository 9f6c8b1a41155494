/*
 * Resolves the poster, title, subtitle, action icon and selection mark once at construction. It
 * reuses the channel row's view ids, except that a selection-mark view takes the place of the
 * detail text.
 */
package app.grouppreview

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.R

/** A film or series row of the custom group preview (item_custom_group_content_preview). */
class ContentPreviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val posterView: ImageView = view.findViewById(R.id.ivPreviewPoster)
    @JvmField val titleView: TextView = view.findViewById(R.id.tvPreviewTitle)
    @JvmField val subtitleView: TextView = view.findViewById(R.id.tvPreviewSubtitle)
    @JvmField val actionIcon: ImageView = view.findViewById(R.id.ivPreviewAction)
    @JvmField val selectionMark: View = view.findViewById(R.id.viewPreviewSelection)
}
