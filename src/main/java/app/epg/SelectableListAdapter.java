package app.epg;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A ListAdapter that keeps one selected row: the player's group navigator list (app.epg.VideoPlayerRunnable
 * and app.epg.TvChannelListUpdateTask select a row through selectPosition).
 */
public abstract class SelectableListAdapter extends ListAdapter<Object, RecyclerView.ViewHolder> {

    protected SelectableListAdapter(DiffUtil.ItemCallback diffCallback) {
        super(diffCallback);
    }

    /** The selected row, -1 for none. */
    public int selectedPosition = -1;

    /** Selects position; the rows that gain and lose the selection are bound again. */
    public void selectPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous >= 0 && previous < getItemCount()) notifyItemChanged(previous);
        if (position >= 0 && position < getItemCount() && position != previous) notifyItemChanged(position);
    }
}
