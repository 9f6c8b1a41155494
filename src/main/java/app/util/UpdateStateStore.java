package app.util;

import android.content.Context;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Process-wide state of a manual playlist refresh and of the user's presence: the refresh publishes
 * whether it runs, the activities count themselves and stamp the last key or touch, and the
 * download batch size is kept small while the user is using the app.
 */
public final class UpdateStateStore {
    /** Batch size used while the user is interacting with a started screen. */
    static final int INTERACTIVE_BATCH_SIZE = 1800;
    /** How long after the last key or touch the user counts as present. */
    static final long INTERACTION_WINDOW_MS = 10_000L;

    public static final AtomicBoolean active = new AtomicBoolean(false);
    public static final AtomicLong startTime = new AtomicLong(0L);
    public static final AtomicLong lastInteraction = new AtomicLong(0L);
    public static final AtomicInteger startedCount = new AtomicInteger(0);

    private UpdateStateStore() {
    }

    /** Stores whether a manual refresh runs (IPTVPrefs manual_update_active) and when it started. */
    public static void publishState(Context context, boolean running) {
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("manual_update_active", running)
                .putLong("manual_update_started_at", running ? System.currentTimeMillis() : 0L)
                .apply();
    }

    /** True while a manual refresh holds the refresh slot or is marked running. */
    public static boolean isManualUpdateRunning(Context context) {
        return active.get() || ModeHolder.getCurrent() == RefreshMode.MANUAL;
    }

    /** Stores whether the scheduled (automatic) refresh worker runs (IPTVPrefs auto_update_active). */
    public static void setAutoUpdateRunning(Context context, boolean running) {
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("auto_update_active", running)
                .apply();
    }

    public static int clampBatchSize(int size) {
        boolean present = startedCount.get() > 0
                && SystemClock.elapsedRealtime() - lastInteraction.get() < INTERACTION_WINDOW_MS;
        return present ? Math.min(size, INTERACTIVE_BATCH_SIZE) : size;
    }
}
