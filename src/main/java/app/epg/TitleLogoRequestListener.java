package app.epg;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.albevo.wave_iptv.FilmDetailsActivity;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Ends the title-logo load of the film details screen: a logo that arrived replaces the text
 * title, a failed one leaves the text title and forgets the URL so a later update may try another.
 * A result for a URL that is no longer the screen's logo is ignored.
 */
public final class TitleLogoRequestListener implements RequestListener<Drawable> {
    public final FilmDetailsActivity activity;
    public final String logoUrl;

    public TitleLogoRequestListener(FilmDetailsActivity activity, String logoUrl) {
        this.activity = activity;
        this.logoUrl = logoUrl;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        if (isCurrent()) {
            activity.titleLogoUrl = null;
            FilmDetailsActivity.toggleTitleLogo(activity, false);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        if (isCurrent()) {
            FilmDetailsActivity.toggleTitleLogo(activity, true);
        }
        return false;
    }

    private boolean isCurrent() {
        return !activity.isFinishing() && !activity.isDestroyed() && TextUtils.equals(activity.titleLogoUrl, logoUrl);
    }
}
