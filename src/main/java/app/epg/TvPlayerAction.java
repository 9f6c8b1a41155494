/*
 * Performs one action on a multi-view slot of VideoPlayerActivity_TV, chosen by mode. Mode 0
 * removes a secondary slot by moving the last slot's content into it and lowering the count. Mode
 * 1 leaves multi-view on the slot's channel, mode 2 expands the slot, and any other mode toggles
 * play and pause. Each action does nothing unless multi-view is active. The slot's fields and the
 * activity's counters (multiViewCount, expandedSlot) are read and written directly, then the
 * activity is asked to redo layout, focus and controls.
 */
package app.epg;

import androidx.media3.ui.PlayerView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Actions de la vue multi-écran de VideoPlayerActivity_TV, choisies selon le mode.
 */
public final class TvPlayerAction implements Runnable {
    public final int mode;
    public final VideoPlayerActivity_TV activity;
    /**
     * Slot the action targets; isMain marks the slot that shows the activity's own player.
     */
    public final PreviewDotsHolder slot;

    public TvPlayerAction(VideoPlayerActivity_TV videoPlayerActivity_TV, PreviewDotsHolder previewDotsHolder, int mode) {
        this.mode = mode;
        this.activity = videoPlayerActivity_TV;
        this.slot = previewDotsHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PreviewDotsHolder previewDotsHolder = this.slot;
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        switch (this.mode) {
            case 0:
                // Only a non-main slot can be removed, and only while at least two slots are in
                // use.
                if (videoPlayerActivity_TV.multiViewActive && videoPlayerActivity_TV.multiViewCount > 1 && !previewDotsHolder.isMain) {
                    // Clears any expanded slot, so the remaining slots go back to the normal
                    // layout.
                    videoPlayerActivity_TV.expandedSlot = -1;
                    // The last used slot fills the removed one so used slots stay contiguous: with
                    // 3 slots, removing slot 1 moves slot 2's content into slot 1, leaving slots 0
                    // and 1.
                    PreviewDotsHolder previewDotsHolder2 = videoPlayerActivity_TV.getSlot(videoPlayerActivity_TV.multiViewCount - 1);
                    if (previewDotsHolder2 != null && previewDotsHolder2 != previewDotsHolder) {
                        // The removed slot's own player is released unless it is the same object
                        // as the last slot's.
                        if (previewDotsHolder.player != null && previewDotsHolder.player != previewDotsHolder2.player) {
                            VideoPlayerActivity_TV.releaseSlotPlayer(previewDotsHolder);
                        }
                        previewDotsHolder.channel = previewDotsHolder2.channel;
                        previewDotsHolder.positionMs = previewDotsHolder2.positionMs;
                        previewDotsHolder.displayMode = previewDotsHolder2.displayMode;
                        PlayerView playerView = previewDotsHolder2.playerView;
                        if (previewDotsHolder2.player != null && previewDotsHolder.playerView != null) {
                            // switchTargetView moves the running player to this slot's view
                            // without recreating it; the field then moves too, so only one slot
                            // holds the player.
                            PlayerView.switchTargetView(previewDotsHolder2.player, playerView, previewDotsHolder.playerView);
                            previewDotsHolder.player = previewDotsHolder2.player;
                            previewDotsHolder2.player = null;
                        }
                        VideoPlayerActivity_TV.updateSlotView(previewDotsHolder);
                        if (playerView != null) {
                            // Detaches the old view from the moved player.
                            playerView.setPlayer(null);
                        }
                        previewDotsHolder2.channel = null;
                        // The last slot is reset to empty values: no channel, Long.MIN_VALUE
                        // position and the activity's default display mode.
                        previewDotsHolder2.positionMs = Long.MIN_VALUE;
                        previewDotsHolder2.displayMode = videoPlayerActivity_TV.defaultDisplayMode;
                        VideoPlayerActivity_TV.updateSlotView(previewDotsHolder2);
                        videoPlayerActivity_TV.refreshSlot(previewDotsHolder2, true);
                    } else {
                        // When the last slot is missing or is this slot, the slot is only
                        // refreshed.
                        videoPlayerActivity_TV.refreshSlot(previewDotsHolder, true);
                    }
                    // The count never drops below 1.
                    videoPlayerActivity_TV.multiViewCount = Math.max(1, videoPlayerActivity_TV.multiViewCount - 1);
                    videoPlayerActivity_TV.updateMultiViewLayout(true);
                    videoPlayerActivity_TV.updateSlotFocus();
                    videoPlayerActivity_TV.updateMultiViewControls();
                    if (videoPlayerActivity_TV.multiViewFocusView != null) {
                        videoPlayerActivity_TV.multiViewFocusView.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                if (videoPlayerActivity_TV.multiViewActive && previewDotsHolder.channel != null) {
                    // The main slot already plays on the main player; for other slots the channel
                    // is started there before multi-view closes.
                    if (!previewDotsHolder.isMain) {
                        videoPlayerActivity_TV.playChannel(previewDotsHolder.channel);
                    }
                    videoPlayerActivity_TV.exitMultiView();
                    return;
                }
                return;
            case 2:
                // Expansion needs a channel and canExpandSlot's approval for the count clamped to
                // 1..4 and the current layout mode; a count of 6 is checked as 4.
                if (videoPlayerActivity_TV.multiViewActive && previewDotsHolder.channel != null && VideoPlayerActivity_TV.canExpandSlot(Math.max(1, Math.min(videoPlayerActivity_TV.multiViewCount, 4)), videoPlayerActivity_TV.getLayoutMode())) {
                    // Holds the slot's index; mode 0 resets it to -1.
                    videoPlayerActivity_TV.expandedSlot = previewDotsHolder.index;
                    videoPlayerActivity_TV.updateMultiViewLayout(true);
                    videoPlayerActivity_TV.updateSlotFocus();
                    if (previewDotsHolder.focusView != null) {
                        previewDotsHolder.focusView.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            default:
                if (videoPlayerActivity_TV.multiViewActive) {
                    // The main slot drives the activity's player and other slots their own; a
                    // missing player does nothing.
                    if (previewDotsHolder.isMain) {
                        if (videoPlayerActivity_TV.player != null) {
                            if (videoPlayerActivity_TV.player.isPlaying()) {
                                videoPlayerActivity_TV.player.setPlayWhenReady(false);
                                return;
                            } else {
                                // Resuming first seeks to the default position, so playback does
                                // not continue from where it paused.
                                videoPlayerActivity_TV.player.seekToDefaultPosition();
                                videoPlayerActivity_TV.player.setPlayWhenReady(true);
                                return;
                            }
                        }
                        return;
                    }
                    if (previewDotsHolder.player != null) {
                        if (previewDotsHolder.player.isPlaying()) {
                            previewDotsHolder.player.setPlayWhenReady(false);
                            return;
                        } else {
                            previewDotsHolder.player.seekToDefaultPosition();
                            previewDotsHolder.player.setPlayWhenReady(true);
                            return;
                        }
                    }
                    return;
                }
                return;
        }
    }
}
