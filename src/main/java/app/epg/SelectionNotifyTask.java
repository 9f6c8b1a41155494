/*
 * Posts selection changes for one row of a GroupNavigatorAdapter. Actions 0 to 4 send a partial
 * change with a selection payload for the stored position. Any other action scrolls the list so
 * that the bound holder at that position is shown as focused.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

public final class SelectionNotifyTask implements Runnable {

    public final int action;

    public final GroupNavigatorAdapter adapter;

    public final int position;

    public SelectionNotifyTask(GroupNavigatorAdapter groupNavigatorAdapter, int position, int action) {
        this.action = action;
        this.adapter = groupNavigatorAdapter;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                // The payload lets RecyclerView pass it to onBindViewHolder, so the row can update
                // only its selection state instead of doing a full rebind. Actions 0 to 4 all do
                // this same call.
                this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
                break;
            case 1:
                this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
                break;
            case 2:
                this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
                break;
            case 3:
                this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
                break;
            case 4:
                this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
                break;
            default:
                GroupNavigatorAdapter groupNavigatorAdapter = this.adapter;
                // The holder is null when the row is not laid out, and then nothing is scrolled.
                // Holders of any other type are skipped too.
                RecyclerView.ViewHolder viewHolder = groupNavigatorAdapter.recyclerView.findViewHolderForAdapterPosition(this.position);
                if (viewHolder instanceof TitleViewHolder3) {
                    groupNavigatorAdapter.scrollToFocused((TitleViewHolder3) viewHolder);
                }
                break;
        }
    }
}
