/*
 * Focus listener bound to one ImageView in the films screen. Action 0 tints the image with the
 * accent color while the view has focus and with the icon selector color otherwise. Any other
 * action, when focus is gained on a focusable image, posts UiTask action 8 with that image onto
 * the focused view's queue.
 */
package app.epg;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import app.theme.ThemeColors;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;

public final class FilmsFocusListener implements View.OnFocusChangeListener {
    public final int action;

    public final FilmsActivity activity;
    public final ImageView imageView;

    public FilmsFocusListener(FilmsActivity filmsActivity, ImageView imageView, int i) {
        this.action = i;
        this.activity = filmsActivity;
        this.imageView = imageView;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        ImageView imageView = this.imageView;
        FilmsActivity filmsActivity = this.activity;
        switch (this.action) {
            case 0:

                DecelerateInterpolator decelerateInterpolator = FilmsActivity.decelerateInterpolator;
                filmsActivity.getClass();
                if (z) {
                    imageView.setImageTintList(ThemeColors.resolveColorStateList(R.color.accent_color, filmsActivity));
                    return;
                } else {
                    imageView.setImageTintList(ThemeColors.resolveColorStateList(R.color.icon_selector, filmsActivity));
                    return;
                }
            default:

                DecelerateInterpolator sharedInterpolator = FilmsActivity.decelerateInterpolator;
                // Losing focus, a null image or a non-focusable image all end here without posting
                // anything.
                if (!z || imageView == null || !imageView.isFocusable()) {
                    return;
                }
                // View.post defers the task until the current focus-change dispatch has finished.
                view.post(new UiTask(filmsActivity, imageView, 8));
                return;
        }
    }
}
