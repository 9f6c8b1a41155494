package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.albevo.wave_iptv.EpgFragment;

/**
 * Holds the idle and refresh delays for the EPG screen. Its handler is bound to the main looper.
 */
public final class EpgIdleTimer {

    public final EpgFragment fragment;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final long refreshIntervalSeconds = 120;
    public final long idleTimeoutMs = 5000; // 5 secondes d'inactivité
    public EpgIdleTask idleTask;

    public EpgIdleTimer(EpgFragment fragment) {
        this.fragment = fragment;
    }

    /** Repousse l'échéance de la tâche en cours, selon le délai de son propre minuteur. */
    public void extendDeadline() {
        // Does nothing when no idle task is set. The new deadline uses the timeout of the timer
        // that owns the task, which may not be this one.
        if (idleTask != null) {
            idleTask.deadline = SystemClock.uptimeMillis() + ((EpgIdleTimer) idleTask.timer).idleTimeoutMs;
        }
    }
}
