package app.dialog

import android.widget.CompoundButton
import app.epg.ChannelViewHolder4
import app.epg.SectionViewHolder3
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.StaticMenuPreferencesFragment

/**
 * One switch listener shared by several settings lists; kind picks the list. Kind 1: a channel
 * visibility row (SelectionListAdapter mode 0). Kind 5: a static menu section row
 * (SelectionListAdapter mode 3). The other kinds (2 channel assignment editor, 3 films sort,
 * 7 ZalriRix section order) belong to their screens and are not written here.
 */
class CompoundCheckListener(
    private val target: Any?,
    private val kind: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (kind) {
            1 -> {
                val holder = target as ChannelViewHolder4
                val position = holder.bindingAdapterPosition
                if (position == -1) return
                // The switch shows "visible", so before this change the channel was visible when
                // the switch is now off.
                (holder.adapter.listener as ChannelVisibilityListFragment).toggleChannelVisibility(position, !isChecked)
            }
            5 -> {
                val holder = target as SectionViewHolder3
                val position = holder.bindingAdapterPosition
                if (position == -1) return
                // The switch shows "not hidden"; the section was hidden before when it is now on.
                (holder.adapter.listener as StaticMenuPreferencesFragment).toggleItem(position, isChecked)
            }
            else -> throw UnsupportedOperationException("CompoundCheckListener kind $kind is not written")
        }
    }
}
