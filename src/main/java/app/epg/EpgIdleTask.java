package app.epg;

import android.util.Log;

import app.update.UpdateEngine;

import com.albevo.wave_iptv.update.model.EPGProgressCallback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Progress callback of UpdateEngine's leased EPG step: each report saves the progress under the
 * worker's lease (so a later run resumes from it) and updates the stored status; the step stops
 * once the worker's cancel flag is set or 5 minutes have passed since the time the logic passes.
 */
public final class EpgIdleTask implements EPGProgressCallback {
    private static final String TAG = "UpdateEngine";
    private static final long TIMEOUT_MS = 5 * 60 * 1000L;
    /** How far the estimated total is pushed past the programmes counted so far. */
    private static final int ESTIMATE_STEP = 25000;

    public final UpdateEngine engine;
    public final String workerId;
    public final long startTime;
    public final AtomicInteger progressTracker;
    public final AtomicBoolean cancelFlag;
    /** The merged class's idle role (EpgIdleTimer.extendDeadline): its deadline and owning timer. */
    public long deadline;
    public Object timer;

    public EpgIdleTask(UpdateEngine engine, String workerId, long startTime, AtomicInteger progressTracker, AtomicBoolean cancelFlag) {
        this.engine = engine;
        this.workerId = workerId;
        this.startTime = startTime;
        this.progressTracker = progressTracker;
        this.cancelFlag = cancelFlag;
    }

    @Override
    public void onProgressUpdate(int processed, int inserted) {
        engine.saveEpgProgress(processed, inserted, startTime, workerId);
        reportStatus(engine, progressTracker, processed);
    }

    @Override
    public boolean shouldContinue(long since) {
        return shouldContinue(cancelFlag, since);
    }

    /**
     * Writes the EPG status line. The tracker holds the estimated total; once the count reaches
     * it, it moves ESTIMATE_STEP past the count. The EPG step fills 80 to 99 percent.
     */
    public static void reportStatus(UpdateEngine engine, AtomicInteger tracker, int processed) {
        int estimate = tracker.get();
        if (processed >= estimate) {
            estimate = processed + ESTIMATE_STEP;
            tracker.set(estimate);
        }
        int percent = 80 + (int) (19L * processed / Math.max(1, estimate));
        UpdateEngine.saveUpdateStatus(engine, "EPG: " + processed + " programmes", percent);
    }

    public static boolean shouldContinue(AtomicBoolean cancelFlag, long since) {
        if (cancelFlag != null && cancelFlag.get()) {
            Log.w(TAG, "EPG progress shouldContinue=false - worker cancelled");
            return false;
        }
        long elapsed = System.currentTimeMillis() - since;
        if (elapsed >= TIMEOUT_MS) {
            Log.w(TAG, "EPG progress shouldContinue=false - timeout (" + elapsed / 1000 + "s)");
            return false;
        }
        return true;
    }
}
