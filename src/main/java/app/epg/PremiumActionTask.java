/*
 * Provides the pause/resume callbacks for two premium-gated features of the TV player, chosen by
 * mode: 0 is multi-screen and any other value is the channel history panel. pause() only logs and
 * changes no state. resume() opens the feature by writing the activity's fields and calling its
 * layout methods in a fixed order. For history, the panel is opened 100 ms later by a
 * DeferredAction posted to the main looper.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import app.util.StateListener;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class PremiumActionTask implements StateListener {
    /**
     * 0 selects multi-screen in both callbacks; every other value selects channel history.
     */
    public final int mode;
    public final VideoPlayerActivity_TV activity;

        public PremiumActionTask(VideoPlayerActivity_TV activity, int mode) {
            this.mode = mode;
            this.activity = activity;
        }
        
        @Override
        public final void pause() {
            switch (mode) {
                case 0:
                    Log.d("VideoPlayerActivity_TV", "Acc\u00c3\u00a8s au multi-\u00c3\u00a9crans refus\u00c3\u00a9 - utilisateur non premium");
                    // Ne rien faire si l'utilisateur n'est pas premium
                    return;
                default:
                    Log.d("VideoPlayerActivity_TV", "Acc\u00c3\u00a8s \u00c3\u00a0 l'historique des cha\u00c3\u00aenes refus\u00c3\u00a9 - utilisateur non premium");
                    // Ne rien faire si l'utilisateur n'est pas premium
                    return;
            }
        }
        
        @Override
        public final void resume() {
            switch (mode) {
                case 0:
                    // Multi-screen counts as already active when the flag is set or when no
                    // container exists. Entry therefore needs a container, the flag off and a
                    // touch surface; otherwise resume() does nothing.
                    boolean multiScreenActive = activity.multiScreenActive || activity.multiScreenContainer == null;
                    if (!multiScreenActive && activity.touchSurface != null) {
                        // The flag is set before prepareMultiScreen. Slot selection, the slot menu
                        // and any pending slot channel, source and timestamp are then reset, so no
                        // choice from an earlier session carries over.
                        activity.multiScreenActive = true;
                        activity.prepareMultiScreen();
                        activity.selectedSlotIndex = -1;
                        activity.slotMenuVisible = false;
                        activity.pendingSlotChannel = null;
                        activity.pendingSlotSource = null;
                        activity.pendingSlotTimestamp = Long.MIN_VALUE;
                        // Starts in layout type 2 with slot 0 as the active slot.
                        activity.multiScreenLayoutType = 2;
                        activity.activeSlotIndex = 0;
                        // Récupère le premier slot de manière sécurisée
                        PreviewDotsHolder activeSlot = activity.getSlot(0);
                        // Slot 0 takes over what is already playing: the current channel and
                        // source.
                        if (activeSlot != null) {
                            activeSlot.channel = activity.currentChannel;
                            activeSlot.source = activity.getCurrentSource();
                            // The start position is the current channel's position. It falls back
                            // to the player position when there is no channel or the channel
                            // reports -1. The same value is written to the slot and to
                            // multiScreenStartPosition.
                            long startPosition = activity.currentChannel != null ? activity.currentChannel.position : activity.getCurrentPosition();
                            if (startPosition == -1L) {
                                startPosition = activity.getCurrentPosition();
                            }
                            activeSlot.startPosition = startPosition;
                            activity.multiScreenStartPosition = startPosition;
                        }
                        // Protection contre PlayerView null
                        PlayerView playerView = activity.playerView;
                        if (playerView != null) {
                            // The player's resize mode is stored in savedResizeMode before being
                            // forced to FIT. The built-in controller is hidden and disabled while
                            // the slots are shown.
                            activity.savedResizeMode = playerView.getResizeMode();
                            activity.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                            activity.playerView.hideController();
                            activity.playerView.setUseController(false);
                        }
                        activity.hideOverlays();
                        // Protection contre guideButton null
                        View guideBtn = activity.guideButton;
                        if (guideBtn != null) {
                            guideBtn.setVisibility(View.GONE);
                        }
                        // The layout is built first. Slots 1 to 3 are then marked inactive,
                        // leaving slot 0 as the active one, before borders, multi-screen mode,
                        // labels and focus are applied.
                        activity.buildMultiScreenLayout();
                        activity.setSlotActive(activity.getSlot(1), false);
                        activity.setSlotActive(activity.getSlot(2), false);
                        activity.setSlotActive(activity.getSlot(3), false);
                        activity.setSlotBordersVisible(true);
                        activity.setMultiScreenMode(true);
                        activity.setSlotLabelsVisible(true);
                        activity.updateSlotBorders();
                        activity.updateSlotFocus();
                        View touchSurface = activity.touchSurface;
                        // Focus moves to the touch surface that was required on entry.
                        if (touchSurface != null) {
                            touchSurface.requestFocus();
                        }
                        Log.d("VideoPlayerActivity_TV", "Multi-screen: mode activ\u00c3\u00a9");
                    }
                    return;
                default:
                    // History opens only when the panel exists and is not already marked shown.
                    if (activity.channelHistoryPanel != null && !activity.channelHistoryShown) {
                        // The history manager is fetched on first use and kept on the activity.
                        if (activity.channelHistory == null) {
                            activity.channelHistory = ChannelHistoryManager.getInstance(activity);
                        }
                        // The shown flag is set before the delayed post, so a second resume()
                        // within the 100 ms delay does not post another DeferredAction.
                        activity.channelHistoryShown = true;
                        activity.playerView.hideController();
                        activity.playerView.setUseController(false);
                        new Handler(Looper.getMainLooper()).postDelayed(new DeferredAction(this, 0), 100L);
                    }
                    return;
            }
        }
}
