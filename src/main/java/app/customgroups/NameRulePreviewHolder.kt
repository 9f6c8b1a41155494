package app.customgroups

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.epg.MultiViewAdapter
import com.albevo.wave_iptv.R

/**
 * One row of the name rules preview (item_name_rule_preview): channel and group, current and
 * resulting name, a status badge and the exclude/restore action label. owner is the adapter.
 */
class NameRulePreviewHolder(@JvmField val owner: MultiViewAdapter, view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val title: TextView = view.findViewById(R.id.tvNameRulePreviewTitle)
    @JvmField val subtitle: TextView = view.findViewById(R.id.tvNameRulePreviewSubtitle)
    @JvmField val current: TextView = view.findViewById(R.id.tvNameRulePreviewCurrent)
    @JvmField val result: TextView = view.findViewById(R.id.tvNameRulePreviewResult)
    @JvmField val status: TextView = view.findViewById(R.id.tvNameRulePreviewStatus)
    @JvmField val action: TextView = view.findViewById(R.id.tvNameRulePreviewAction)
}
