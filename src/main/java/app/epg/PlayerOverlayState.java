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

    /**
     * An option of the subtitle appearance dialog was picked: bounds holds the value this list
     * edits (kind 0 size, 1 font, 2 background, 3 text colour), the other arrays the other values;
     * the preview is restyled with the full set.
     */
    public void onSubtitleSelected(int value) {
        bounds[0] = value;
        switch (kind) {
            case 0:
                VideoPlayerActivity.applySubtitleStyle(view, bounds[0], widths[0], heights[0], offsets[0]);
                break;
            case 1:
                VideoPlayerActivity.applySubtitleStyle(view, widths[0], heights[0], offsets[0], bounds[0]);
                break;
            case 2:
                VideoPlayerActivity.applySubtitleStyle(view, widths[0], bounds[0], heights[0], offsets[0]);
                break;
            default:
                VideoPlayerActivity.applySubtitleStyle(view, widths[0], heights[0], bounds[0], offsets[0]);
                break;
        }
    }
}
