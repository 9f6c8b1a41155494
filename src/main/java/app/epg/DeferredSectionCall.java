/*
 * Runnable that replays a deferred call on a SectionViewHolder2 so the call can be posted and run
 * later. Kind 0 calls scrollToItem with the two arguments. Every other kind calls focusChild with
 * the same two arguments and a third argument of 0.
 */
package app.epg;

public final class DeferredSectionCall implements Runnable {
    public final int kind;
    public final SectionViewHolder2 target;
    public final int arg1;
    public final int arg2;

    public DeferredSectionCall(SectionViewHolder2 target, int arg1, int arg2, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SectionViewHolder2 sectionViewHolder2 = this.target;
                sectionViewHolder2.scrollToItem(this.arg1, this.arg2);
                break;
            default:
                SectionViewHolder2 sectionViewHolder22 = this.target;
                sectionViewHolder22.focusChild(this.arg1, this.arg2, 0);
                break;
        }
    }
}
