/*
 * Defers a display change on the TV player activity. The constructor captures the activity and two
 * flags, and run forwards them to applyPlayerMode when mode is 0. For any other mode it forwards
 * them to applyOverlayMode instead.
 */
package app.epg;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class DelayedPlayerAction implements Runnable {
    public final int mode;

    public final boolean fullscreen;
    public final boolean enabled;
    public final VideoPlayerActivity_TV activity;

    public DelayedPlayerAction(VideoPlayerActivity_TV activity, boolean enabled, boolean fullscreen, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.enabled = enabled;
        this.fullscreen = fullscreen;
    }

    @Override
    public final void run() {
        int[] indexTable = VideoPlayerActivity_TV.indexTable;
        VideoPlayerActivity_TV activity = this.activity;
        boolean fullscreen = this.fullscreen;
        boolean enabled = this.enabled;
        // Both branches pass the flags in the same (enabled, fullscreen) order, so only the method
        // chosen differs.
        switch (this.mode){
            case 0: {
                activity.applyPlayerMode(enabled, fullscreen);
                break;
            }
            default: {
                activity.applyOverlayMode(enabled, fullscreen);
                break;
            }
        }
    }
}
