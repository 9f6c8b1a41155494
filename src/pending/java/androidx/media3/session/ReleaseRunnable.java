/*
 * Releases or shuts down one target when run, with kind picking its type: 0 a
 * SequencedFutureManager, 1 a MediaController, 2 a MediaSessionService through handleRelease, and
 * any other value a HandlerThread to quit.
 */
package androidx.media3.session;

import android.os.HandlerThread;

public final class ReleaseRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ReleaseRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((SequencedFutureManager) this.target).release();
                return;
            case 1:
                ((MediaController) this.target).release();
                return;
            case 2:
                MediaSessionService.handleRelease((MediaSessionService) this.target);
                return;
            default:
                ((HandlerThread) this.target).quit();
                return;
        }
    }
}
