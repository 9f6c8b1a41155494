package app.update;

import android.util.Log;

import app.epg.TaskSupplier;
import app.playlist.update.UpdateSession;

/**
 * The update session UpdateEngine hands to the M3U updater: progress goes to the engine's stored
 * status, and the run stays active while the worker's bridge says so.
 */
public final class ProgressCallback implements UpdateSession {
    private static final String TAG = "UpdateEngine";

    public final UpdateEngine engine;
    public final TaskSupplier bridge;
    private int lastPercent;

    public ProgressCallback(UpdateEngine engine, TaskSupplier bridge) {
        this.engine = engine;
        this.bridge = bridge;
    }

    @Override
    public boolean isActive() {
        return Boolean.TRUE.equals(bridge.get());
    }

    @Override
    public void report(int percent, String message) {
        lastPercent = percent;
        UpdateEngine.saveUpdateStatus(engine, message, percent);
    }

    @Override
    public void publish(String category, int processed, int total, String step, int percent) {
        Log.v(TAG, "[M3U] " + category + ": " + processed + "/" + total + " (" + percent + "%) " + step);
    }

    @Override
    public void finish(String message, boolean success) {
        if (success) {
            Log.i(TAG, "[M3U] " + message);
        } else {
            Log.w(TAG, "[M3U] " + message);
        }
        UpdateEngine.saveUpdateStatus(engine, message, success ? 100 : lastPercent);
    }
}
