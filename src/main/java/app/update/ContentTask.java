package app.update;

import android.util.Log;

import com.albevo.wave_iptv.update.logic.UpdateServiceLogic;
import com.albevo.wave_iptv.update.model.ContentType;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * UpdateEngine's callback for one films, series or channels step: progress goes to the stored
 * update status; the step stops once the worker's cancel flag is set or 5 minutes have passed
 * since it started.
 */
public final class ContentTask implements UpdateServiceLogic.Callback {
    private static final String TAG = "UpdateEngine";
    static final long STEP_TIMEOUT_MS = 5 * 60 * 1000L;

    public final UpdateEngine engine;
    public final ContentType type;
    public final AtomicBoolean cancelFlag;
    public final long startTime;

    public ContentTask(UpdateEngine engine, ContentType type, AtomicBoolean cancelFlag, long startTime) {
        this.engine = engine;
        this.type = type;
        this.cancelFlag = cancelFlag;
        this.startTime = startTime;
    }

    @Override
    public boolean shouldContinue() {
        if (cancelFlag != null && cancelFlag.get()) {
            Log.w(TAG, type.key + " shouldContinue=false - worker cancelled");
            return false;
        }
        return System.currentTimeMillis() - startTime < STEP_TIMEOUT_MS;
    }

    @Override
    public void onStatus(String statusMessage, int progressPercent) {
        UpdateEngine.saveUpdateStatus(engine, statusMessage, progressPercent);
    }

    @Override
    public void onComplete(boolean success, String message) {
        Log.d(TAG, type.key + " complete: " + success + " - " + message);
    }
}
