/*
 * Glide listener that shows or hides the title logo of FilmDetailsActivity, depending on whether
 * the image loaded.
 */
package app.epg;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.albevo.wave_iptv.FilmDetailsActivity;

/**
 * Glide callbacks for the title logo of FilmDetailsActivity.
 */
public final class TitleLogoLoadListener implements RequestListener<Drawable> {
    public final String url;
    public final FilmDetailsActivity activity;

    public TitleLogoLoadListener(FilmDetailsActivity activity, String str) {
        this.activity = activity;
        this.url = str;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
            DataSource dataSource, boolean isFirstResource) {
        FilmDetailsActivity.toggleTitleLogo(this.activity, true);
        // Returning false lets Glide set the drawable on its target as usual.
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException s, Object obj, Target<Drawable> target,
            boolean isFirstResource) {
        Log.w("FilmDetailsActivity", "[TMDB] Glide: Ã©chec chargement logo titre url=" + this.url, s);
        FilmDetailsActivity activity = this.activity;
        // The view is cleared before hiding, so no earlier logo stays in it.
        activity.titleLogoView.setImageDrawable(null);
        FilmDetailsActivity.toggleTitleLogo(activity, false);
        // Returning false also leaves the target's own failure handling to Glide.
        return false;
    }
}
