/*
 * Handles two jobs, chosen by kind, which is set by the constructor used. Kind 0 parses a response
 * string into a JSONObject and normalises its info and movie_data fields. On malformed JSON it
 * removes the vodId entry from IptvApi.cache under cacheLock, then fails. Kind 1 handles an EPG
 * processing failure on an AppIntroActivity: a retryable network error restarts processing, up to
 * three times, and any other error is logged and broadcast as an error status.
 */
package app.api;

import android.util.Log;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.concurrent.CompletionException;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final /* synthetic */ class ResultHandler implements Function {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object target;
    public final /* synthetic */ int retryCount;

    /**
     * For kind 0, retryCount holds the number passed to normalizeField, and target holds the cache
     * key.
     */
    public /* synthetic */ ResultHandler(int v, String vodId) {
        this.kind = 0;
        this.retryCount = v;
        this.target = vodId;
    }

    public /* synthetic */ ResultHandler(AppIntroActivity activity, int attempt) {
        this.kind = 1;
        this.target = activity;
        this.retryCount = attempt;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0: {
                int v = this.retryCount;
                String vodId = (String) this.target;
                String response = (String) obj;
                try {
                    JSONObject result = new JSONObject(response);
                    IptvApi.normalizeField(result, "info", "getVodInfo", v);
                    IptvApi.normalizeField(result, "movie_data", "getVodInfo", v);
                    return result;
                } catch (JSONException e) {
                    // Invalidate corrupt cache entry
                    synchronized (IptvApi.cacheLock) {
                        IptvApi.cache.remove(vodId);
                    }
                    // Wrapping in CompletionException lets the parse error propagate out of
                    // apply(), which cannot declare the checked JSONException.
                    throw new CompletionException(e);
                }
            }
            default: {
                Throwable throwable = (Throwable) obj;
                AppIntroActivity af = (AppIntroActivity) this.target;
                int i = this.retryCount;
                Pattern pattern = AppIntroActivity.threeDigitCodePattern;
                // i is the attempt that just failed: failures at attempts 0, 1 and 2 start
                // attempts 1, 2 and 3. A failure at attempt 3 falls through to the error report,
                // so at most three retries follow the first run.
                if (AppIntroActivity.isRetryableNetworkError(throwable) && i < 3) {
                    int next = i + 1;
                    Log.w("AppIntroActivity", "EPG Background - GZIP corrompu détecté en amont, nouvelle tentative " + next + "/3", throwable);
                    af.startEpgProcessingInBackground(next);
                    return null;
                }
                Log.e("AppIntroActivity", "EPG Background - Erreur générale du traitement EPG", throwable);
                // A null throwable, or one with a null message, puts an empty string into the
                // formatted message.
                String msg = af.getString(com.albevo.wave_iptv.R.string.update_error_epg_failed, (throwable != null && throwable.getMessage() != null) ? throwable.getMessage() : "");
                {
                    int totalEpg = af.lastProgressCount;
                    af.broadcastEpgUpdateStatus(msg, totalEpg, totalEpg, true);
                }
                return null;
            }
        }
    }
}
