package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Work posted to a view so it runs after the next layout; kind picks what it does. */
public final class ViewPostTask implements Runnable {
    public final View view;
    public final int kind;

    public ViewPostTask(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 12) {
            // New list content: show it from its first row.
            RecyclerView list = (RecyclerView) view;
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(0);
            }
        }
        if (kind == 15) {
            // A choice list just shown: the focus goes to the checked row, else to the list.
            RecyclerView list = (RecyclerView) view;
            int checked = list.getAdapter() instanceof app.epg.TrackAdapter
                    ? ((app.epg.TrackAdapter) list.getAdapter()).selectedIndex : 0;
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(Math.max(checked, 0));
            if (row != null) {
                row.itemView.requestFocus();
            } else {
                list.requestFocus();
            }
        }
    }
}
