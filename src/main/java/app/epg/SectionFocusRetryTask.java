package app.epg;

/**
 * The next attempt of SectionViewHolder.focusPosition: focuses position again with the attempt
 * count one higher (focusPosition gives up at 48).
 */
public final class SectionFocusRetryTask implements Runnable {
    public final SectionViewHolder holder;
    public final int position;
    public final boolean autoFocus;
    public final int attempt;

    public SectionFocusRetryTask(SectionViewHolder holder, int position, boolean autoFocus, int attempt) {
        this.holder = holder;
        this.position = position;
        this.autoFocus = autoFocus;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        // A newer request (or a finished one) has replaced this target.
        if (holder.pendingPosition != position) return;
        holder.focusPosition(position, attempt + 1, autoFocus);
    }
}
