/*
 * Caches the selection icon and option text of one list row. The lookups run once here, and !!
 * fails at once if the layout lacks either id.
 */
package app.epg

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.R

class OptionViewHolder2(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView) {
        val selectionIcon: ImageView = itemView.findViewById<ImageView>(R.id.selection_icon)!!
        val optionText: TextView = itemView.findViewById<TextView>(R.id.option_text)!!

    }
