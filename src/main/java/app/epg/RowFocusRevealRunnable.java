package app.epg;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Merged Runnable of the app (kinds 2: preferences list, 3: theme studio list; both do the same):
 * brings the row at target into view and focuses it, retrying on later animation frames while the
 * row is not laid out yet; after MAX_ATTEMPTS tries, or once focused, it drops the attach listener
 * and runs reveal, which makes the hidden list visible again.
 */
public final class RowFocusRevealRunnable implements Runnable {
    static final int MAX_ATTEMPTS = 10;

    public final RecyclerView list;
    public final int target;
    public final RecyclerView.OnChildAttachStateChangeListener[] holder;
    public final Runnable reveal;
    public final int[] attempts;
    public final int kind;

    public RowFocusRevealRunnable(RecyclerView list, int target, RecyclerView.OnChildAttachStateChangeListener[] holder, Runnable reveal,
                int[] attempts, int kind) {
        this.list = list;
        this.target = target;
        this.holder = holder;
        this.reveal = reveal;
        this.attempts = attempts;
        this.kind = kind;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder vh = list.findViewHolderForAdapterPosition(target);
        if (vh != null) {
            vh.itemView.requestFocus();
            finish();
            return;
        }
        if (attempts[0]++ >= MAX_ATTEMPTS) {
            finish();
            return;
        }
        list.scrollToPosition(target);
        list.postOnAnimation(this);
    }

    private void finish() {
        if (holder[0] != null) {
            list.removeOnChildAttachStateChangeListener(holder[0]);
            holder[0] = null;
        }
        reveal.run();
    }
}
