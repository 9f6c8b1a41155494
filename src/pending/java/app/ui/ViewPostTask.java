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
    }
}
