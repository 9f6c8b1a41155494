/*
 * Writes each integer produced by an animator into the width of FilmsActivity's emptyView, so the
 * panel resizes frame by frame. For mode 1 only the width changes; for every other mode the same
 * value also shifts the activity's drawerLayout horizontally by that many pixels. The animator
 * must produce Integer values, such as one built with ValueAnimator.ofInt, or the cast fails.
 */
package app.epg;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Anime la largeur du panneau de FilmsActivity (modes 0 et 2 : décale aussi le tiroir).
 */
public final class FilmsWidthAnimator implements ValueAnimator.AnimatorUpdateListener {

    /**
     * 1 resizes only; any other value resizes and moves the drawer.
     */
    public final int mode;

    /** Instance de l'Activity propriétaire. */
    public final FilmsActivity activity;

    public FilmsWidthAnimator(FilmsActivity filmsActivity, int mode) {
        this.mode = mode;
        this.activity = filmsActivity;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        FilmsActivity filmsActivity = this.activity;
        switch (mode) {
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                filmsActivity.getClass();
                int width = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                ViewGroup.LayoutParams layoutParams = filmsActivity.emptyView.getLayoutParams();
                // Params are read, changed and set back, because setLayoutParams is what requests
                // the new layout.
                layoutParams.width = width;
                filmsActivity.emptyView.setLayoutParams(layoutParams);
                View view = filmsActivity.drawerLayout;
                // When drawerLayout is null, only the width changes.
                if (view != null) {
                    // Translation equals the width: at a value of 240 the panel is 240 px wide and
                    // the drawer sits 240 px to the right of its laid-out position.
                    view.setTranslationX(width);
                    return;
                }
                return;
            case 1:
                DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.decelerateInterpolator;
                filmsActivity.getClass();
                int width2 = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                ViewGroup.LayoutParams layoutParams2 = filmsActivity.emptyView.getLayoutParams();
                layoutParams2.width = width2;
                filmsActivity.emptyView.setLayoutParams(layoutParams2);
                return;
            default:
                // Same steps as mode 0: resize, then shift a non-null drawer.
                DecelerateInterpolator decelerateInterpolator3 = FilmsActivity.decelerateInterpolator;
                filmsActivity.getClass();
                int width3 = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                ViewGroup.LayoutParams layoutParams3 = filmsActivity.emptyView.getLayoutParams();
                layoutParams3.width = width3;
                filmsActivity.emptyView.setLayoutParams(layoutParams3);
                View view2 = filmsActivity.drawerLayout;
                if (view2 != null) {
                    view2.setTranslationX(width3);
                    return;
                }
                return;
        }
    }
}
