/*
 * Caches a group row's name text and colour indicator views, found by id once when the holder is
 * created.
 */
package obrafen.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.R

class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val groupName: TextView = itemView.findViewById(R.id.tvGroupName)
    val colorIndicator: View = itemView.findViewById(R.id.viewColorIndicator)
}
