package app.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the chosen interface font (a font id of AppUtils) to text views and to every text view
 * of a view tree, keeping each view's bold or italic style.
 */
public final class TextSizeCache {
    private static final TextSizeCache INSTANCE = new TextSizeCache();

    private TextSizeCache() {
    }

    public static TextSizeCache getInstance() {
        return INSTANCE;
    }

    /** Applies the font to the tree of a screen's root view. */
    public void register(int fontId, View root) {
        applyFontToTree(fontId, root);
    }

    public static void applyToTextView(TextView view, int fontId) {
        if (view == null) return;
        Typeface current = view.getTypeface();
        int style = current != null ? current.getStyle() : Typeface.NORMAL;
        view.setTypeface(AppUtils.typefaceFor(fontId), style);
    }

    public static void applyFont(TextView view, int fontId) {
        applyToTextView(view, fontId);
    }

    public static void applyStyle(TextView view, int fontId) {
        applyToTextView(view, fontId);
    }

    public static void applyFontToTree(int fontId, View view) {
        if (view instanceof TextView) {
            applyToTextView((TextView) view, fontId);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFontToTree(fontId, group.getChildAt(i));
            }
        }
    }

    public static void applyTo(int fontId, View view) {
        applyFontToTree(fontId, view);
    }

    public static void applyViewHierarchy(int fontId, View view) {
        applyFontToTree(fontId, view);
    }

    public static void applyToView(int fontId, View view) {
        applyFontToTree(fontId, view);
    }

    public static void apply(int fontId, View view) {
        applyFontToTree(fontId, view);
    }

    public static void applyFontSize(int fontId, View view) {
        applyFontToTree(fontId, view);
    }
}
