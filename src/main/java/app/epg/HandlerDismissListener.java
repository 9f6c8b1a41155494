package app.epg;

import android.content.DialogInterface;
import android.os.Handler;

/**
 * A dialog with a live preview closed, however it closed (kind 5: the navigator panel
 * transparency slider): the preview work still queued on the handler is dropped.
 */
public final class HandlerDismissListener implements DialogInterface.OnDismissListener {
    public final Handler handler;
    public final Runnable pendingTask;
    public final int kind;

    public HandlerDismissListener(Handler handler, Runnable pendingTask, int kind) {
        this.handler = handler;
        this.pendingTask = pendingTask;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (handler != null && pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
    }
}
