/*
 * loadTheme reads three theme attributes once into a ThemeColors, and the apply methods pick a
 * colour from it by role. The title colour is filled with the primary value, so roles 1 and 2
 * currently give the same colour.
 */
package helpers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.R;

/** Applies the theme's text colours to views of the more-info screen. */
public final class UiUtils {
    private UiUtils() {
    }

    public static ThemeColors loadTheme(Context context) {
        // Fully qualified because the local helpers.ThemeColors shadows the resolver class of the
        // same simple name.
        int primary = app.theme.ThemeColors.resolveThemeColor(R.attr.waveColorTextPrimary, context);
        int secondary = app.theme.ThemeColors.resolveThemeColor(R.attr.waveColorTextSecondary, context);
        int accent = app.theme.ThemeColors.resolveThemeColor(R.attr.waveColorAccent, context);
        return new ThemeColors(primary, primary, secondary, accent);
    }

    /** Role 1 primary text, 2 section title, 3 secondary text, 4 accent (rating). */
    public static void applyTextColor(TextView view, ThemeColors theme, int role) {
        if (view == null) {
            return;
        }
        // Any role other than 1, 2 or 3, such as 0 or 5, falls through to the accent colour.
        int color = role == 1 ? theme.primary : role == 2 ? theme.title : role == 3 ? theme.secondary : theme.accent;
        view.setTextColor(color);
    }

    public static void applyMenuStyle(View view, ThemeColors theme) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(theme.primary);
        }
    }
}
