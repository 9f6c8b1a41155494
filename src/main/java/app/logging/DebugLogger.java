package app.logging;

import android.util.Log;

import com.albevo.wave_iptv.R;

/** Debug logging of a message built in parts, and the stored names of size levels. */
public final class DebugLogger {

    private static final String[] SIZE_KEYS = {"xsmall", "small", "normal", "large", "xlarge"};

    /** Labels of the UI font ids 0..9 (the order of AppUtils' font keys; 9 is the system font). */
    private static final int[] FONT_LABELS = {R.string.ui_font_sans, R.string.ui_font_light,
            R.string.ui_font_medium, R.string.ui_font_condensed, R.string.ui_font_serif, R.string.ui_font_mono,
            R.string.ui_font_black, R.string.ui_font_thin, R.string.ui_font_casual, R.string.ui_font_default};

    private DebugLogger() {
    }

    /** Appends value to the message and logs it at debug level under tag. */
    public static void appendAndLog(StringBuilder message, String value, String tag) {
        message.append(value);
        Log.d(tag, message.toString());
    }

    public static void log(StringBuilder message, String value, String tag) {
        appendAndLog(message, value, tag);
    }

    /** Stored value of a size level 0..4 (read back by AppUtils); other levels are stored as numbers. */
    public static String cardSizeKey(int level) {
        return level >= 0 && level < SIZE_KEYS.length ? SIZE_KEYS[level] : String.valueOf(level);
    }

    /** String resource naming a UI font id; unknown ids name the system font. */
    public static int fontLabelRes(int fontId) {
        return FONT_LABELS[fontId >= 0 && fontId < FONT_LABELS.length ? fontId : 9];
    }

    /** Scale of guide text for a card size level 0..4 ("normal", 2, is 1); other levels are normal. */
    public static float densityScale(int level) {
        float[] scales = {0.8f, 0.9f, 1.0f, 1.15f, 1.3f};
        return level >= 0 && level < scales.length ? scales[level] : 1.0f;
    }

    private static final int[] SIZE_LABELS = {R.string.prefs_card_size_xsmall, R.string.prefs_card_size_small,
            R.string.prefs_card_size_normal, R.string.prefs_card_size_large, R.string.prefs_card_size_xlarge};

    /** String resource naming a size level 0..4 (as cardSizeKey stores it); other levels name "normal". */
    public static int cardSizeLabel(int level) {
        return SIZE_LABELS[level >= 0 && level < SIZE_LABELS.length ? level : 2];
    }

    // ---- leaf-epg: the navigator text style key (DispatchingClickListener kind 10)
    private static final String[] TEXT_STYLE_KEYS = {"default", "modern_sans", "modern_medium", "condensed",
            "premium_black", "clean_light", "elegant_serif", "tech_mono", "small_caps", "rounded_casual"};

    /** Key stored under navigator_text_style for a text style code 1..10; other codes give "default". */
    public static String styleName(int style) {
        return TEXT_STYLE_KEYS[style >= 1 && style <= TEXT_STYLE_KEYS.length ? style - 1 : 0];
    }

    /** Size level 0..4 of a stored size key (as cardSizeKey writes it, or a number); unknown keys are "normal" (2). */
    public static int parseSizeLevel(String key) {
        if (key == null) return 2;
        for (int i = 0; i < SIZE_KEYS.length; i++) {
            if (SIZE_KEYS[i].equals(key)) return i;
        }
        try {
            return Math.max(0, Math.min(SIZE_KEYS.length - 1, Integer.parseInt(key.trim())));
        } catch (NumberFormatException e) {
            return 2;
        }
    }

    /** Logs prefix followed by value at debug level under tag. */
    public static void logWithValue(int value, String prefix, String tag) {
        Log.d(tag, prefix + value);
    }

    // --- j-corerest: onboarding slide entrances ---
    /** Starts a view animation after delay ms, running for duration ms. */
    public static void startAnimation(android.view.ViewPropertyAnimator animator, long duration, long delay) {
        animator.setDuration(duration).setStartDelay(delay).start();
    }

    /** Appends value to the message and logs it at warning level under tag. */
    public static void warn(StringBuilder message, String value, String tag) {
        message.append(value);
        Log.w(tag, message.toString());
    }
}
