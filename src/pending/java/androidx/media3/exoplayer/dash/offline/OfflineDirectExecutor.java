/*
 * Executor whose behaviour is fixed by kind: 0 runs each task synchronously on the calling thread,
 * and any other value hands it to the app container's ioExecutor.
 */
package androidx.media3.exoplayer.dash.offline;

import java.util.concurrent.Executor;

import executor.AppContainer;

public final class OfflineDirectExecutor implements Executor {
    public final int kind;

    public OfflineDirectExecutor(int kind) {
        this.kind = kind;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.kind) {
            case 0:
                // In this branch an exception thrown by the task propagates straight to the caller
                // of execute.
                runnable.run();
                return;
            default:
                AppContainer.getInstance().delegate.ioExecutor.execute(runnable);
                return;
        }
    }
}
