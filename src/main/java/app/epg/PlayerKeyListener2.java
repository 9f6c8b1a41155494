/*
 * Lets the Back key on a dialog commit a seek. On key-down it converts positions[0], cancels any
 * queued position update, applies the position, resumes playback and dismisses the dialog.
 */
package app.epg;

import android.content.DialogInterface;
import android.view.KeyEvent;

import app.dialog.AppDialog;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class PlayerKeyListener2 implements DialogInterface.OnKeyListener {
    public final VideoPlayerActivity_TV activity;
    /**
     * Only element 0 is read, and only when Back is pressed, so writes the owner makes to the
     * array after construction still take effect.
     */
    public final long[] positions;
    public final AppDialog dialog;

    public PlayerKeyListener2(VideoPlayerActivity_TV context, long[] positions, AppDialog dialog) {
        this.activity = context;
        this.positions = positions;
        this.dialog = dialog;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        int[] keyCodes = VideoPlayerActivity_TV.focusIndices;
        boolean handled;
        VideoPlayerActivity_TV activity = this.activity;
        activity.getClass();
        // Only Back's key-down is consumed. Other keys and the key-up return false, so the
        // dialog's normal handling runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            activity.pendingPosition = VideoPlayerActivity_TV.toPosition(this.positions[0]);
            activity.handler.removeCallbacks(activity.pendingRunnable);
            activity.seekPending = false;
            activity.applyPosition(activity.pendingPosition);
            activity.resumePlayback();
            this.dialog.dismiss();
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
}
