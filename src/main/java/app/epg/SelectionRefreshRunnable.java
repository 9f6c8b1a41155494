/*
 * Deferred adapter update keyed by kind. Kind 4 focuses the item view at position in a
 * MiniEpgAdapter. Every other kind calls notifyItemChanged with the "SELECTION_CHANGED" payload,
 * which reaches the payload list of onBindViewHolder instead of triggering a plain full rebind.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

public final class SelectionRefreshRunnable implements Runnable
{

    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final int position;

    public SelectionRefreshRunnable(RecyclerView.Adapter adapter, int position, int kind)
    {
        this.kind = kind;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void run()
    {
        final RecyclerView.Adapter adapter = this.adapter;
        final int position = this.position;
        switch (kind)
        {
            case 0:
                // The position is captured when the runnable is created, so it must still be valid
                // when the runnable runs.
                adapter.notifyItemChanged(position, "SELECTION_CHANGED");
                break;
            case 1:
                adapter.notifyItemChanged(position, "SELECTION_CHANGED");
                break;
            case 2:
                adapter.notifyItemChanged(position, "SELECTION_CHANGED");
                break;
            case 3:
                adapter.notifyItemChanged(position, "SELECTION_CHANGED");
                break;
            case 4:
                // Kind 4 requires the adapter to be a MiniEpgAdapter; any other adapter throws
                // ClassCastException.
                MiniEpgAdapter miniEpg = (MiniEpgAdapter) adapter;
                if (miniEpg.recyclerView != null)
                {
                    // findViewHolderForAdapterPosition returns null when no view is laid out for
                    // that position, so an item scrolled off screen gets no focus. The instanceof
                    // check also rules out null.
                    RecyclerView.ViewHolder holder = miniEpg.recyclerView.findViewHolderForAdapterPosition(position);
                    if (holder instanceof ProgressViewHolder)
                    {
                        miniEpg.focusItemView((ProgressViewHolder) holder);
                    }
                }
                break;
            default:
                adapter.notifyItemChanged(position, "SELECTION_CHANGED");
                break;
        }
    }
}
