/*
 * Finds each view of a custom group row once, when the holder is created, so rebinding a recycled
 * row reuses these references.
 */
package app.customgroups

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.R

/** Views of one custom group row (item_custom_group_preview). */
class ContentItemHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Declared non-null, so a layout missing any of these ids throws when the holder is built.
     */
    @JvmField val colorBar: View = view.findViewById(R.id.viewGroupColorBar)
    @JvmField val title: TextView = view.findViewById(R.id.tvGroupRowTitle)
    @JvmField val subtitle: TextView = view.findViewById(R.id.tvGroupRowSubtitle)
    @JvmField val detailIcon: ImageView = view.findViewById(R.id.ivGroupRowDetail)
    @JvmField val checkMark: ImageView = view.findViewById(R.id.ivGroupRowCheck)
}
