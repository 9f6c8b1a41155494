package app.epg;

public final class DelayedTaskRunnable implements Runnable {
    public final int mode;
    public final SectionViewHolder owner;

    public DelayedTaskRunnable(SectionViewHolder owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void run() {

        // Mode 0 turns sticky centring back on after auto-focus; any other mode realigns with the parent view.
        switch (mode) {
            case 0: {
                owner.layoutManager.stickyEnabled = true;
                break;
            }
            default:
                owner.alignWithParent();
                break;
        }

    }
}
