package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Child-attach listener of the section rows. When the child that a row is waiting to focus gets
 * attached, the focus is applied on the next frame: kind 0 for SectionViewHolder (through
 * b_2 kind 9, which calls focusPosition), any other kind for SectionViewHolder2 (through
 * IndexedRunnable, which calls scrollToItem with or without the pending item target).
 */
public final class ChildAttachListener implements RecyclerView.OnChildAttachStateChangeListener {
    public final Object target;
    public final int kind;

    public ChildAttachListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onChildViewAttachedToWindow(View view) {
        switch (kind) {
            case 0: {
                SectionViewHolder holder = (SectionViewHolder) target;
                int pending = holder.pendingPosition;
                if (pending != -1 && holder.recyclerView.getChildAdapterPosition(view) == pending) {
                    view.post(new androidx.media3.exoplayer.audio.b_2(this, pending, 9));
                }
                return;
            }
            default: {
                SectionViewHolder2 holder = (SectionViewHolder2) target;
                int pending = holder.pendingIndex;
                if (holder.focusPending && pending != -1
                        && holder.itemsView.getChildAdapterPosition(view) == pending) {
                    view.post(new IndexedRunnable(this, pending, holder.pendingTarget != -1 ? 0 : 1));
                }
                return;
            }
        }
    }

    @Override
    public final void onChildViewDetachedFromWindow(View view) {
    }
}
