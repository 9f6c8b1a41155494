package app.epg;

/** One subtitle text colour offered in the subtitle appearance dialog. */
public final class SubtitleColorOption {
    public final int id;
    public final int labelRes;
    /** The colour (ARGB); colorValue is the same value under the name the swatch holder reads. */
    public final int color;
    public final int colorValue;

    public SubtitleColorOption(int id, int labelRes, int color) {
        this.id = id;
        this.labelRes = labelRes;
        this.color = color;
        this.colorValue = color;
    }
}
