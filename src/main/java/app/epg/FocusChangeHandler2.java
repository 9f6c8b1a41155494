/*
 * Handles focus changes on a group row of a list and keeps the adapter's focus and selection state
 * in step. Mode 0 tracks whether the list holds focus and shows focus as the row's selected look.
 * The other mode also recomputes the row's highlight and, on focus gain, selects the playlist and
 * schedules a delayed action for it. On focus loss, both modes report the change at once when the
 * adapter has no RecyclerView, or else post it to that RecyclerView.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.entity.PlaylistEntity;

public final class FocusChangeHandler2 implements View.OnFocusChangeListener {
    public final int mode;
    public final FocusTracker adapter;
    public final GroupViewHolder2 holder;

    public FocusChangeHandler2(FocusTracker adapter, GroupViewHolder2 holder, int index) {
        this.mode = index;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                FocusTracker mapper = this.adapter;
                if (hasFocus) {
                    mapper.setRecyclerFocused(true);
                } else {
                    if (mapper.recyclerView == null) {
                        mapper.setRecyclerFocused(false);
                    } else {
                        // Posting makes the focus-lost report run later from the RecyclerView's
                        // message queue rather than inside this callback.
                        mapper.recyclerView.post(new DispatchRunnable3(mapper, 13));
                    }
                }
                GroupViewHolder2 holder = this.holder;
                holder.itemView.setSelected(hasFocus);
                holder.groupName.setSelected(hasFocus);
                mapper.cancelPendingScroll();
                return;
            default:
                FocusTracker adapter = this.adapter;
                if (hasFocus) {
                    adapter.setRecyclerFocused(true);
                }
                GroupViewHolder2 holder2 = this.holder;
                int adapterPosition = holder2.getBindingAdapterPosition();
                int position = adapter.toPlaylistIndex(adapterPosition);
                // A row is highlighted only when its index is valid and equal to the adapter's
                // selection, the list lacks focus and selection is unlocked. For example, index 2
                // with selectedPosition 2 highlights, while index -1 never does.
                holder2.updateSelection(position != -1 && position == adapter.selectedPosition && !adapter.recyclerHasFocus && !adapter.selectionLocked);
                TextView textView = holder2.groupName;
                if (hasFocus) {
                    if (adapter.getCurrentList() != null && position != -1) {
                        adapter.selectPosition(position);
                        PlaylistEntity item = (PlaylistEntity) adapter.getCurrentList().get(position);
                        // cancelPendingScroll is called before pendingRunnable is replaced, so
                        // each focus gain stores and posts its own action, delayed by 500 ms.
                        adapter.cancelPendingScroll();
                        androidx.activity.o_2 dispatchRunnable = new androidx.activity.o_2(adapter, item, position, 15);
                        adapter.pendingRunnable = dispatchRunnable;
                        adapter.handler.postDelayed(dispatchRunnable, 500L);
                    }
                    textView.setSelected(true);
                } else {
                    textView.setSelected(false);
                    adapter.cancelPendingScroll();
                    if (adapter.recyclerView == null) {
                        adapter.setRecyclerFocused(false);
                    } else {
                        adapter.recyclerView.post(new DispatchRunnable3(adapter, 13));
                    }
                }
                return;
        }
    }
}
