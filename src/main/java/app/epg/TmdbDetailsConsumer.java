/*
 * Consumer for the remote details of a series. It logs a success line for seriesId that records
 * whether backdrop and logo URLs are present and the overview length. It then posts a DispatchTask
 * (kind 22) with tmdbId and the received extra to the activity's main handler.
 */
package app.epg;

import android.text.TextUtils;

import com.albevo.wave_iptv.SerieDetailsActivity;

import app.api.RemoteExtra;

import java.util.function.Consumer;
import java.util.regex.Pattern;

public final class TmdbDetailsConsumer implements Consumer {
    public final SerieDetailsActivity activity;
    public final long seriesId;

    public TmdbDetailsConsumer(SerieDetailsActivity activity, long seriesId, String tmdbId) {
        this.activity = activity;
        this.seriesId = seriesId;
        this.tmdbId = tmdbId;
    }

    public final String tmdbId;

    @Override
    public final void accept(Object obj) {
        RemoteExtra extra = (RemoteExtra) obj;
        Pattern pattern = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
        this.activity.getClass();
        // A null overview is logged as length 0; e.g. an empty backdrop URL and a 120-character
        // overview log hasBackdrop=false and overviewLen=120.
        SerieDetailsActivity.logApiSuccess(this.seriesId, "tmdb.tv.details", "hasBackdrop=" + (!TextUtils.isEmpty(extra.backdropUrl)) + ", hasLogo=" + (!TextUtils.isEmpty(extra.logoUrl)) + ", overviewLen=" + (extra.overview != null ? extra.overview.length() : 0));
        this.activity.mainHandler.post(new DispatchTask(this.activity, this.tmdbId, extra, 22));
    }
}
