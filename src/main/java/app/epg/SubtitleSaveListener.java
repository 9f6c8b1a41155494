/*
 * Dialog button handler that reads the current choice from element 0 of four int arrays, writes
 * those values as four ints into the private PlayerPreferences store, and then has the player
 * activity apply the subtitle style again.
 */
package app.epg;

import android.content.Context;
import android.content.DialogInterface;

import com.albevo.wave_iptv.VideoPlayerActivity;

/** Stores the chosen subtitle options in the player preferences and applies them. */
public final class SubtitleSaveListener implements DialogInterface.OnClickListener {
    public final VideoPlayerActivity activity;
    /**
     * Only index 0 of each array is read, and only at click time, so every array must be non-empty
     * and the last value stored there wins.
     */
    public final int[] sizes;
    public final int[] backgrounds;
    public final int[] textColors;
    public final int[] fonts;

    public SubtitleSaveListener(VideoPlayerActivity activity, int[] sizes, int[] backgrounds, int[] colors, int[] fonts) {
        this.activity = activity;
        this.sizes = sizes;
        this.backgrounds = backgrounds;
        this.textColors = colors;
        this.fonts = fonts;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int size = sizes[0];
        int background = backgrounds[0];
        int textColor = textColors[0];
        int font = fonts[0];
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so a read right after it sees the new values.
        activity.getSharedPreferences("PlayerPreferences", Context.MODE_PRIVATE).edit()
                .putInt("pref_subtitle_size", size)
                .putInt("pref_subtitle_background", background)
                .putInt("pref_subtitle_text_color", textColor)
                .putInt("pref_subtitle_font", font)
                .apply();
        activity.applySubtitleStyle();
    }
}
