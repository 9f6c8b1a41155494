package app.update;

import android.util.Log;

import com.albevo.wave_iptv.update.logic.UpdateServiceLogic;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * UpdateEngine's callback for the EPG step of an "id" playlist: status lines go to the stored
 * update status; the step stops once the worker's cancel flag is set or 5 minutes have passed since
 * the EPG step started.
 */
public final class PollRunnable implements UpdateServiceLogic.Callback {
    private static final String TAG = "UpdateEngine";

    public final UpdateEngine engine;
    public final AtomicBoolean cancelFlag;
    public final long startTime;

    public PollRunnable(UpdateEngine engine, AtomicBoolean cancelFlag, long startTime) {
        this.engine = engine;
        this.cancelFlag = cancelFlag;
        this.startTime = startTime;
    }

    @Override
    public boolean shouldContinue() {
        if (cancelFlag != null && cancelFlag.get()) {
            Log.w(TAG, "EPG logic shouldContinue=false - worker cancelled");
            return false;
        }
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed >= ContentTask.STEP_TIMEOUT_MS) {
            Log.w(TAG, "EPG logic shouldContinue=false - timeout (" + elapsed / 1000 + "s)");
            return false;
        }
        return true;
    }

    @Override
    public void onStatus(String statusMessage, int progressPercent) {
        UpdateEngine.saveUpdateStatus(engine, statusMessage, progressPercent);
    }

    @Override
    public void onComplete(boolean success, String message) {
        Log.d(TAG, "EPG complete: " + success + " - " + message);
    }
}
