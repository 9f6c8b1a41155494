package app.epg;

/**
 * Posted by SectionViewHolder2.scrollToItem once the row has been asked to scroll: focuses the
 * selected child after the layout pass, starting the retry count of focusChild at 0.
 */
public final class DeferredFocusTask implements Runnable {
    public final SectionViewHolder2 holder;
    public final int index;
    public final int desired;
    public final int kind;

    public DeferredFocusTask(SectionViewHolder2 holder, int index, int desired, int kind) {
        this.holder = holder;
        this.index = index;
        this.desired = desired;
        this.kind = kind;
    }

    @Override
    public final void run() {
        holder.focusChild(index, desired, 0);
    }
}
