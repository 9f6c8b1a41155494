/*
 * Carries out one of many small series-details actions on its activity, picked by mode. Most modes
 * first check that the activity is neither finishing nor destroyed before touching views or
 * starting loads. Mode 2 looks up the playlist's API credentials. When there are none, no API can
 * be built or the lookup throws, it posts mode 1 to the activity's main handler, but only while
 * remote loading is allowed. Mode 10 runs the same lookup and clears the activity's loading flag
 * afterwards.
 */
package app.epg;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import app.api.IptvApi;
import app.util.AppUtils;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SerieDetailsActivity;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public final class SerieDetailsTask implements Runnable {
    public final int mode;
    public final SerieDetailsActivity activity;

    /**
     * mode selects the branch of run; values outside 0 to 15 do nothing.
     */
    public SerieDetailsTask(SerieDetailsActivity activity, int p) {
        this.mode = p;
        this.activity = activity;
    }

    /**
     * The string is not stored; this constructor always builds a mode-14 task.
     */
    public SerieDetailsTask(SerieDetailsActivity activity, String s) {
        this.mode = 14;
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean isSpotlightEllipsized = false;

        switch (this.mode) {
            case 0:
                if (!this.activity.enterTransitionFinished) {
                    this.activity.finishEnterTransition();
                    return;
                }
                return;
            case 1:
                Pattern pattern = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                this.activity.loadPendingRemoteDetails();
                return;
            case 2:
                SerieDetailsActivity activity = this.activity;
                Handler handler = activity.mainHandler;
                try {
                    LabelledValues cred = activity.loadPlaylistCredentialsFromDb();
                    if (cred == null) {
                        if (activity.remoteLoadAllowed) {
                            SerieDetailsTask fallbackTask = new SerieDetailsTask(activity, 1);
                            handler.post(fallbackTask);
                        }
                    } else {
                        // The credentials' label, value and extra are the three inputs to the API
                        // build.
                        IptvApi api = SerieDetailsActivity.buildIdApi(cred.label, cred.value, cred.extra);
                        // A null API is handled like missing credentials and falls back to mode 1.
                        if (api != null) {
                            activity.loadMetadataAsync(api);
                        } else {
                            if (activity.remoteLoadAllowed) {
                                SerieDetailsTask fallbackTask2 = new SerieDetailsTask(activity, 1);
                                handler.post(fallbackTask2);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the lookup or the API build is logged and handled like
                    // missing credentials.
                    Log.w("SerieDetailsActivity", "maybeFetchProviderMetadata: erreur lors de la rÃ©cupÃ©ration des identifiants API", e);
                    if (activity.remoteLoadAllowed) {
                        SerieDetailsTask fallbackTask3 = new SerieDetailsTask(activity, 1);
                        handler.post(fallbackTask3);
                    }
                }
                return;
            case 3:
                this.activity.spotlightPanel.setVisibility(View.GONE);
                return;
            case 4:
                Pattern pattern1 = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                SerieDetailsActivity activity2 = this.activity;
                // Stores whether the description is ellipsized; read-more is shown, focusable and
                // clickable only in that case.
                activity2.descriptionFullyShown = activity2.isSpotlightDescriptionEllipsized();
                if (activity2.descriptionFullyShown) {
                    isSpotlightEllipsized = true;
                }
                View readMorePanel = activity2.spotlightReadMoreText;
                if (readMorePanel != null) {
                    readMorePanel.setVisibility(isSpotlightEllipsized ? View.VISIBLE : View.GONE);
                    activity2.spotlightReadMoreText.setFocusable(isSpotlightEllipsized);
                    activity2.spotlightReadMoreText.setClickable(isSpotlightEllipsized);
                }
                View descTextView = activity2.spotlightDescriptionText;
                if (descTextView != null) {
                    // The description always stays focusable, also in touch mode, but is clickable
                    // only when it is truncated.
                    descTextView.setFocusable(true);
                    activity2.spotlightDescriptionText.setFocusableInTouchMode(true);
                    activity2.spotlightDescriptionText.setClickable(isSpotlightEllipsized);
                    return;
                }
                return;
            case 5:
                SerieDetailsActivity activity3 = this.activity;
                Pattern pattern10 = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                Intent intent = activity3.getIntent();
                if (intent != null) {
                    // Copies the credentials into the activity's intent extras before TMDB details
                    // are loaded; credentials must be non-null whenever an intent exists.
                    intent.putExtra("serverUrl", activity3.credentials.label);
                    intent.putExtra("username", activity3.credentials.value);
                    intent.putExtra("password", activity3.credentials.extra);
                }
                activity3.loadTmdbDetailsIfNeeded();
                return;
            case 6:
                Pattern pattern2 = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                SerieDetailsActivity activity4 = this.activity;
                if (!activity4.isFinishing() && !activity4.isDestroyed() && activity4.detailsScroll != null) {
                    activity4.detailsScroll.scrollTo(0, 0);
                    // Focus moves to the start/resume button only if it exists, is shown and is
                    // enabled; otherwise focus stays where it was.
                    View startResume = (Button) activity4.findViewById(R.id.btnStartResume);
                    if (startResume != null && startResume.isShown() && startResume.isEnabled()) {
                        startResume.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            case 7:
                Pattern pattern3 = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                Context context = this.activity;
                // Toasts 7 and 8 differ only in their message: one for an asynchronous load error,
                // one for the favourite episodes.
                AppUtils.makeCustomToast(context, context.getString(R.string.toast_erreur_chargement_asynchrone), 0).show();
                return;
            case 8:
                Pattern pattern4 = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                Context context2 = this.activity;
                AppUtils.makeCustomToast(context2, context2.getString(R.string.toast_erreur_chargement_episodes_favoris), 0).show();
                return;
            case 9:
                Pattern pattern5 = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                SerieDetailsActivity activity5 = this.activity;
                if (!activity5.isFinishing() && !activity5.isDestroyed()) {
                    activity5.scrollDetailsToTop();
                    return;
                }
                return;
            case 10:
                SerieDetailsActivity activity6 = this.activity;
                // The finally block clears credentialsLoading whether the lookup returns or
                // throws, and an exception still leaves run. This mode does not use the loaded
                // credentials.
                AtomicBoolean loadingFlag = activity6.credentialsLoading;
                try {
                    activity6.loadPlaylistCredentialsFromDb();
                    return;
                } finally {
                    loadingFlag.set(false);
                }
            case 11:
                Pattern pattern6 = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                // Unlike mode 9, this scrolls without checking whether the activity is finishing
                // or destroyed.
                this.activity.scrollDetailsToTop();
                return;
            case 12:
                Pattern pattern7 = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                SerieDetailsActivity activity7 = this.activity;
                if (!activity7.isFinishing() && !activity7.isDestroyed() && activity7.serie != null) {
                    activity7.displaySerieInfo();
                    // State is checked again after displaySerieInfo. The backdrop is set here only
                    // when remote loading is off or the series has no TMDB id.
                    if (activity7.serie != null && activity7.backdropImage != null && !activity7.isFinishing() && !activity7.isDestroyed() && (!activity7.remoteLoadAllowed || !activity7.hasTmdbId())) {
                        // Each candidate URL is taken through firstValidUrl from the activity's
                        // stored value and the series' own field.
                        String posterUrl = SerieDetailsActivity.firstValidUrl(activity7.posterUrl, activity7.serie.cover);
                        String backdropUrl = SerieDetailsActivity.firstValidUrl(activity7.backdropUrl, activity7.serie.getBackdropUrl());
                        // The backdrop loads only when isDistinctImageUrl accepts it against the
                        // poster and backdropState is not 3; its URL is stored before loading.
                        if (SerieDetailsActivity.isDistinctImageUrl(backdropUrl, posterUrl) && activity7.backdropState != 3) {
                            activity7.backdropUrl = backdropUrl;
                            activity7.loadBackdrop(backdropUrl);
                        }
                    }
                    // TMDB details are requested whether or not the backdrop branch ran.
                    activity7.loadTmdbDetailsIfNeeded();
                    return;
                }
                return;
            case 13:
                Pattern pattern8 = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                SerieDetailsActivity activity8 = this.activity;
                if (!activity8.isFinishing() && !activity8.isDestroyed()) {
                    activity8.loadTmdbDetailsIfNeeded();
                    return;
                }
                return;
            case 14:
                Pattern pattern9 = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                SerieDetailsActivity activity9 = this.activity;
                if (!activity9.isFinishing() && !activity9.isDestroyed()) {
                    // The trailer button is refreshed before TMDB details are requested.
                    activity9.updateTrailerButton();
                    activity9.loadTmdbDetailsIfNeeded();
                    return;
                }
                return;
            case 15:
                this.activity.exitApp();
                return;
            default:
                Pattern pattern11 = SerieDetailsActivity.NUMERIC_SUFFIX_PATTERN;
                return;
        }
    }
}
