/*
 * Click listener that toggles one item's selected state in the group-assignment list, then
 * refreshes the row and the summary and saves the state.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment;

public final class ToggleClickListener2 implements View.OnClickListener {
    public final ItemListAdapter adapter;
    public final boolean editable;
    public final ItemSelection selection;
    public final ProposalViewHolder holder;

    public ToggleClickListener2(ItemListAdapter multiTypeAdapter2, boolean z2, ItemSelection itemSelection, ProposalViewHolder proposalViewHolder) {
        this.adapter = multiTypeAdapter2;
        this.editable = z2;
        this.selection = itemSelection;
        this.holder = proposalViewHolder;
    }

    @Override
    public final void onClick(View view) {
        ItemListAdapter multiTypeAdapter2 = this.adapter;
        // Clicks do nothing when the row is not editable or while the owning fragment is loading.
        // The adapter's source is cast to EpgChannelAssignmentGroupAutoFragment, so it must be
        // one.
        if (this.editable) {
            EpgChannelAssignmentGroupAutoFragment epgChannelAssignmentGroupAutoFragment = (EpgChannelAssignmentGroupAutoFragment) multiTypeAdapter2.source;
            if (epgChannelAssignmentGroupAutoFragment.loading) {
                return;
            }
            // getBindingAdapterPosition gives the holder's current position, so the right row
            // redraws even after earlier items have moved. The summary is refreshed before the
            // state is saved.
            this.selection.selected = !this.selection.selected;
            multiTypeAdapter2.notifyItemChanged(this.holder.getBindingAdapterPosition());
            epgChannelAssignmentGroupAutoFragment.refreshSummary();
            epgChannelAssignmentGroupAutoFragment.saveState();
        }
    }
}
