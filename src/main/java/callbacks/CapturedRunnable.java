package callbacks;

import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import app.session.SubscriptionManager;

/**
 * Two onboarding steps that capture their values:
 * kind 25 (on the database executor) records whether any playlist is saved, then releases the
 * waiting start-up check; kind 23 (after the premium entitlement refresh) closes the wait dialog
 * and its timeout, then runs the action for a premium user or shows the premium-required dialog.
 */
public final class CapturedRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;

    public CapturedRunnable(AppDatabase db, AtomicBoolean populated, CountDownLatch latch, int kind) {
        this.first = db;
        this.second = populated;
        this.third = latch;
        this.kind = kind;
    }

    public CapturedRunnable(AppIntroActivity activity, SubscriptionManager manager, Runnable action, int kind) {
        this.first = activity;
        this.second = manager;
        this.third = action;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 25) {
            AppDatabase db = (AppDatabase) first;
            try {
                ((AtomicBoolean) second).set(db.playlistDao().countAll() > 0);
            } catch (Exception e) {
                Log.w("AppIntroActivity", "Playlist count failed", e);
            } finally {
                ((CountDownLatch) third).countDown();
            }
            return;
        }
        AppIntroActivity activity = (AppIntroActivity) first;
        activity.runOnUiThread(() -> {
            if (activity.timeoutRunnable == null) {
                // The timeout already reported the failure.
                return;
            }
            activity.uiHandler.removeCallbacks(activity.timeoutRunnable);
            activity.timeoutRunnable = null;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            activity.dismissLoadingDialog();
            if (((SubscriptionManager) second).isSubscriptionAvailable()) {
                ((Runnable) third).run();
            } else {
                activity.showPremiumRequiredDialog();
            }
        });
    }
}
