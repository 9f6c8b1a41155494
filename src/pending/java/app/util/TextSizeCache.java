package app.util;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the chosen UI font (a font id, see AppUtils.typefaceFor) to one text view or to every
 * text view under a root, keeping each view's bold or italic style.
 */
public final class TextSizeCache {
    private TextSizeCache() {
    }

    public static void applyFont(TextView view, int fontId) {
        if (view == null) return;
        Typeface current = view.getTypeface();
        int style = current != null ? current.getStyle() : Typeface.NORMAL;
        view.setTypeface(AppUtils.typefaceFor(fontId), style);
    }

    public static void applyFontToTree(int fontId, View root) {
        if (root instanceof TextView) {
            applyFont((TextView) root, fontId);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) applyFontToTree(fontId, group.getChildAt(i));
        }
    }
}
