package app.epg

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.R

/** A row of the selector dialog list (dialog_selector_item): its label and radio mark. */
class CompositeViewHolder2(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val labelView: TextView = view.findViewById(R.id.option_text)
    @JvmField val radioIcon: ImageView = view.findViewById(R.id.selection_icon)
}
