package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.FilmDetailsActivity;

/**
 * Glide callbacks for the title logo of FilmDetailsActivity.
 */
public final class TitleLogoLoadListener implements m5.f_2 {
    public final String url;
    public final FilmDetailsActivity activity;

    public TitleLogoLoadListener(FilmDetailsActivity activity, String str) {
        this.activity = activity;
        this.url = str;
    }

    @Override
    public final void a(Object obj, Object obj2) {
        // On success the title logo is shown.
        FilmDetailsActivity.toggleTitleLogo(this.activity, true);
    }

    @Override
    public final boolean b(x4.s_2 s, Object obj) {
        Log.w("FilmDetailsActivity", "[TMDB] Glide: Ã©chec chargement logo titre url=" + this.url, s);
        FilmDetailsActivity activity = this.activity;
        activity.titleLogoView.setImageDrawable(null);
        FilmDetailsActivity.toggleTitleLogo(activity, false);
        return false;
    }
}
