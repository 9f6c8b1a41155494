/*
 * Applies an animated integer width to one view, skipping frames whose value is within 2 px of the
 * last applied width. That last width lives in an int[1] passed as data, so it is shared with the
 * code that created the listener and must be set there before the animation starts. Modes other
 * than 0 do nothing.
 */
package app.epg;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Anime la largeur d'une vue (mode 0, le seul que l'app crée).
 */
public final class WidthAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;

    /**
     * For mode 0, a one-element int array holding the last width applied.
     */
    public final Object data;

    public final View view;

    public WidthAnimationListener(View view, int mode, Object data) {
        this.mode = mode;
        this.data = data;
        this.view = view;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        Object obj = data;
        switch (mode) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                int width = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                int[] lastWidth = (int[]) obj;
                // Ignore les variations de 2 px ou moins, sauf à la dernière frame
                if (Math.abs(width - lastWidth[0]) > 2 || valueAnimator.getAnimatedFraction() >= 1f) {
                    View view = this.view;
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    layoutParams.width = width;
                    view.setLayoutParams(layoutParams);
                    // Only applied widths are stored, so small steps add up: starting from 100,
                    // the values 101 and 102 are skipped and 103 is applied.
                    lastWidth[0] = width;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
