/*
 * Runs after layout so that the list's view holders exist and focus can land on a row.
 */
package obrafen.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment;

/** Posted once the existing-sources list is laid out: focuses the selected source (or the list). */
public final class CacheEntry implements Runnable {
    public final EditEpgSourceDialogFragment fragment;
    public final RecyclerView list;
    public final int kind;

    public CacheEntry(EditEpgSourceDialogFragment fragment, RecyclerView list, int kind) {
        this.fragment = fragment;
        this.list = list;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!fragment.isAdded()) return;
        // A negative selectedIndex, such as -1, is clamped to 0, so the first row is tried.
        int index = Math.max(0, fragment.selectedIndex);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
        // The holder is null when the row is not laid out, for example when it is off screen. In
        // that case, or when the row refuses focus, the list itself takes focus.
        if (holder != null && holder.itemView.requestFocus()) return;
        list.requestFocus();
    }
}
