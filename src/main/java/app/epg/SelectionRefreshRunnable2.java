/*
 * Runnable that, when run, calls the owner's notifyItemChanged for the stored position with the
 * "SELECTION_CHANGED" payload. Every mode value leads to this same call, so mode does not change
 * what happens. The position is not checked here, so it must still be valid in the owner when the
 * runnable runs.
 */
package app.epg;

public final class SelectionRefreshRunnable2 implements Runnable {
    public final int mode;
    public final FocusTracker owner;
    public final int position;

    public SelectionRefreshRunnable2(FocusTracker owner, int position, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: this.owner.notifyItemChanged(this.position, "SELECTION_CHANGED"); return;
            case 1: this.owner.notifyItemChanged(this.position, "SELECTION_CHANGED"); return;
            case 2: this.owner.notifyItemChanged(this.position, "SELECTION_CHANGED"); return;
            case 3: this.owner.notifyItemChanged(this.position, "SELECTION_CHANGED"); return;
            default: this.owner.notifyItemChanged(this.position, "SELECTION_CHANGED"); return;
        }
    }
}
