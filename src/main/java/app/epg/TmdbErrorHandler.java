/*
 * Failure callback for a series' TMDB detail request. Given the Throwable, it records the failure
 * under "tmdb.tv.details" with the details id and logs a warning with the series id. It then posts
 * kind 2 of SerieDetailsTask2 to the activity's main handler, and it always returns null.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.Function;
import java.util.regex.Pattern;

public final class TmdbErrorHandler implements Function {
    public final SerieDetailsActivity activity;
    public final long detailsId;
    public final String seriesId;

    public TmdbErrorHandler(SerieDetailsActivity serieDetailsActivity, long j, String str) {
        this.activity = serieDetailsActivity;
        this.detailsId = j;
        this.seriesId = str;
    }

    public final Object apply(Object obj) {
        // The input must be a Throwable, or this cast throws ClassCastException.
        Throwable th = (Throwable) obj;
        Pattern pattern = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
        SerieDetailsActivity serieDetailsActivity = this.activity;
        serieDetailsActivity.getClass();
        SerieDetailsActivity.logApiFailure("tmdb.tv.details", th, this.detailsId);
        String str = this.seriesId;
        Log.w("SerieDetailsActivity", "TMDB: erreur lors de la r\u00c3\u00a9cup\u00c3\u00a9ration des infos (seriesId=" + str + ")", th);
        // The follow-up goes through mainHandler, so it runs on that handler's thread rather than
        // on the thread calling apply.
        serieDetailsActivity.mainHandler.post(new SerieDetailsTask2(serieDetailsActivity, str, 2));
        return null;
    }
}
