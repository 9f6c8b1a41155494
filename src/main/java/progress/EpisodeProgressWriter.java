/*
 * Edits a shared WaveOrderItem list in place in response to row events. The adapter is reached
 * through a one-element array, so it can be filled in after this object is built. Only the click
 * toggle notifies the adapter. Moves and switch changes update the list alone.
 */
package progress;

import app.zalririx.SectionOrderAdapter;
import app.zalririx.WaveOrderItem;
import app.zalririx.WaveOrderListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Row callbacks of the custom-groups visibility list (kind 4): a click toggles the group, the
 * switch sets it, and a move swaps two rows. The dialog's save button reads the list.
 */
public final class EpisodeProgressWriter implements WaveOrderListener {
    private final ArrayList<WaveOrderItem> items;
    /**
     * Slot 0 may still be null when a row is clicked, so it is checked before notifying.
     */
    private final SectionOrderAdapter[] adapterHolder;
    private final int kind;

    public EpisodeProgressWriter(ArrayList<WaveOrderItem> items, SectionOrderAdapter[] adapterHolder, int kind) {
        this.items = items;
        this.adapterHolder = adapterHolder;
        this.kind = kind;
    }

    @Override
    public boolean onMove(int fromPosition, int toPosition) {
        // Any index outside the list refuses the move and returns false. For example, with 3 rows,
        // a toPosition of 3 is rejected.
        if (fromPosition < 0 || toPosition < 0 || fromPosition >= items.size() || toPosition >= items.size()) {
            return false;
        }
        Collections.swap(items, fromPosition, toPosition);
        return true;
    }

    @Override
    public void onRemove(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        WaveOrderItem item = items.get(position);
        // A click flips the row's enabled flag instead of removing the row.
        item.enabled = !item.enabled;
        if (adapterHolder[0] != null) {
            adapterHolder[0].notifyItemChanged(position);
        }
    }

    @Override
    public void onEnabledChanged(int position, boolean enabled) {
        // An out-of-range position is ignored without notifying anyone.
        if (position >= 0 && position < items.size()) {
            items.get(position).enabled = enabled;
        }
    }
}
