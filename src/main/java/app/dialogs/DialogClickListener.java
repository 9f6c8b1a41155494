package app.dialogs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.epg.ItemListAdapter;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

/**
 * Row click of the EPG source editor's known-source list (ItemListAdapter kind 4): the clicked
 * row becomes the picked source that Save uses, and the previous and new rows are redrawn so the
 * selection mark moves.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final ItemListAdapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final int kind;

    public DialogClickListener(ItemListAdapter adapter, RecyclerView.ViewHolder holder, int kind) {
        this.adapter = adapter;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        int position = holder.getBindingAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        EditEpgSourceDialogFragment fragment = (EditEpgSourceDialogFragment) adapter.source;
        int previous = fragment.selectedIndex;
        if (previous == position) {
            return;
        }
        fragment.selectedIndex = position;
        if (previous >= 0 && previous < adapter.getItemCount()) {
            adapter.notifyItemChanged(previous);
        }
        adapter.notifyItemChanged(position);
    }
}
