/*
 * Reacts to the player controller being shown or hidden. Mode 0 forwards the change to the phone
 * player's showControls or hideControls. Any other mode drives the TV player: it shows or hides
 * the info bar, side action view and bottom bar together, and refreshes labels and buttons when
 * the controls appear.
 */
package app.epg;

import android.view.View;

import androidx.media3.ui.PlayerControlView;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

// Lambdas extracted from VideoPlayerActivity and VideoPlayerActivity_TV
public final class PlayerVisibilityListener implements PlayerControlView.VisibilityListener {
    public final int mode;
    public final BaseActivity activity;

    public PlayerVisibilityListener(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onVisibilityChange(int visibility) {
        switch (mode) {
            case 0: {
                VideoPlayerActivity v = (VideoPlayerActivity) activity;
                int vis = visibility;
                // 0 is View.VISIBLE; every other value, such as 8 (View.GONE), counts as hidden.
                if (vis == 0) {
                    v.showControls();
                } else {
                    v.hideControls();
                }
                return;
            }
            default: {
                VideoPlayerActivity_TV v = (VideoPlayerActivity_TV) activity;
                int vis = visibility;
                boolean isVisible = vis == 0;
                View infoBar = v.infoBar;
                if (infoBar != null) {
                    // 0 shows the bar and 8 (View.GONE) removes it from layout; a null bar is
                    // skipped.
                    infoBar.setVisibility(isVisible ? 0 : 8);
                }
                View sideAction = v.sideActionView;
                if (sideAction != null) {
                    sideAction.setVisibility(isVisible ? 0 : 8);
                }
                View bottomBar = v.bottomBar;
                if (bottomBar != null) {
                    bottomBar.setVisibility(isVisible ? 0 : 8);
                }
                if (isVisible) {
                    v.onControlsShown();
                    View overlay = v.overlayPanel;
                    // The overlay is refreshed only while it is visible itself.
                    if (overlay != null && overlay.getVisibility() == 0) {
                        v.refreshOverlay();
                    }
                } else {
                    v.onControlsHidden();
                }
                boolean refresh = vis == 0;
                // These refreshes run after onControlsShown, so the shown controls get current
                // times, program info and button states.
                if (refresh) {
                    v.updateTimeLabels();
                    v.updateProgramInfo();
                    v.updateControlButtons();
                }
                return;
            }
        }
    }
}
