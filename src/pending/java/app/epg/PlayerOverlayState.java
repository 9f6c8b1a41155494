package app.epg;

import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Immutable holder for one overlay layout pass. The arrays are kept by reference, not copied, so
 * callers that keep them share their contents.
 */
public final class PlayerOverlayState {
    public final int kind;
    public final VideoPlayerActivity activity;
    public final int[] bounds;
    public final TextView view;
    public final int[] widths;
    public final int[] heights;
    public final int[] offsets;

    public PlayerOverlayState(VideoPlayerActivity activity, int[] bounds, TextView view, int[] widths, int[] heights, int[] offsets, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.bounds = bounds;
        this.view = view;
        this.widths = widths;
        this.heights = heights;
        this.offsets = offsets;
    }
}
