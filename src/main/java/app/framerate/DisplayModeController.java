/*
 * Adapts video output to the host's screen. It caps track selection at the display's real size,
 * sets a preferred display mode and schedules a frame-rate task a second later, and sizes the
 * video surface view. Methods that read the host return or fall back when a getter yields null.
 * fitVideoSurface and resetSurfaceLayout share appliedWidth and appliedHeight to avoid resizing
 * the surface buffer again to the same size.
 */
package app.framerate;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;

public final class DisplayModeController {
	public final PlaybackHost host;
	/**
	 * Main-looper handler, so the delayed frame-rate task runs on the UI thread whichever thread
	 * calls setDisplayMode.
	 */
	public final Handler handler;
	public boolean resizeEnabled;
	/**
	 * When true (the default), track limits follow the display's real pixel size; when false they
	 * stay at 3840x2160.
	 */
	public boolean fullResolution;
	/** Resize mode read from the preferences when the controller is created. */
	public int initialResizeMode;

	/**
	 * Buffer size last passed to setFixedSize, or -1 while the holder follows the layout.
	 */
	public int appliedWidth = -1;
	public int appliedHeight = -1;


	public DisplayModeController(PlaybackHost host) {
		this.resizeEnabled = false;
		this.fullResolution = true;
		this.handler = new Handler(Looper.getMainLooper());
		this.host = host;
	}

	/**
	 * Sets both max video size and viewport size on the builder. 3840x2160 is used when the window
	 * manager is missing, reports a non-positive size or throws. Example: a 1920x1080 display with
	 * fullResolution true limits tracks to 1920x1080, while with it false the same display gets
	 * 3840x2160.
	 */
	public final void applyTrackLimits(DefaultTrackSelector.Parameters.Builder builder) {
		if (builder == null) return;
		int w = 3840, h = 2160;
		try {
			WindowManager windowManager = this.host.getWindowManager();
			if (windowManager != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				windowManager.getDefaultDisplay().getRealMetrics(metrics);
				w = metrics.widthPixels;
				h = metrics.heightPixels;
				if (w <= 0 || h <= 0) { w = 3840; h = 2160; }
			}
		} catch (Exception e) {
			// Fallback
			w = 3840;
			h = 2160;
		}

		if (!fullResolution) {
			builder.setMaxVideoSize(3840, 2160);
			builder.setViewportSize(3840, 2160, true);
			return;
		}

		builder.setMaxVideoSize(w, h);
		builder.setViewportSize(w, h, true);
	}

	/**
	 * Writes modeId into the window's preferred display mode, then posts a frame-rate task for the
	 * default display after one second. Any exception ends the method quietly, so a failure after
	 * setAttributes leaves the mode set but posts no task.
	 */
	public final void setDisplayMode(float frameRate, int modeId) {
		try {
			Window window = this.host.getWindow();
			if (window == null) return;
			WindowManager.LayoutParams params = window.getAttributes();
			int oldMode = params.preferredDisplayModeId;
			params.preferredDisplayModeId = modeId;
			window.setAttributes(params);
			WindowManager windowManager = this.host.getWindowManager();
			if (windowManager == null) return;
			Display display = windowManager.getDefaultDisplay();
			if (display == null) return;
			this.handler.postDelayed(new FramerateDispatchTask(display, frameRate, 2), 1000L);
		} catch (Exception e) {
		}
	}

	/**
	 * When resizing is on and the video is smaller than the display in both dimensions, shrinks
	 * the surface view to the video's own pixel size, centred; otherwise it restores match-parent.
	 * Example: 1280x720 on a 1920x1080 display gives a centred 1280x720 view and buffer, while
	 * 1920x800 reaches the full width and is reset.
	 */
	public final void fitVideoSurface(VideoSize size) {
		PlayerView playerView = this.host.getPlayerView();
		if (playerView == null) {
			return;
		}
		View view = playerView.getVideoSurfaceView();
		if (view == null) {
			return;
		}
		if (!this.resizeEnabled) {
			this.resetSurfaceLayout(view);
			return;
		}
		int videoWidth = 0;
		int videoHeight = 0;
		if (size != null) {
			videoWidth = size.width;
		}
		if (size != null) {
			videoHeight = size.height;
		}
		Player player = host.getPlayer();
		// A missing or non-positive size argument falls back to the player's current video size.
		if ((videoWidth <= 0 || videoHeight <= 0) && player != null) {
			VideoSize videoSize = player.getVideoSize();
			videoWidth = videoSize != null ? videoSize.width : 0;
			videoHeight = videoSize != null ? videoSize.height : 0;
		}
		if (videoWidth <= 0 || videoHeight <= 0) {
			this.resetSurfaceLayout(view);
			return;
		}
		WindowManager windowManager = this.host.getWindowManager();
		if (windowManager == null) {
			this.resetSurfaceLayout(view);
			return;
		}
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
		int diff = Math.min(videoWidth, displayMetrics.widthPixels);
		int diff2 = Math.min(videoHeight, displayMetrics.heightPixels);
		if (videoWidth >= displayMetrics.widthPixels || videoHeight >= displayMetrics.heightPixels) {
			this.resetSurfaceLayout(view);
			return;
		}
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// Any other layout param type is replaced by fresh match-parent frame params, whose size
		// and gravity are then overwritten.
		FrameLayout.LayoutParams frameLayoutParams = layoutParams instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) layoutParams : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 17 is the value of Gravity.CENTER; setLayoutParams and requestLayout run only when
		// something differs, avoiding needless relayout passes.
		boolean changed = frameLayoutParams.width != diff || frameLayoutParams.height != diff2 || frameLayoutParams.gravity != 17;
		frameLayoutParams.width = diff;
		frameLayoutParams.height = diff2;
		frameLayoutParams.gravity = Gravity.CENTER;
		if (changed) {
			view.setLayoutParams(frameLayoutParams);
			view.requestLayout();
		}
		if (view instanceof SurfaceView) {
			SurfaceHolder holder = ((SurfaceView) view).getHolder();
			if (this.appliedWidth != diff || this.appliedHeight != diff2) {
				holder.setFixedSize(diff, diff2);
				this.appliedWidth = diff;
				this.appliedHeight = diff2;
			}
		}
	}

	/**
	 * Returns the view to a match-parent, centred layout and lets a SurfaceView's buffer follow
	 * the layout again. It also forgets the fixed size, so the next fit applies it anew.
	 */
	public final void resetSurfaceLayout(View view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		FrameLayout.LayoutParams frameLayoutParams = layoutParams instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) layoutParams : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		boolean changed = frameLayoutParams.width != -1 || frameLayoutParams.height != -1 || frameLayoutParams.gravity != 17;
		frameLayoutParams.width = -1;
		frameLayoutParams.height = -1;
		frameLayoutParams.gravity = Gravity.CENTER;
		if (changed) {
			view.setLayoutParams(frameLayoutParams);
			view.requestLayout();
		}
		if (view instanceof SurfaceView) {
			((SurfaceView) view).getHolder().setSizeFromLayout();
		}
		this.appliedWidth = -1;
		this.appliedHeight = -1;
	}

}
