/*
 * Keeps the video player's film info panel and controls view in step with their show and hide
 * animations, with mode choosing the panel and direction. Start callbacks make a panel visible
 * before it animates in. End callbacks record the new state in the player's infoVisible or
 * relatedShown flags and hide panels that finished animating out. The repeat callback does nothing
 * in any mode.
 */
package app.epg;

import android.view.View;
import android.view.animation.Animation;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class ControlsAnimationListener implements Animation.AnimationListener {
	// Injected dependencies
	public final VideoPlayerActivity player;
	public final int mode;

	public ControlsAnimationListener(VideoPlayerActivity player, int mode) {
		this.mode = mode;
		this.player = player;
	}
	@Override
	public final void onAnimationEnd(Animation animation) {
		switch (mode) {
			case 0 -> {
				player.infoVisible = true;
			}
			case 1 -> {
				if (player.filmInfoPanel != null)
					player.filmInfoPanel.setVisibility(View.GONE);
				player.infoVisible = false;
			}
			case 2 -> {
				// Unlike mode 1, this path does not check filmInfoPanel for null, so it needs the
				// panel to exist.
				player.filmInfoPanel.setVisibility(View.GONE);
				player.infoVisible = false;
			}
			case 3 -> {
				player.relatedShown = true;
				// Once the controls have shown, a DispatchRunnable3 in mode 21 is posted on the
				// player's handler 150 ms later.
				player.handler.postDelayed(new DispatchRunnable3(this, 21), 150);
			}
			default -> {
				if (player.controlsView != null)
					player.controlsView.setVisibility(View.GONE);
				player.relatedShown = false;
			}
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
		switch(mode) {
			case 0 -> {
			}
			case 1 -> {
			}
			case 2 -> {
			}
			case 3 -> {
			}
			default -> {
			}
		}
	}
	@Override
	public final void onAnimationStart(Animation animation) {
		switch(mode) {
			case 0 -> {
				if (player.filmInfoPanel != null) {
					player.filmInfoPanel.setVisibility(View.VISIBLE);
				}
			}
			case 1 -> {
			}
			case 2 -> {
			}
			case 3 -> {
				if (player.controlsView != null) {
					player.controlsView.setVisibility(View.VISIBLE);
				}
			}
			default -> {
			}
		}
	}
}
