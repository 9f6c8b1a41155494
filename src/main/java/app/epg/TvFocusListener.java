/*
 * Focus listener for the TV player screen. Type 0 serves the seek bar: on gaining focus it cancels
 * playerListener2 on seekHandler, shows the current position and marks the bar focused, and on
 * losing focus it only unmarks it. Types 1, 2, 3 and any other value each watch one list. When
 * that list loses focus, its EpgLoader2 key repeat stops, and every focus change then calls
 * syncNavigatorState.
 */
package app.epg;

import android.view.View;

import androidx.media3.common.Player;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class TvFocusListener implements View.OnFocusChangeListener {
    public final int type;
    public final VideoPlayerActivity_TV activity;

    public TvFocusListener(VideoPlayerActivity_TV videoPlayerActivity_TV, int type) {
        this.type = type;
        this.activity = videoPlayerActivity_TV;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        switch (this.type) {
            case 0:
                if (hasFocus) {
                    // Removing the callback first keeps a queued playerListener2 post from running
                    // while the seek bar has focus.
                    videoPlayerActivity_TV.seekHandler.removeCallbacks(videoPlayerActivity_TV.playerListener2);
                    Player player = videoPlayerActivity_TV.player;
                    // With no player, Long.MIN_VALUE + 1, media3's C.TIME_UNSET, is shown instead
                    // of a position.
                    videoPlayerActivity_TV.showSeekPosition(player != null ? player.getCurrentPosition() : -9223372036854775807L);
                    videoPlayerActivity_TV.setSeekBarFocused(true);
                } else {
                    videoPlayerActivity_TV.setSeekBarFocused(false);
                }
                break;
            case 1:
                // Stopping on focus loss keeps a held key from scrolling a list that no longer has
                // focus; a null loader is skipped.
                if (!hasFocus) {
                    EpgLoader2 categoryLoader = videoPlayerActivity_TV.categoryFocus;
                    if (categoryLoader != null) {
                        categoryLoader.stopRepeat();
                    }
                }
                videoPlayerActivity_TV.syncNavigatorState();
                break;
            case 2:
                if (!hasFocus) {
                    EpgLoader2 channelLoader = videoPlayerActivity_TV.channelFocus;
                    if (channelLoader != null) {
                        channelLoader.stopRepeat();
                    }
                }
                videoPlayerActivity_TV.syncNavigatorState();
                break;
            case 3:
                if (!hasFocus) {
                    EpgLoader2 frameRateLoader = videoPlayerActivity_TV.frameRateAdapter;
                    if (frameRateLoader != null) {
                        frameRateLoader.stopRepeat();
                    }
                }
                videoPlayerActivity_TV.syncNavigatorState();
                break;
            // Any type outside 0 to 3 lands here and serves the detail list.
            default:
                if (!hasFocus) {
                    EpgLoader2 detailLoader = videoPlayerActivity_TV.detailFocus;
                    if (detailLoader != null) {
                        detailLoader.stopRepeat();
                    }
                }
                videoPlayerActivity_TV.syncNavigatorState();
                break;
        }
    }
}
