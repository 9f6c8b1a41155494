package app.tasks;

import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

/**
 * Deferred screen work, picked by kind; 11 is the subscription screen's delayed layout update,
 * which clears the pending flag, recomputes the buttons and puts focus on the first usable control.
 */
public final class ActivityRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public ActivityRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        SubscriptionActivity activity = (SubscriptionActivity) target;
        if (!SubscriptionActivity.isActivityAlive(activity)) {
            return;
        }
        activity.updatePending = false;
        activity.updateButtonStates();
        if (!activity.paused && (activity.getCurrentFocus() == null || !activity.getCurrentFocus().isEnabled())) {
            activity.requestInitialFocus();
        }
    }
}
