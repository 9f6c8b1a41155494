package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Work posted to a list after its adapter changed; kind picks what it does. */
public final class AdapterViewRunnable implements Runnable {
    public final Object adapter;
    public final View view;
    public final int kind;

    public AdapterViewRunnable(Object adapter, View view, int kind) {
        this.adapter = adapter;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 7) {
            // Subtitle list: keep the focus on the row just chosen.
            int selected = ((SubtitleTrackAdapter) adapter).selectedIndex;
            RecyclerView list = (RecyclerView) view;
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(selected);
            if (holder != null) {
                holder.itemView.requestFocus();
            } else if (selected >= 0) {
                list.scrollToPosition(selected);
            }
        }
    }
}
