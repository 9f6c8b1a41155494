/*
 * Caches an action row's icon and label views, found by id once when the holder is created.
 */
package obrafen.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.R

class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val icon: ImageView = itemView.findViewById(R.id.ivActionIcon)
    val label: TextView = itemView.findViewById(R.id.tvActionLabel)
}
