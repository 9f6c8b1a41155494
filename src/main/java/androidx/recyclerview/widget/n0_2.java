package androidx.recyclerview.widget;

/**
 * A ListAdapter that keeps one selected row: the player's group navigator list (app.epg.VideoPlayerRunnable
 * and app.epg.TvChannelListUpdateTask select a row through selectPosition).
 */
public abstract class n0_2 extends ListAdapter<Object, RecyclerView.ViewHolder> {

    protected n0_2(DiffUtil.ItemCallback diffCallback) {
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
