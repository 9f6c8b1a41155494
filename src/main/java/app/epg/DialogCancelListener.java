/*
 * On dialog cancel, removes the pending hide task from the given handler, passes mode and the
 * activity to AppUtils.saveNavigatorAlpha, then hides the player controls and restores focus, in
 * that order.
 */
package app.epg;

import android.content.DialogInterface;
import android.os.Handler;

import app.util.AppUtils;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
	// Injected dependencies
	public final VideoPlayerActivity_TV activity;
	public final Handler handler;
	public final BackgroundTask hideTask;
	public final int mode;

	public DialogCancelListener(VideoPlayerActivity_TV activity, Handler handler, BackgroundTask hideTask, int mode) {
		this.activity = activity;
		this.handler = handler;
		this.hideTask = hideTask;
		this.mode = mode;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		int[] lock = VideoPlayerActivity_TV.CODES;
		handler.removeCallbacks(hideTask);
		AppUtils.saveNavigatorAlpha(mode, activity);
		activity.hideControls();
		activity.restoreFocus();
	}
}
