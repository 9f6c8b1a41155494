/*
 * Receives an asynchronous result and hands it to an activity, with kind choosing how. Kind 0 gets
 * a series-info JSONObject for LoadingActivity. It caches the object and its cover and backdrop
 * URLs in SeriesCache under the shared lock, then schedules follow-up work on the activity's
 * executor; a null result shows an error instead. Every other kind gets an EPG InputStream for
 * AppIntroActivity and processes it. Retryable failures restart processing up to attempt 3, and
 * other outcomes broadcast a final status. value is the series id for kind 0 and the attempt
 * number otherwise.
 */
package app.epg;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.onboarding.tasks.AppIntroTask;

import com.albevo.wave_iptv.LoadingActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ResultHandler implements Consumer {
    public final int kind;
    public final AppCompatActivity activity;
    public final int value;

    public ResultHandler(AppCompatActivity activity, int value, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final void accept(Object object) {
        switch (this.kind) {
            case 0: {
                LoadingActivity loadingActivity = (LoadingActivity) this.activity;
                int seriesId = this.value;
                JSONObject jSONObject = (JSONObject) object;
                if (jSONObject != null) {
                    SeriesCache seriesCache = SeriesCache.getInstance(loadingActivity);
                    // Caching is skipped for ids of 0 or below, but the async step below still
                    // runs with that id.
                    if (seriesId > 0) {
                        try {
                            // validateSession() runs first. Any exception from it or from the JSON
                            // reads silently stops the rest of the caching, and entries already
                            // put stay in the cache.
                            seriesCache.validateSession();
                            // Each put takes seriesCache.lock on its own, so the lock is never
                            // held while JSON is being read.
                            synchronized (seriesCache.lock) {
                                seriesCache.seriesInfoCache.put(String.valueOf(seriesId), jSONObject);
                            }
                            JSONObject info = jSONObject.optJSONObject("info");
                            if (info != null) {
                                String cover = info.optString("cover", "");
                                if (!cover.isEmpty()) {
                                    synchronized (seriesCache.lock) {
                                        seriesCache.imageUrlCache.put("poster_" + seriesId, cover);
                                    }
                                }
                                // backdrop_path may hold an array or a plain string. A non-empty
                                // array gives its first element; otherwise the value is read as a
                                // string. For example, with id 42 and ["a","b"], "a" is cached
                                // under "backdrop_42".
                                JSONArray backdrops = info.optJSONArray("backdrop_path");
                                if (backdrops != null && backdrops.length() > 0) {
                                    synchronized (seriesCache.lock) {
                                        seriesCache.imageUrlCache.put("backdrop_" + seriesId, backdrops.getString(0));
                                    }
                                } else {
                                    String backdrop = info.optString("backdrop_path", "");
                                    if (!backdrop.isEmpty()) {
                                        synchronized (seriesCache.lock) {
                                            seriesCache.imageUrlCache.put("backdrop_" + seriesId, backdrop);
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception exception) {}
                    }
                    // Scheduled on loadingActivity.executor even when seriesId was not positive or
                    // caching threw.
                    CompletableFuture.runAsync(new androidx.media3.exoplayer.audio.b_2(loadingActivity, seriesId, 11), loadingActivity.executor);
                    return;
                }
                loadingActivity.showError(loadingActivity.getString(R.string.error_impossible_charger_informations));
                return;
            }
        }
        // Every kind other than 0 reaches this point.
        AppIntroActivity appIntroActivity = (AppIntroActivity) this.activity;
        int attempt = this.value;
        InputStream stream = (InputStream) object;
        if (stream != null) {
            try {
                Log.d("AppIntroActivity", "EPG Background - Traitement du stream EPG");
                appIntroActivity.processEpgInBackground(stream);
                Log.d("AppIntroActivity", "EPG Background - Traitement termin\u00e9 avec succ\u00e8s");
                return;
            }
            catch (Exception exception) {
                boolean retryable = AppIntroActivity.isRetryableNetworkError(exception);
                // Only retryable errors are retried, and only while attempt is below 3. A failure
                // on attempt 2 restarts processing with attempt 3; a failure on attempt 3 ends
                // with the error status below.
                if (retryable && attempt < 3) {
                    int nextAttempt = attempt + 1;
                    Log.w("AppIntroActivity", "EPG background processing error due to GZIP corruption, relance tentative " + nextAttempt + "/3", exception);
                    appIntroActivity.startEpgProcessingInBackground(nextAttempt);
                    return;
                }
                Log.w("AppIntroActivity", "EPG background processing error during stream processing", exception);
                String message = appIntroActivity.getString(R.string.update_error_epg_failed,
                        exception.getMessage() != null ? exception.getMessage() : "");
                // The error status passes lastProgressCount as both counts and true as the last
                // argument, as the no-data path also does.
                int progressCount = appIntroActivity.lastProgressCount;
                appIntroActivity.broadcastEpgUpdateStatus(message, progressCount, progressCount, true);
                return;
            }
        }
        // A null stream is reported as completed with nothing to do, with 0 of 0.
        Log.d("AppIntroActivity", "EPG Background - Aucune donn\u00e9e EPG re\u00e7ue");
        appIntroActivity.broadcastEpgUpdateStatus(appIntroActivity.getString(R.string.update_completed_no_tasks), 0, 0, true);
        // AppIntroTask kind 12 is posted to the UI thread only when both flags are set. Both flags
        // are then cleared, so a second call does not post it again.
        if (appIntroActivity.epgLoadingFlag && appIntroActivity.epgDoneFlag) {
            appIntroActivity.runOnUiThread(new AppIntroTask(appIntroActivity, 12));
            appIntroActivity.epgLoadingFlag = false;
            appIntroActivity.epgDoneFlag = false;
        }
    }
}
