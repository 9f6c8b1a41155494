package androidx.recyclerview.widget;

import java.util.List;

/**
 * RecyclerView's ListAdapter under the shrunk name the code uses: g(list) = submitList,
 * c(position) = getItem, a.f = the current list, e() = after a list change.
 */
public abstract class n0_2 extends ListAdapter<Object, RecyclerView.ViewHolder> {
    public final g_2 a = new g_2();

    protected n0_2(DiffUtil.ItemCallback diffCallback) {
        super(diffCallback);
    }

    protected n0_2(AsyncDifferConfig config) {
        super(config);
    }

    public final void g(List list) {
        submitList(list);
    }

    public final Object c(int position) {
        return getItem(position);
    }

    @Override
    public void onCurrentListChanged(List<Object> previousList, List<Object> currentList) {
        a.f = currentList;
        e();
    }

    /** Runs after each list change is applied (the navigators restore their selection here). */
    public void e() {
    }

    // --- app-services: the selected row of the player's navigator lists (app.epg.VideoPlayerRunnable
    // calls it m, app.epg.TvChannelListUpdateTask selectPosition) ---

    /** The selected row, -1 for none. */
    public int selectedPosition = -1;

    public final void m(int position) {
        selectPosition(position);
    }

    /** Selects position; the rows that gain and lose the selection are bound again. */
    public void selectPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous >= 0 && previous < getItemCount()) notifyItemChanged(previous);
        if (position >= 0 && position < getItemCount() && position != previous) notifyItemChanged(position);
    }
}
