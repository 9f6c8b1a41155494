package playback;

import android.util.Log;

import app.update.UpdateEngine;

import com.albevo.wave_iptv.update.logic.UpdateServiceLogic;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Merged callback; kind 7 is the logic callback of UpdateEngine's M3U EPG step: status lines go to
 * the stored update status, and the step goes on until the worker's cancel flag is set.
 */
public final class EpisodeProgressWriter implements UpdateServiceLogic.Callback {
    public final Object target;
    public final AtomicBoolean cancelFlag;
    public final boolean flag;
    public final int kind;

    public EpisodeProgressWriter(Object target, AtomicBoolean cancelFlag, boolean flag, int kind) {
        this.target = target;
        this.cancelFlag = cancelFlag;
        this.flag = flag;
        this.kind = kind;
    }

    @Override
    public boolean shouldContinue() {
        checkKind();
        return cancelFlag == null || !cancelFlag.get();
    }

    @Override
    public void onStatus(String statusMessage, int progressPercent) {
        checkKind();
        UpdateEngine.saveUpdateStatus((UpdateEngine) target, statusMessage, progressPercent);
    }

    @Override
    public void onComplete(boolean success, String message) {
        checkKind();
        Log.d("UpdateEngine", "EPG M3U complete: " + success + " - " + message);
    }

    private void checkKind() {
        if (kind != 7) throw new IllegalStateException("EpisodeProgressWriter kind " + kind + " is not written");
    }
}
