package smb;

import app.epg.EpgIdleTask;
import app.update.UpdateEngine;

import com.albevo.wave_iptv.update.model.EPGProgressCallback;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Merged callback; kind 6 is the progress callback of UpdateEngine's M3U EPG step, which holds no
 * lease and so saves no resumable progress: it only updates the stored status, and stops once the
 * worker's cancel flag is set or 5 minutes have passed.
 */
public final class SmbClient implements EPGProgressCallback {
    public final int kind;
    public final Object target;
    public final AtomicInteger progressTracker;
    public final AtomicBoolean cancelFlag;
    public final boolean flag;

    public SmbClient(int kind, Object target, AtomicInteger progressTracker, AtomicBoolean cancelFlag, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.progressTracker = progressTracker;
        this.cancelFlag = cancelFlag;
        this.flag = flag;
    }

    @Override
    public void onProgressUpdate(int processed, int inserted) {
        if (kind != 6) throw new IllegalStateException("SmbClient kind " + kind + " is not written");
        EpgIdleTask.reportStatus((UpdateEngine) target, progressTracker, processed);
    }

    @Override
    public boolean shouldContinue(long since) {
        if (kind != 6) throw new IllegalStateException("SmbClient kind " + kind + " is not written");
        return EpgIdleTask.shouldContinue(cancelFlag, since);
    }
}
