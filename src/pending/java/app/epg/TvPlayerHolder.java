/*
 * Drives panel show and hide animations for the TV player activity, with mode selecting the panel
 * and the direction. Opening modes 0, 2 and 5 make their panel visible at the start and set its
 * open flag at the end; 2 and 5 then schedule a DeferredTask. Modes 1, 3, 4 and 6 hide their panel
 * and clear its flag at the end, and any other mode hides the overlay view and calls
 * onOverlayHidden.
 */
package app.epg;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class TvPlayerHolder implements Animation.AnimationListener {
        private final int mode;
        private final VideoPlayerActivity_TV activity;

        public TvPlayerHolder(VideoPlayerActivity_TV activity, int mode) {
            this.mode = mode;
            this.activity = activity;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Showing the view at the start lets the opening animation be seen; other modes change
            // nothing until the end.
            switch (mode) {
                case 0:
                    activity.loadingOverlay.setVisibility(View.VISIBLE);
                    return;
                case 2:
                    activity.infoPanel.setVisibility(View.VISIBLE);
                    return;
                case 5:
                    activity.sidePanel.setVisibility(View.VISIBLE);
                    return;
                default:
                    return;
            }
        }
        @Override public void onAnimationRepeat(Animation animation) {}
        @Override
        public void onAnimationEnd(Animation animation) {
            switch (mode) {
                case 0:
                    // The flag turns true only once the slide-in has finished, not when it starts.
                    activity.isChannelListOpen = true;
                    return;
                case 1:
                    activity.loadingOverlay.setVisibility(View.GONE);
                    activity.isChannelListOpen = false;
                    return;
                case 2: {
                    activity.isInfoPanelVisible = true;
                    activity.setInfoPanelActive(true);
                    View anchor = activity.focusAnchorView;
                    if (anchor != null) {
                        // Runs DeferredTask with code 24 on the anchor's message queue 50 ms
                        // later; with no anchor view, nothing is scheduled.
                        anchor.postDelayed(new DeferredTask(this, 24), 50L);
                    }
                    return;
                }
                case 3:
                    activity.infoPanel.setVisibility(View.GONE);
                    activity.isInfoPanelVisible = false;
                    return;
                case 4: {
                    activity.loadingOverlay.setVisibility(View.GONE);
                    activity.isChannelListOpen = false;
                    // Mode 4 closes the same overlay as mode 1 and also clears the selected state
                    // of its program title, if the layout holds one.
                    TextView title = (TextView) activity.loadingOverlay.findViewById(R.id.programTitle);
                    if (title != null) {
                        title.setSelected(false);
                    }
                    return;
                }
                case 5:
                    activity.isSidePanelVisible = true;
                    if (activity.sidePanelList.getAdapter() != null && activity.sidePanelList.getAdapter().getItemCount() > 0) {
                        // DeferredTask 25 runs 100 ms later, and only when the side list has an
                        // adapter with at least one item; new Handler() uses the looper of the
                        // thread running this callback.
                        new Handler().postDelayed(new DeferredTask(this, 25), 100L);
                    }
                    return;
                case 6:
                    activity.sidePanel.setVisibility(View.GONE);
                    activity.isSidePanelVisible = false;
                    return;
                default: {
                    View overlay = activity.overlayView;
                    if (overlay != null) {
                        overlay.setVisibility(View.GONE);
                    }
                    activity.onOverlayHidden();
                    return;
                }
            }
        }
}
