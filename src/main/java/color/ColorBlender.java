package color;

import androidx.core.graphics.ColorUtils;

/**
 * Colour mixing helpers on top of androidx ColorUtils.
 */
public final class ColorBlender {
    private ColorBlender() {
    }

    /** Mixes from toward to; ratio 0 gives from, 1 gives to. */
    public static int blend(float ratio, int from, int to) {
        return ColorUtils.blendARGB(from, to, ratio);
    }

    /** The colour with its alpha replaced (0..255). */
    public static int withAlpha(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }
}
