/*
 * Posted work for one row of a ChannelNavAdapter. Mode 0 scrolls the row's bound holder into view,
 * and any other mode asks for a partial rebind of that row.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Notifie l'adaptateur de la sélection (notifyItemChanged avec payload).
 */
public final class SelectionNotifyTask2 implements Runnable {

    public final int mode;
    public final ChannelNavAdapter adapter;
    public final int position;

    public SelectionNotifyTask2(ChannelNavAdapter adapter, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Mode 0 does nothing when the position has no laid-out holder or the holder is not a
     * ChannelViewHolder. Other modes pass the SELECTION_CHANGED payload, which RecyclerView hands
     * to onBindViewHolder so only the selection state needs redrawing.
     */
    @Override public final void run() { switch(mode) { case 0: RecyclerView.ViewHolder holder = adapter.recyclerView.findViewHolderForAdapterPosition(position); if (holder instanceof ChannelViewHolder) { adapter.scrollHolderIntoView((ChannelViewHolder) holder); } return; case 1: adapter.notifyItemChanged(position, "SELECTION_CHANGED"); return; case 2: adapter.notifyItemChanged(position, "SELECTION_CHANGED"); return; case 3: adapter.notifyItemChanged(position, "SELECTION_CHANGED"); return; case 4: adapter.notifyItemChanged(position, "SELECTION_CHANGED"); return; case 5: adapter.notifyItemChanged(position, "SELECTION_CHANGED"); return; default: adapter.notifyItemChanged(position, "SELECTION_CHANGED"); return; } }
}
