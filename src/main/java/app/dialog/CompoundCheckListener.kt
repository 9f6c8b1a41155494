package app.dialog

import android.widget.CompoundButton
import app.epg.ChannelViewHolder4
import app.epg.SectionViewHolder3
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.StaticMenuPreferencesFragment

/**
 * One switch listener shared by several settings lists; kind picks the list. Kind 1: a channel
 * visibility row (SelectionListAdapter mode 0). Kind 5: a static menu section row
 * (SelectionListAdapter mode 3). Kind 2: the channel assignment editor's strict mode; kind 3: the
 * films sort order; kind 7: a ZalriRix section order row.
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
            // The channel assignment editor's strict-mode switch: a user toggle refreshes the
            // candidates, as a change of preferred source does (ClickDispatcher kind 9).
            2 -> {
                val editor = target as com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
                if (!editor.ignoreSwitchChange && editor.formSnapshotReady) editor.scheduleSearch(true, false)
            }
            // The films sort dialog's order switch: its state is kept where the dialog reads it.
            3 -> (target as com.albevo.wave_iptv.FilmsActivity).groupsLoaded = isChecked
            // A ZalriRix section row's switch turns the section on or off.
            7 -> {
                val holder = target as app.zalririx.WaveOrderHolder
                val position = holder.bindingAdapterPosition
                if (position == -1) return
                holder.adapter.listener.onEnabledChanged(position, isChecked)
            }
            else -> throw UnsupportedOperationException("CompoundCheckListener kind $kind is not written")
        }
    }
}
