/*
 * Handles key presses for several views of the video player, with the mode given at construction
 * choosing the behavior for the view that gets it. Returning true consumes the key, and returning
 * false lets the default key and focus handling go on. The modes read the activity's state
 * (controlsShown, relatedShown, isSeries, dialog state) and look up buttons in its playerView to
 * move focus by hand. When they do so, most modes call showControlsTemporarily so the controls
 * stay on screen.
 */
package app.epg;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.media3.ui.R;

import app.helpers.LayoutInflaterHelper;
import app.util.AppUtils;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerKeyListener implements View.OnKeyListener {

    public final VideoPlayerActivity activity;

    /**
     * Picks the behavior: 0 refreshes the controls, 1 closes the related panel on Back, 2 handles
     * the player view, 3 and 4 handle the D-pad left key, and any other value handles the D-pad
     * right key for series.
     */
    public final int mode;

    public PlayerKeyListener(VideoPlayerActivity videoPlayerActivity, int i3) {
        this.mode = i3;
        this.activity = videoPlayerActivity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        VideoPlayerActivity activity = this.activity;
        switch (this.mode) {
            // Never consumes a key. A key press only keeps the controls visible, and the view's
            // normal handling goes on.
            case 0:
                String[] strArr = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    activity.showControlsTemporarily();
                }
                return false;
            case 1:
                String[] strArr2 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                // Back is consumed only while the related content panel is shown. Otherwise it
                // falls through to the activity.
                if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_BACK || !activity.relatedShown) {
                    return false;
                }
                Log.d("VideoPlayerActivity", "[KeyListener RV] KEYCODE_BACK détecté sur RecyclerView. Tentative fermeture panneau.");
                activity.hideRelatedContentPanel();
                return true;
            case 2:
                String[] strArr3 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                // The two overlay checks and the activity's own dialog check run before any
                // navigation, so keys reach an open overlay or dialog untouched.
                if (AppUtils.isViewReady()) {
                    LayoutInflaterHelper.logKeyEvent(keyCode, "PlayerView KeyListener: Overlay premium affiché, délégation (keyCode: ", ")", "VideoPlayerActivity");
                    return false;
                }
                if (AppUtils.isDialogShowing()) {
                    LayoutInflaterHelper.logKeyEvent(keyCode, "PlayerView KeyListener: Dialogue premium affiché, délégation (keyCode: ", ")", "VideoPlayerActivity");
                    return false;
                }
                if (activity.isDialogShowing()) {
                    return false;
                }
                // Enter and D-pad center open the controls when hidden
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // The first press shows the controls and is consumed. Once they are visible,
                    // the key is passed on so the focused control receives the click.
                    if (!activity.controlsShown) {
                        activity.showControls();
                        return true;
                    }
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // With focus on the progress bar, Up hides the controls. From the aspect
                        // ratio or audio button, Up moves focus to the progress bar. In other
                        // cases the key is not consumed.
                        View viewFindViewById = activity.playerView.findViewById(R.id.exo_progress);
                        if (viewFindViewById != null) {
                            if (viewFindViewById.hasFocus()) {
                                activity.hideControls();
                                return true;
                            }
                            if (activity.aspectRatioButton.hasFocus() || activity.audioButton.hasFocus()) {
                                viewFindViewById.requestFocus();
                                activity.showControlsTemporarily();
                                return true;
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // The first Down shows the controls. The next moves focus to the aspect
                        // ratio button unless it already has focus.
                        if (!activity.controlsShown) {
                            activity.showControls();
                            return true;
                        }
                        View view2 = activity.aspectRatioButton;
                        if (view2 != null && !view2.hasFocus()) {
                            activity.aspectRatioButton.requestFocus();
                            activity.showControlsTemporarily();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        // Left and Right are never consumed, so the default focus search moves
                        // between controls, and the controls timer is refreshed only when they are
                        // shown.
                        if (activity.controlsShown) {
                            activity.showControlsTemporarily();
                        }
                        return false;
                }
                return false;
            case 3:
                String[] strArr4 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                    return false;
                }
                View viewFindViewById2 = activity.playerView.findViewById(com.albevo.wave_iptv.R.id.btnPreviousEpisode);
                // A visible and enabled previous-episode button gets focus first. Otherwise focus
                // moves to the fast-forward button if it is visible. A value of 0 is View.VISIBLE.
                if (viewFindViewById2 != null && viewFindViewById2.getVisibility() == 0 && viewFindViewById2.isEnabled()) {
                    viewFindViewById2.requestFocus();
                    activity.showControlsTemporarily();
                    return true;
                }
                View viewFindViewById3 = activity.playerView.findViewById(R.id.exo_ffwd);
                if (viewFindViewById3 == null || viewFindViewById3.getVisibility() != 0) {
                    return false;
                }
                viewFindViewById3.requestFocus();
                activity.showControlsTemporarily();
                return true;
            case 4:
                String[] strArr5 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                    return false;
                }
                // Only the fast-forward button is a target here. It is checked for visibility
                // alone.
                View viewFindViewById4 = activity.playerView.findViewById(R.id.exo_ffwd);
                if (viewFindViewById4 == null || viewFindViewById4.getVisibility() != 0) {
                    return false;
                }
                viewFindViewById4.requestFocus();
                activity.showControlsTemporarily();
                return true;
            default:
                String[] strArr6 = VideoPlayerActivity.FORCED_SUBTITLE_KEYWORDS;
                // Right is handled only for series: it first tries the previous-episode button,
                // then the next-episode button, and each must be visible and enabled.
                if (event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_RIGHT || !activity.isSeries) {
                    return false;
                }
                View viewFindViewById5 = activity.playerView.findViewById(com.albevo.wave_iptv.R.id.btnPreviousEpisode);
                View viewFindViewById6 = activity.playerView.findViewById(com.albevo.wave_iptv.R.id.btnNextEpisode);
                if (viewFindViewById5 != null && viewFindViewById5.getVisibility() == 0 && viewFindViewById5.isEnabled()) {
                    viewFindViewById5.requestFocus();
                    activity.showControlsTemporarily();
                    return true;
                }
                if (viewFindViewById6 == null || viewFindViewById6.getVisibility() != 0 || !viewFindViewById6.isEnabled()) {
                    return false;
                }
                viewFindViewById6.requestFocus();
                activity.showControlsTemporarily();
                return true;
        }
    }
}
