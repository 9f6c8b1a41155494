/*
 * Holds one group row's views. The name and count views are required and throw if missing, while
 * the accent view may be null.
 */
package app.epg

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.R

class GroupViewHolder5(
    view: View,
) : RecyclerView.ViewHolder(view) {
    val groupName: TextView = view.findViewById<TextView>(R.id.tvGroupName)!!
    val groupCount: TextView = view.findViewById<TextView>(R.id.tvGroupCount)!!
    val accentView: View? = view.findViewById(R.id.viewAccent)
}
