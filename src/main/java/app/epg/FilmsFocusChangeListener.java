/*
 * Focus listener for FilmsActivity views whose behaviour depends on mode. Mode 0 tints an icon
 * with the accent colour while focused and with the secondary text colour otherwise, both resolved
 * through ThemeColors against the activity. Every other mode hands the view and the focus flag to
 * the activity's applyFocusStyle.
 */
package app.epg;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import app.theme.ThemeColors;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;

/**
 * Écouteur de focus des vues de FilmsActivity, choisi selon le mode.
 */
public final class FilmsFocusChangeListener implements View.OnFocusChangeListener{
    public final int mode;
    public final FilmsActivity activity;

    public FilmsFocusChangeListener(FilmsActivity activity, int i) {
        this.mode = i;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        switch (this.mode) {
            case 0:
                {
                    DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                    // Mode 0 must only be attached to an ImageView, since the view is cast without
                    // a check and any other view type throws ClassCastException.
                    if (z) {
                        ((ImageView) view).setColorFilter(ThemeColors.resolveColor(R.color.accent_color, activity));
                        return;
                    } else {
                        ((ImageView) view).setColorFilter(ThemeColors.resolveColor(R.color.text_secondary, activity));
                        return;
                    }
                }
            case 1:
                {
                    DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                    // Modes 1 and default are identical, so both kinds of view get their style
                    // from the same activity method.
                    activity.applyFocusStyle(view, z);
                    return;
                }
            default:
                {
                    DecelerateInterpolator interpolator = FilmsActivity.decelerateInterpolator;
                    activity.applyFocusStyle(view, z);
                    return;
                }
        }
    }
}
