package app.epg;

import androidx.media3.ui.TimeBar;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class SeekBarScrubListener implements TimeBar.OnScrubListener {
	// Injected dependencies
	public final VideoPlayerActivity_TV activity;

	public SeekBarScrubListener(VideoPlayerActivity_TV activity) {
		this.activity = activity;
	}

	@Override
	public final void onScrubMove(TimeBar bar, long position) {
		activity.updateSeekPosition(position);
	}
	@Override
	public final void onScrubStart(TimeBar bar, long position) {
		// Pause the hide timer while scrubbing.
		activity.controlsHandler.removeCallbacks(activity.hideControlsTask);
		activity.updateSeekPosition(position);
		activity.setScrubbing(true);
	}
	@Override
	public final void onScrubStop(TimeBar bar, long position, boolean canceled) {
		// A cancelled scrub goes back to the player's current position, or keeps the scrub
		// position when there is no player.
		activity.updateSeekPosition(canceled && activity.player != null ? activity.player.getCurrentPosition() : position);
		// Only the flag is cleared: the position line stays while the bar keeps the focus (the
		// focus listener hides it).
		activity.scrubbing = false;
		// Re-arm the hide timer.
		activity.controlsHandler.removeCallbacks(activity.hideControlsTask);
		activity.controlsHandler.postDelayed(activity.hideControlsTask, 1500L);
	}
}
