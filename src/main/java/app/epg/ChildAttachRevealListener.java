package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Waits for the row at target to attach, then focuses it, removes itself (through the one-element
 * holder) and runs reveal, which fades the list back in. Both kinds (preferences, theme studio) do
 * the same.
 */
public final class ChildAttachRevealListener implements RecyclerView.OnChildAttachStateChangeListener {
    public final RecyclerView list;
    public final int target;
    public final RecyclerView.OnChildAttachStateChangeListener[] holder;
    public final Runnable reveal;
    public final int kind;

    public ChildAttachRevealListener(RecyclerView list, int target, RecyclerView.OnChildAttachStateChangeListener[] holder,
                                     Runnable reveal, int kind) {
        this.list = list;
        this.target = target;
        this.holder = holder;
        this.reveal = reveal;
        this.kind = kind;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        if (list.getChildAdapterPosition(view) != target) return;
        if (holder[0] != null) {
            list.removeOnChildAttachStateChangeListener(holder[0]);
            holder[0] = null;
        }
        view.requestFocus();
        reveal.run();
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
    }
}
