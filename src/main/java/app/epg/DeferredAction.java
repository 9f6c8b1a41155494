/*
 * Runnable with two modes over a shared PremiumActionTask. Mode 0 slides the channel history panel
 * in when it should be shown and, once that animation ends, queues mode 1. Any other mode starts
 * the background history load.
 */
package app.epg;

import android.view.View;

public final class DeferredAction implements Runnable {
    public final PremiumActionTask holder; public final int mode;

    public DeferredAction(PremiumActionTask holder, int mode) { this.mode = mode; this.holder = holder; }

    @Override public final void run() {
        switch (mode) {
            case 0: {
                // Checked when the runnable runs, not when it was posted.
                if (holder.activity.channelHistoryShown) {
                    ((View) holder.activity.channelHistoryPanel).setVisibility(View.VISIBLE);
                    ((View) holder.activity.channelHistoryPanel).startAnimation(holder.activity.slideInAnimation);
                    holder.activity.postAnimationEnd(new DeferredAction(holder, 1)); }
                break;
            }
            default: {
                // The history's channels with their programme on air, read off the main thread.
                holder.activity.runInBackground(new PlayerActionTask2(holder.activity, 10));
                break;
            }
        }
    }

}
