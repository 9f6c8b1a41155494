/*
 * Scrolls a section holder, reached as the target of a child attach listener, to a stored index.
 * Mode 0 passes the holder's pending target as the second argument, and any other mode passes -1.
 */
package app.epg;

public final class IndexedRunnable implements Runnable {
    public final int mode;
    public final ChildAttachListener target;
    public final int index;

    public IndexedRunnable(ChildAttachListener delegator, int i, int i2) {
        this.mode = i2;
        this.target = delegator;
        this.index = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                SectionViewHolder2 focusTracker = (SectionViewHolder2) this.target.target;
                focusTracker.scrollToItem(this.index, focusTracker.pendingTarget);
                break;
            default:
                ((SectionViewHolder2) this.target.target).scrollToItem(this.index, -1);
                break;
        }
    }
}
