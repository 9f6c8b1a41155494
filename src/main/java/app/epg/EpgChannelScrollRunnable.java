/*
 * Scrolls the fragment's assignment list to a stored position; mode 0 only scrolls, and any other
 * mode also gives focus back to that row.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.EpgChannelAssignmentListFragment;

public final class EpgChannelScrollRunnable implements Runnable {
    public final int mode;
    public final EpgChannelAssignmentListFragment fragment;
    public final int position;

    public EpgChannelScrollRunnable(EpgChannelAssignmentListFragment fragment, int position, int m) {
        this.mode = m;
        this.fragment = fragment;
        this.position = position;
    }
@Override
public void run() {
    switch (mode) {
        case 0:
            fragment.assignmentList.scrollToPosition(position);
            break;
        default:
            EpgChannelAssignmentListFragment f = fragment;
            RecyclerView list = f.assignmentList;
            int pos = position;
            
            // 1. On force le scroll vers l'index
            list.scrollToPosition(pos);

            // The holder lookup is posted to run after the scroll request, because a row scrolled
            // into view may not be bound yet and findViewHolderForAdapterPosition would return
            // null.
            list.post(new Runnable() {
                @Override
                public void run() {
                    // 2. On cherche le ViewHolder à cette position
                    RecyclerView.ViewHolder vh = f.assignmentList.findViewHolderForAdapterPosition(pos);

                    // If the row is still not bound at that point, focus stays where it was.
                    if (vh != null) {
                        // 3. On redonne le focus à la vue elle-même
                        vh.itemView.requestFocus();
                    }
                }
            });
            break;
    }
}
}
