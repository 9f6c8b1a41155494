/*
 * Turns a failed season-info request into a null result. apply takes the Throwable and logs a
 * warning with the series id and season number. It then passes the same error and the request
 * start time captured at construction to logApiFailure. The error is never rethrown.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.function.Function;
import java.util.regex.Pattern;

public final class SeasonErrorHandler implements Function {
    public final SerieDetailsActivity activity;
    public final int season;
    public final long requestStartMs;

    public SeasonErrorHandler(SerieDetailsActivity serieDetailsActivity, int i, long j) {
        this.activity = serieDetailsActivity;
        this.season = i;
        this.requestStartMs = j;
    }

    @Override
    public final Object apply(Object obj) {
        Throwable th = (Throwable) obj;
        Pattern pattern = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
        Log.w("SerieDetailsActivity", "TMDB: erreur lors de la r\u00c3\u00a9cup\u00c3\u00a9ration des infos de saison (seriesId=" + this.activity.serieId + ", season=" + this.season + ")", th);
        SerieDetailsActivity.logApiFailure("tmdb.tv.season", th, this.requestStartMs);
        return null;
    }
}
