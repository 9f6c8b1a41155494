/*
 * Shows the detail screen for one film and keeps it filled in as data arrives. onCreate takes the
 * film, user and playlist from the launching Intent, with the session as fallback, binds texts
 * from the entity or from the override fields, and loads the backdrop and poster through Glide. It
 * then fills gaps in the background from the IPTV provider's VOD info or from the TMDB proxy.
 * Background work runs on a four-thread executor that onCreate creates and onDestroy shuts down,
 * and results come back through callback objects built with this activity and a kind number.
 * Volatile and atomic flags stop each remote request from being started again while it is set.
 * Credentials are looked up in memory, then in the Intent, then in the playlist row, and
 * publishResult reports the favorite and watched state to the caller.
 */
package com.albevo.wave_iptv;

import app.dao.AppDaoImpl;

import app.rating.Rating2;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.epg.ActivityCompletionConsumer;
import app.epg.CallbackDispatcher;
import app.epg.ErrorLogger;
import app.epg.FilmDetailTask;
import app.epg.FilmDetailsClickListener;
import app.epg.FilmDetailsConsumer;
import app.epg.FilmDetailsRunnable;
import app.epg.FilmDetailsTask;
import app.epg.FlagPair;
import app.epg.FocusButtonTask;
import app.epg.LabelledValues;
import app.epg.PosterLoadListener2;
import app.epg.UiTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import app.api.DetailsLoader;
import app.api.IptvApi;
import app.api.RatingsApi;
import app.api.TmdbApi;

import app.model.RatingsBundle;

import app.session.SessionManager;

import app.util.AppUtils;
import app.util.BitmapCache;
import app.util.TextScaleConfig;
import app.util.VignetteTransformation;

import app.image.BackdropTransformation;

import app.theme.ThemeColors;

import app.async.callbacks.ResultMapper;

/**
 * Most state lives in public fields so the callback objects that are given this activity can reach
 * it. The UI methods here touch views and must run on the main thread. Any method that can run on
 * a worker thread only writes the volatile fields or posts back to the UI.
 */
public class FilmDetailsActivity extends BaseActivity {

    public static final int NO_FLAGS = 0;

    // --- Vues ---
    public View posterCard;
    /**
     * Receives a different gradient drawable from setBackgroundDimmed depending on whether the
     * backdrop is in full-screen mode.
     */
    public View gradientOverlay;
    public TextView titleView;
    public TextView releaseDateView;
    public TextView castView;
    public TextView genresView;
    public ViewGroup filmInfoContainer;
    public AutoScrollTextView summaryView;
    public TextView durationView;
    public MaterialButton favoriteButton;
    public MaterialButton trailerButton;
    public MaterialButton watchButton;
    public MaterialButton moreInfoButton;
    public View ratingsRow;
    public View tmdbRatingItem;
    public View imdbRatingItem;
    public View rottenRatingItem;
    public View metacriticRatingItem;
    public TextView noteValueView;
    public TextView imdbValueView;
    public TextView rottenValueView;
    public TextView metacriticValueView;
    public CircularProgressIndicator tmdbGauge;
    public CircularProgressIndicator imdbGauge;
    public CircularProgressIndicator rottenGauge;
    public CircularProgressIndicator metacriticGauge;
    public ImageView posterView;
    public ImageView backdropView;
    public ImageView titleLogoView;
    public View loadingView;

    /**
     * Null until onCreate creates a fixed pool of four threads. It carries every asynchronous load
     * in this class, and onDestroy shuts it down.
     */
    public ExecutorService executor; // Executor partagé
    public Handler mainHandler; // Handler pour la UI
    /**
     * Set in onCreate. loadCredentialsFromDb falls back to AppDatabase.getInstance when this is
     * still null.
     */
    public AppDatabase database;
    /**
     * Unparcelled from the "selected_film" extra. updateWatchProgress rewrites its watched flag,
     * and publishResult reports its id and watched state.
     */
    public FilmEntity currentFilm;
    /**
     * Bitmap taken from BitmapCache in onCreate. loadPosterImage uses it as a placeholder when no
     * drawable is passed in, and it is dropped when posterKey is empty.
     */
    public BitmapDrawable cachedBackdrop;
    /**
     * Built lazily from resolved credentials and reused, so later calls to fetchFilmIfNeeded,
     * resolveMetadata and fetchDetails skip building it again.
     */
    public IptvApi idApi;
    /**
     * Source of the imdb, rottenTomatoes and metacritic ratings in bindRatings. While it is null,
     * those three gauges stay hidden.
     */
    public RatingsBundle ratingsBundle;
    /**
     * Volatile because loadCredentialsFromDb writes it on a worker thread while the UI thread
     * reads it. label, value and extra hold the server URL, username and password, in the order
     * createIdApi receives them.
     */
    public volatile LabelledValues credentials;

    // --- Textes affichés ---
    public String filmTitle;
    /**
     * Holds the film's streamUrl, not a display subtitle. These display texts are recomputed by
     * each bindFilmEntity call and read by displayFilmDetails.
     */
    public String filmSubtitle;
    /**
     * Filled from pickLogoUrl, so it holds the film's logo URL. loadPosterImage loads it into
     * posterView.
     */
    public String posterKey;
    /**
     * Filled from pickBackdropUrl. onCreate passes it to loadBackdrop.
     */
    public String backdropKey;
    public String overviewText;
    public String noteText;
    public String genresText;
    public String releaseDateText;
    public String directorText;
    public String castText;
    public String durationText;
    /**
     * Copied from film.rating in bindFilmEntity. The gauges read noteText instead.
     */
    public String ratingText;

    // --- Valeurs prioritaires (TMDB) ---
    public String overrideNote;
    /**
     * With overrideNote above, these fields win over the entity's own values in bindFilmEntity
     * whenever they are not blank. If any of them is empty, resolveMetadata counts the metadata as
     * still needed.
     */
    public String overrideSummary;
    public String overrideReleaseDate;
    public String overrideGenres;
    public String overrideDirector;
    public String overrideCast;
    public String overrideDuration;

    /**
     * A TMDB image URL. bindFilmEntity and resolveMetadata take it from tvgId or backdropUrl only
     * when it contains the TMDB image path and differs from the logo. pickBackdropUrl tries it
     * first, and loadBackdrop switches to full-screen mode when its URL equals this one.
     */
    public String posterUrl;
    /**
     * Read from the "backdropUrl" extra. It is the last candidate in pickBackdropUrl.
     */
    public String backdropUrl;
    /**
     * Read from the "logoUrl" extra. It is the second candidate in pickLogoUrl, after the film's
     * own logo.
     */
    public String logoUrl;
    /**
     * While it is empty and titleLogoView exists, resolveMetadata treats the title logo as still
     * to be checked.
     */
    public String titleLogoUrl;
    /**
     * Taken from the Intent by extractTmdbId, or else from the film entity. hasValidTmdbId decides
     * whether it counts.
     */
    public String tmdbId;
    /**
     * The TMDB id of the last metadata request. resolveMetadata does not request the same id
     * again.
     */
    public String lastFetchedKey;
    /**
     * The TMDB id whose trailer lookup was last queued. With trailerRequested, it keeps the
     * trailer task from being queued twice for one id.
     */
    public String lastTrailerKey;

    /**
     * onResume reads it: when true the summary's scroll is paused, and otherwise the scroll is
     * reset to the top.
     */
    public boolean summaryExpandedFlag = false;
    /**
     * Drives the favorite button's text and icon, and is sent back in publishResult as
     * "isFavorite".
     */
    public boolean favorite = false;
    /**
     * Set by fetchDetails before the VOD request starts. Once it is set, fetchDetails and
     * fetchFilmIfNeeded both return without sending a second request.
     */
    public volatile boolean detailsRequested = false;
    /**
     * Computed once in onCreate as proxy mode together with a valid tmdbId. When true, onCreate
     * hides the text rows until remote data arrives and skips fetchFilmIfNeeded.
     */
    public boolean useTmdbData = false; // Indique si les données visibles viennent du proxy TMDB
    /**
     * Set, together with lastFetchedKey, just before the proxy metadata request is queued. While
     * it is set, later calls to resolveMetadata stop before sending another request.
     */
    public volatile boolean metadataRequested = false;
    /**
     * Set before the provider lookup that resolveMetadata makes when no TMDB id is known. While it
     * stays set, that lookup is not attempted again.
     */
    public boolean idLookupRequested = false;
    /**
     * Set when the trailer task is queued. Volatile because background tasks may read or reset it.
     */
    public volatile boolean trailerRequested = false;

    // Sauvegarde largeur posterCard pour restaurer apres masquage
    public int posterWidth = -1;
    /**
     * Both this and posterWidth are -1 until onCreate reads them from the layout params.
     * setPosterVisible restores the margin only when it is not negative, and the width only when
     * it is positive. A constant width such as MATCH_PARENT therefore leaves the width as it is.
     */
    public int contentMarginStart = -1;

    /**
     * -1 means unknown. onCreate finishes the screen when userId or playlistId is still -1 after
     * the Intent, the session and the film entity have all been checked.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    /**
     * compareAndSet lets only the first requestCredentialsAsync call queue the database read.
     */
    public final AtomicBoolean credentialsRequested = new AtomicBoolean(false);
    /**
     * Main-looper handler that gets the kind-5 runnable in onCreate. finishEntryTransition and
     * onDestroy clear everything still queued on it.
     */
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Guards startPostponedEnterTransition so the entry transition is resumed a single time.
     */
    public boolean transitionStarted = false;

    /**
     * Splits a comma list, trims each item, skips blank items and items already in seen, and adds
     * at most limit new items to out. seen holds lower-cased keys (Locale.US), so "Nolan" and
     * "nolan" count as duplicates, and sharing seen across calls removes duplicates between lists.
     * A limit of 0 or less adds nothing.
     */
    public static void appendUniqueCsv(ArrayList<String> out, HashSet<String> seen, String csv, int limit) {
        if (isNullOrBlank(csv) || limit <= 0)
            return;
        csv = csv.trim();
        // A whole value of "null" or "[]" is treated as an empty list. Brackets inside a real list
        // are not stripped here, so "[A, B]" gives the items "[A" and "B]".
        if ("null".equalsIgnoreCase(csv) || "[]".equals(csv))
            return;
        String[] parts = csv.split(",");
        int added = 0;
        for (String part : parts) {
            String v = part.trim();
            if (v.isEmpty())
                continue;
            String key = v.toLowerCase(Locale.US);
            if (seen.contains(key))
                continue;
            out.add(v);
            seen.add(key);
            added++;
            if (added >= limit)
                break;
        }
    }

    /**
     * Returns null when any argument is empty or when the IptvApi constructor throws; the
     * exception is logged. Callers read null as no provider API being available.
     */
    public static IptvApi createIdApi(String baseUrl, String user, String pass) {
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(user) || TextUtils.isEmpty(pass))
            return null;
        try {
            return new IptvApi(baseUrl, user, pass);
        } catch (Exception e) {
            Log.w("FilmDetailsActivity", "createIdApi: impossible d'instancier IdAPI", e);
            return null;
        }
    }

    /**
     * Tries the string extras "tmdb_id", "tmdbId" and "tmdb" first. It then tries the same keys as
     * strings and then as ints inside the "data" bundle, and finally int and long extras on the
     * Intent itself. Bundle getters return the default when the stored type differs, so an id
     * stored as a long is found only by the long step. Numbers of 0 or less are ignored, and the
     * result is trimmed, with a blank result turned into null.
     */
    public static String extractTmdbId(Intent i) {
        if (i == null)
            return null;

        String tmdb = i.getStringExtra("tmdb_id");
        if (TextUtils.isEmpty(tmdb)) {
            tmdb = i.getStringExtra("tmdbId");
        }
        if (TextUtils.isEmpty(tmdb)) {
            tmdb = i.getStringExtra("tmdb");
        }

        // Reached only when none of the three top-level string extras held a value.
        if (TextUtils.isEmpty(tmdb)) {
            Bundle data = i.getBundleExtra("data");
            if (data != null) {
                tmdb = data.getString("tmdb_id");
                if (TextUtils.isEmpty(tmdb)) {
                    tmdb = data.getString("tmdbId");
                }
                if (TextUtils.isEmpty(tmdb)) {
                    tmdb = data.getString("tmdb");
                }
                if (TextUtils.isEmpty(tmdb)) {
                    // The int forms are read only after all three string keys in the bundle came
                    // back empty.
                    int tmdbInt = data.getInt("tmdb_id", 0);
                    if (tmdbInt <= 0) {
                        tmdbInt = data.getInt("tmdbId", 0);
                    }
                    if (tmdbInt <= 0) {
                        tmdbInt = data.getInt("tmdb", 0);
                    }
                    if (tmdbInt > 0) {
                        tmdb = String.valueOf(tmdbInt);
                    }
                }
            }
        }

        // Example: an Intent that carries only the int extra "tmdb" = 603 gets "603" from this
        // step.
        if (TextUtils.isEmpty(tmdb)) {
            int tmdbInt = i.getIntExtra("tmdb_id", 0);
            if (tmdbInt <= 0) {
                tmdbInt = i.getIntExtra("tmdbId", 0);
            }
            if (tmdbInt <= 0) {
                tmdbInt = i.getIntExtra("tmdb", 0);
            }
            if (tmdbInt > 0) {
                tmdb = String.valueOf(tmdbInt);
            }
        }

        // Last resort for ids put into the Intent as long values. An int extra is not seen by
        // getLongExtra, which is why both steps exist.
        if (TextUtils.isEmpty(tmdb)) {
            long tmdbLong = i.getLongExtra("tmdb_id", 0L);
            if (tmdbLong <= 0L) {
                tmdbLong = i.getLongExtra("tmdbId", 0L);
            }
            if (tmdbLong <= 0L) {
                tmdbLong = i.getLongExtra("tmdb", 0L);
            }
            if (tmdbLong > 0L) {
                tmdb = String.valueOf(tmdbLong);
            }
        }

        if (TextUtils.isEmpty(tmdb))
            return null;
        // A string extra of only spaces passes the isEmpty checks above, so trimming here turns it
        // into null.
        tmdb = tmdb.trim();
        return tmdb.isEmpty() ? null : tmdb;
    }

    /**
     * Negative minutes are clamped to 0, and the seconds are always 00. Hours do not wrap, so 135
     * gives "02:15:00" and 1500 gives "25:00:00". Locale.US keeps the digits ASCII, which gives
     * the colon shape that updateWatchProgress splits.
     */
    public static String formatRuntime(int minutes) {
        int safeMinutes = Math.max(0, minutes);
        int hours = safeMinutes / 60;
        int mins = safeMinutes % 60;
        int seconds = 0;

        return String.format(Locale.US, "%02d:%02d:%02d", hours, mins, seconds);
    }

    public static boolean isNullOrBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * Compares values after normalizeValue. Two missing values give false, so an absent URL never
     * counts as equal to an absent logo. Example: "[\"a\\/b\"]" equals "a/b".
     */
    public static boolean isSameValue(String a, String b) {
        String na = normalizeValue(a);
        String nb = normalizeValue(b);
        return !TextUtils.isEmpty(na) && TextUtils.equals(na, nb);
    }

    /**
     * Turns escaped "\/" into "/", removes every bracket and double quote anywhere in the string,
     * and trims. It returns null for empty results and for "null" in any case, so a JSON-style
     * one-item array becomes its plain value.
     */
    public static String normalizeValue(String value) {
        if (TextUtils.isEmpty(value))
            return null;
        String v = value.replace("\\/", "/");
        v = v.replace("[", "").replace("]", "").replace("\"", "").trim();
        return (v.isEmpty() || "[]".equals(v) || "null".equalsIgnoreCase(v)) ? null : v;
    }

    /**
     * Static, and takes the activity whose views it swaps. Nothing happens unless both the logo
     * view and the text title exist. Starting the delayed transition before the visibility changes
     * is what lets the AutoTransition animate the swap across filmInfoContainer.
     */
    public static void toggleTitleLogo(FilmDetailsActivity activity, boolean showLogo) {
        if (activity.titleLogoView == null || activity.titleView == null) {
            return;
        }

        // Transition douce
        if (activity.filmInfoContainer != null) {
            TransitionSet set = new AutoTransition();
            set.setDuration(220);
            set.setOrdering(TransitionSet.ORDERING_TOGETHER);
            TransitionManager.beginDelayedTransition(activity.filmInfoContainer, set);
        }

        if (showLogo) {
            activity.titleLogoView.setVisibility(View.VISIBLE);
            activity.titleView.setVisibility(View.GONE);
        } else {
            activity.titleLogoView.setVisibility(View.GONE);
            activity.titleView.setVisibility(View.VISIBLE);
            // Alpha is forced to 1 so the text title is fully opaque whatever alpha it had before.
            activity.titleView.setAlpha(1f);
        }
    }

    /**
     * When the URL equals posterUrl, the image is shown as a full-screen background: the poster is
     * hidden, the backdrop is dimmed, and the image is decoded at screen size. Any other URL goes
     * to loadPoster, which keeps the poster visible and applies BackdropTransformation. Both paths
     * draw into backdropView.
     */
    public final void loadBackdrop(String url) {
        if (TextUtils.isEmpty(url))
            return;
        if (backdropView == null)
            return;

        boolean tmdbBackdropSameAsPoster = !TextUtils.isEmpty(url) &&
                !TextUtils.isEmpty(posterUrl) &&
                TextUtils.equals(url, posterUrl);

        if (tmdbBackdropSameAsPoster) {
            // Arrière-plan seul, sans affiche
            setPosterVisible(false);
            setBackgroundDimmed(true);

            Pair<Integer, Integer> screenSize = getScreenSize();

            // override caps decoding at the screen size, CENTER_INSIDE downsampling keeps the
            // whole image within that box, and CenterCrop then fills the view.
            RequestOptions bgOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(screenSize.first, screenSize.second)
                    .set(DownsampleStrategy.OPTION,
                            DownsampleStrategy.CENTER_INSIDE)
                    .transform(new CenterCrop());

            RequestBuilder bgRequest = Glide.with(this)
                    .load(url).apply(bgOptions.priority(Priority.HIGH));

            bgRequest.into(backdropView);
        } else {
            loadPoster(url);
        }
    }

    /**
     * Despite its name, it draws into backdropView. The poster is made visible and the background
     * undimmed before the empty check, so the layout is reset even when no URL is given.
     */
    public final void loadPoster(String poster) {
        setPosterVisible(true);
        setBackgroundDimmed(false);
        if (poster == null || poster.isEmpty())
            return;
        Pair<Integer, Integer> screenSize = getScreenSize();

        RequestOptions sharedPosterOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(screenSize.first, screenSize.second)
                .set(DownsampleStrategy.OPTION,
                        DownsampleStrategy.CENTER_INSIDE)
                .transform(new MultiTransformation<>(new CenterCrop(),
                        new BackdropTransformation()));

        Glide.with(this)
                .load(poster)
                .apply(sharedPosterOptions)
                .into(backdropView);
    }

    /**
     * Hides the item when the rating is null or its percent is 0 or less. Otherwise it shows the
     * label and sets the gauge colour by band: 85 and above excellent, 70 to 84 good, 50 to 69 ok,
     * below 50 bad. For example, 72 gets rating_good and its progress is set to 72. Nothing
     * happens when any of the three views is null.
     */
    public final void bindRatingItem(View item, CircularProgressIndicator gauge, TextView valueView, Rating2 rating) {
        if (item == null || gauge == null || valueView == null)
            return;
        if (rating == null || rating.percent <= 0) {
            item.setVisibility(View.GONE);
            return;
        }
        item.setVisibility(View.VISIBLE);
        valueView.setText(rating.label);
        int score = rating.percent;
        gauge.setTrackColor(ThemeColors.resolveColor(R.color.rating_track, this));
        int indicatorColor;
        if (score >= 85) {
            indicatorColor = ThemeColors.resolveColor(R.color.rating_excellent, this);
        } else if (score >= 70) {
            indicatorColor = ThemeColors.resolveColor(R.color.rating_good, this);
        } else if (score >= 50) {
            indicatorColor = ThemeColors.resolveColor(R.color.rating_ok, this);
        } else {
            indicatorColor = ThemeColors.resolveColor(R.color.rating_bad, this);
        }
        gauge.setIndicatorColor(indicatorColor);

        gauge.setProgress(score);
    }

    // Prépare les extras et répond à l'activité appelante.
    public final void publishResult() {
        // Without a film there is nothing to report, so any earlier result stays as it was.
        // setResult only records the answer, and the caller receives it when this activity
        // finishes.
        if (currentFilm == null)
            return;
        Intent out = new Intent();
        out.putExtra("filmId", currentFilm.id);
        out.putExtra("userId", userId);
        out.putExtra("playlistId", playlistId);
        out.putExtra("isFavorite", favorite);
        out.putExtra("isWatched", currentFilm.watched);
        setResult(RESULT_OK, out);
    }

    // Affiche les textes (durée, date, genres, notes, crédits, résumé).
    public final void displayFilmDetails() {
        // Must run on the UI thread, since it changes views directly. The date row is hidden only
        // when both the duration and the release date are empty. The release date and summary
        // texts are not set here but are handed to FilmDetailsRunnable tasks on the executor
        // (kinds 1 and 2). The other rows are set at once, and their views must exist in the
        // layout because they are used without null checks.
        long startTime = System.currentTimeMillis();
        View releaseDateContainer = findViewById(R.id.releaseDateContainer);
        if ((durationText == null || durationText.isEmpty())
                && (releaseDateText == null || releaseDateText.isEmpty())) {
            releaseDateContainer.setVisibility(View.GONE);
        } else {
            releaseDateContainer.setVisibility(View.VISIBLE);
            if (durationText != null && !durationText.isEmpty()) {
                Log.d("FilmDetailsActivity",
                        "displayFilmDetails - Affichage Dur\u00c3\u00a9e: '" + durationText
                                + "' -> Visibilit\u00c3\u00a9: VISIBLE");
                durationView.setText(durationText);
                durationView.setVisibility(View.VISIBLE);
            } else {
                Log.d("FilmDetailsActivity",
                        "displayFilmDetails - Affichage Dur\u00c3\u00a9e: Donn\u00c3\u00a9es manquantes -> Visibilit\u00c3\u00a9: GONE");
                durationView.setVisibility(View.GONE);
            }
            if (releaseDateText != null && !releaseDateText.isEmpty()) {
                // The date container stays visible here even though the date view itself is filled
                // by the kind-1 task.
                CompletableFuture.runAsync(new FilmDetailsRunnable(this, 1), executor);
            } else {
                releaseDateView.setVisibility(View.GONE);
            }
        }

        View genresContainer = findViewById(R.id.genresContainer);
        if (genresText != null && !genresText.isEmpty()) {
            Log.d("FilmDetailsActivity",
                    "displayFilmDetails - Affichage Genres: '" + genresText + "' -> Visibilit\u00c3\u00a9: VISIBLE");
            genresView.setText(genresText);
            genresContainer.setVisibility(View.VISIBLE);
        } else {
            Log.d("FilmDetailsActivity",
                    "displayFilmDetails - Affichage Genres: Donn\u00c3\u00a9es manquantes -> Visibilit\u00c3\u00a9: GONE");
            genresContainer.setVisibility(View.GONE);
        }

        // Ratings are rebound on every redisplay, so a ratingsBundle or noteText that arrives
        // later shows up when this runs again.
        bindRatings();

        // Crédits : 2 réalisateurs puis 3 acteurs, sans doublons
        View castContainer = findViewById(R.id.castContainer);
        ArrayList<String> credits = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        // Example: directorText "A, B, C" adds A and B only. castText "b, D" then skips "b" as a
        // duplicate of "B" and adds D, giving "A, B, D".
        appendUniqueCsv(credits, seen, directorText, 2);
        appendUniqueCsv(credits, seen, castText, 3);
        String creditsText = credits.isEmpty() ? "" : TextUtils.join(", ", credits);
        if (!TextUtils.isEmpty(creditsText)) {
            Log.d("FilmDetailsActivity",
                    "displayFilmDetails - Affichage Credits: '" + creditsText + "' -> Visibilit\u00c3\u00a9: VISIBLE");
            castView.setText(creditsText);
            castView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_people, 0, 0, 0);
            // setCompoundDrawablePadding takes pixels, so this gap does not scale with screen
            // density.
            castView.setCompoundDrawablePadding(16);
            castContainer.setVisibility(View.VISIBLE);
        } else {
            Log.d("FilmDetailsActivity",
                    "displayFilmDetails - Affichage Credits: Donn\u00c3\u00a9es manquantes -> Visibilit\u00c3\u00a9: GONE");
            // The icon is cleared as well, so a hidden row does not keep the people icon.
            castView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            castContainer.setVisibility(View.GONE);
        }

        if (overviewText != null && !overviewText.isEmpty()) {
            // With no overview, the summary is hidden at once. A null summaryView is simply
            // skipped.
            CompletableFuture.runAsync(new FilmDetailsRunnable(this, 2), executor);
        } else if (summaryView != null) {
            summaryView.setVisibility(View.GONE);
        }

        Log.d("FilmDetailsActivity",
                "[PERF] displayFilmDetails (partie textuelle): " + (System.currentTimeMillis() - startTime) + " ms");
        // Rechecked on every redisplay because tmdbId may have been filled in since onCreate.
        updateMoreInfoVisibility();
    }

    /**
     * Rejects null, blank, "0" and "null" in any case. Any other trimmed text, such as "012",
     * counts as valid without a numeric check.
     */
    public final boolean hasValidTmdbId() {
        if (isNullOrBlank(tmdbId))
            return false;
        String val = tmdbId.trim();
        return !val.isEmpty() && !"0".equals(val) && !"null".equalsIgnoreCase(val);
    }

    // Essaie d'ouvrir l'écran de recherche de l'app ciblée.
    public final boolean tryOpenSearch(String pkg, String query) {
        try {
            Intent search = new Intent(Intent.ACTION_SEARCH);
            search.setPackage(pkg);
            search.putExtra(SearchManager.QUERY, query);
            if (search.resolveActivity(getPackageManager()) != null) {
                startActivity(search);
                return true;
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    // Lit les identifiants depuis la BDD (sur thread de travail).
    public final LabelledValues loadCredentialsFromDb() {
        if (playlistId == -1)
            return null;
        try {
            AppDatabase db = database != null ? database : AppDatabase.getInstance(getApplicationContext());
            PlaylistEntity pl = db.playlistDao().findById(playlistId);
            if (pl != null
                    && !TextUtils.isEmpty(pl.getServerUrl())
                    && !TextUtils.isEmpty(pl.getUsername())
                    && !TextUtils.isEmpty(pl.getPassword())) {
                credentials = new LabelledValues(pl.getServerUrl(), pl.getUsername(), pl.getPassword());
                runOnUiThread(new FilmDetailsRunnable(this, 6));
                return credentials;
            }
        } catch (Exception e) {
            Log.w("FilmDetailsActivity", "loadPlaylistCredentialsFromDb() failed", e);
        }
        return null;
    }

    /**
     * Fetches only when a text field, the extension or the logo is blank, or the id is 0 or less,
     * and only when no request has started. It uses the cached API or builds one from the
     * credentials. When the credentials are not known yet, which is the case on the UI thread
     * before the database read finishes, it queues the kind-15 runnable on the executor instead.
     */
    public final void fetchFilmIfNeeded() {
        if (currentFilm == null)
            return;

        boolean needFetch = isNullOrBlank(currentFilm.getDescription())
                || isNullOrBlank(currentFilm.getRealisateur())
                || isNullOrBlank(currentFilm.cast)
                || isNullOrBlank(currentFilm.getGenres())
                || isNullOrBlank(currentFilm.duree)
                || isNullOrBlank(currentFilm.getDateSortie())
                || currentFilm.id <= 0
                || isNullOrBlank(currentFilm.extension)
                || isNullOrBlank(currentFilm.getLogoUrl());

        if (!needFetch || detailsRequested) {
            return;
        }

        IptvApi api = idApi;
        if (api == null) {
            LabelledValues creds = resolveCredentials();
            // The label, value and extra fields map to the base URL, username and password.
            api = creds != null ? createIdApi(creds.label, creds.value, creds.extra) : null;
            if (api != null)
                idApi = api;
        }
        if (api != null) {
            fetchDetails(api);
            return;
        }

        // Skipped when database is null or playlistId is -1, since there is then no row to read
        // credentials from.
        if (database != null && playlistId != -1) {
            executor.execute(new FilmDetailsRunnable(this, 15));
        }
    }

    // Récupère les métadonnées TMDB (affiche, logo, textes) via le proxy
    public final void resolveMetadata() {
        // Runs only in TMDB proxy mode and while the activity is alive. With a TMDB id it may
        // queue a trailer lookup and then a single metadata request. Without one, it falls back to
        // a single provider lookup that may yield the id.
        if (currentFilm == null || isFinishing() || isDestroyed())
            return;
        if (!TmdbApi.isProxyMode())
            return;

        // Garder un poster TMDB éventuel
        if (TextUtils.isEmpty(posterUrl) &&
                !TextUtils.isEmpty(currentFilm.tvgId) &&
                currentFilm.tvgId.contains("image.tmdb.org/t/p/") &&
                !isSameValue(currentFilm.tvgId, pickLogoUrl(currentFilm))) {
            posterUrl = currentFilm.tvgId;
        }

        // A logo check is needed only when a logo view exists and no title logo URL is known.
        // Metadata is needed when any override field is still empty.
        boolean needLogoCheck = titleLogoView != null && TextUtils.isEmpty(titleLogoUrl);
        boolean needPoster = TextUtils.isEmpty(posterUrl);
        boolean needMeta = TextUtils.isEmpty(overrideNote)
                || TextUtils.isEmpty(overrideSummary)
                || TextUtils.isEmpty(overrideReleaseDate)
                || TextUtils.isEmpty(overrideGenres)
                || TextUtils.isEmpty(overrideDirector)
                || TextUtils.isEmpty(overrideCast)
                || TextUtils.isEmpty(overrideDuration);

        // The entity's id is tried first and the Intent second; either one fills tmdbId for later
        // calls too.
        if (TextUtils.isEmpty(tmdbId) && currentFilm != null && !TextUtils.isEmpty(currentFilm.getTmdbId())) {
            tmdbId = currentFilm.getTmdbId();
        }
        if (TextUtils.isEmpty(tmdbId)) {
            tmdbId = extractTmdbId(getIntent());
        }
        if (TextUtils.isEmpty(tmdbId)) {
            // The provider lookup happens once, and only when images are missing. Missing texts
            // alone do not trigger it. Either way the method returns, because every step after
            // this needs a TMDB id.
            if ((needPoster || needLogoCheck) && !idLookupRequested) {
                idLookupRequested = true;
                // Lookup via provider pour retrouver le tmdb_id
                IptvApi api = idApi;
                if (api == null) {
                    LabelledValues creds = resolveCredentials();
                    api = creds != null ? createIdApi(creds.label, creds.value, creds.extra) : null;
                    if (api != null)
                        idApi = api;
                }
                if (api != null) {
                    fetchDetails(api);
                    return;
                }
                // The kind-14 runnable takes over on the executor when no API could be built yet.
                if (database != null && playlistId != -1) {
                    executor.execute(new FilmDetailsRunnable(this, 14));
                }
            }
            return;
        }

        // The trailer lookup also needs a non-empty ratings proxy URL. It is queued as
        // FilmDetailTask kind 1, whether or not the metadata below is still needed.
        if (currentFilm != null && !isFinishing() && !isDestroyed() &&
                TmdbApi.isProxyMode() &&
                !TextUtils.isEmpty(RatingsApi.getProxyUrl())) {
            String key = tmdbId;
            if (!TextUtils.isEmpty(tmdbId) && !trailerRequested && !TextUtils.equals(lastTrailerKey, key)) {
                trailerRequested = true;
                lastTrailerKey = key;
                executor.execute(new FilmDetailTask(this, key, 1));
            }
        }

        // Si toutes les donnees sont deja presentes, inutile d'interroger le provider
        if (!needLogoCheck && !needPoster && !needMeta)
            return;

        // Example: a second call with the same id, or any call while a request is pending, stops
        // here.
        final String tmdb = tmdbId;
        if (TextUtils.equals(lastFetchedKey, tmdb) || metadataRequested)
            return; // déjà préchargé

        // Both guards are set before the request is queued, so a second call made before it
        // completes returns early.
        metadataRequested = true;
        lastFetchedKey = tmdb;
        // pLang and pLay are the same device language. pPref lists it, then English, then "null":
        // a French device gives "fr,en,null", and an English one gives "en,null". pLoc is the full
        // tag, such as "fr-FR".
        final String pLang = Locale.getDefault().getLanguage();
        final String pLay = Locale.getDefault().getLanguage();
        final String pPref = (!TextUtils.isEmpty(pLay) && !"en".equalsIgnoreCase(pLay))
                ? (pLay + ",en,null")
                : "en,null";
        final String pLoc = Locale.getDefault().toLanguageTag();

        // The fetch runs on the executor. thenAccept runs FilmDetailsConsumer kind 0 on whichever
        // thread completes the future, so that consumer may run off the UI thread. ErrorLogger
        // receives failures along with the id, and ActivityCompletionConsumer kind 0 runs after
        // either outcome.
        CompletableFuture
                .supplyAsync(() -> TmdbApi.fetchMovieDetails(tmdb, pLang, pPref, pLoc),
                        executor)
                .thenAccept(new FilmDetailsConsumer(this, 0))
                .exceptionally(new ErrorLogger(this, 0, tmdb))
                .whenComplete(new ActivityCompletionConsumer(this, 0));
    }

    /**
     * Does nothing when credentials are already known or no playlist is set. Otherwise only the
     * first caller queues the kind-3 runnable that reads them.
     */
    public final void requestCredentialsAsync() {
        if (credentials != null || playlistId == -1)
            return;
        if (!credentialsRequested.compareAndSet(false, true))
            return;
        executor.execute(new FilmDetailsRunnable(this, 3));
    }

    /**
     * Acts only on the initial load. With no posterKey, it clears the poster, drops the cached
     * backdrop and resumes the entry transition, because no Glide listener will do it. The
     * placeholder is the given drawable, then cachedBackdrop, then a transparent colour.
     */
    public final void loadPosterImage(boolean isInitialLoad, BitmapDrawable bd) {
        if (!isInitialLoad)
            return;
        if (TextUtils.isEmpty(posterKey)) {
            posterView.setImageResource(android.R.color.transparent);
            cachedBackdrop = null;
            finishEntryTransition();
            return;
        }
        // Le backdrop préchargé sert de placeholder
        if (bd == null) {
            bd = cachedBackdrop;
        }
        String key = posterKey;

        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new MultiTransformation<>(new CenterCrop(), new VignetteTransformation()))
                .placeholder(bd == null ? new ColorDrawable(0) : bd)
                .error(android.R.color.transparent)
                .priority(Priority.HIGH);

        // A thumbnail request for the same URL at IMMEDIATE priority, with no animation, is shown
        // until the main request, which adds the vignette, is ready. PosterLoadListener2 kind 0
        // watches the main request.
        RequestBuilder thumbnailRequest = Glide.with(this)
                .load(key)
                .apply(new RequestOptions().optionalCenterCrop().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().priority(Priority.IMMEDIATE));

        Glide.with(this)
                .load(key)
                .apply(options)
                .thumbnail(thumbnailRequest)
                .listener(new PosterLoadListener2(this, 0))
                .into(posterView);
    }

    /**
     * Both sides are clamped to at least 1, so Glide's override always gets positive sizes.
     */
    public final Pair<Integer, Integer> getScreenSize() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = Math.max(1, displayMetrics.widthPixels);
        int screenHeight = Math.max(1, displayMetrics.heightPixels);
        return new Pair<>(screenWidth, screenHeight);
    }

    /**
     * Tries posterUrl, then tvgId, then backdropUrl, normalising each and skipping any that equals
     * the logo. Example: with posterUrl empty and tvgId equal to the logo, backdropUrl "x" is
     * returned. Null means no usable backdrop.
     */
    public final String pickBackdropUrl(FilmEntity film) {
        String candidate = normalizeValue(posterUrl);
        if (!isNullOrBlank(candidate) && !isSameValue(candidate, pickLogoUrl(film)))
            return candidate;
        candidate = normalizeValue(film.tvgId);
        if (!isNullOrBlank(candidate) && !isSameValue(candidate, pickLogoUrl(film)))
            return candidate;
        candidate = normalizeValue(backdropUrl);
        if (!isNullOrBlank(candidate) && !isSameValue(candidate, pickLogoUrl(film)))
            return candidate;
        return null;
    }

    // Identifiants : mémoire, puis Intent, puis BDD (asynchrone sur le thread UI).
    public final LabelledValues resolveCredentials() {
        // Credentials from the Intent are used only when all three are non-empty, and they are
        // then cached. On the main thread a missing value queues the database read and returns
        // null at once, so callers must cope with null and try again later. On a worker thread the
        // database is read synchronously instead.
        if (credentials != null)
            return credentials;
        Intent intent = getIntent();
        String serverUrl = intent != null ? intent.getStringExtra("serverUrl") : null;
        String username = intent != null ? intent.getStringExtra("username") : null;
        String password = intent != null ? intent.getStringExtra("password") : null;
        LabelledValues values = null;
        if (!TextUtils.isEmpty(serverUrl) && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            values = new LabelledValues(serverUrl, username, password);
        }
        if (values != null) {
            credentials = values;
            return credentials;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            requestCredentialsAsync();
            return null;
        }
        return loadCredentialsFromDb();
    }

    /**
     * The film's own logo wins over the "logoUrl" extra. Both are normalised, so "[]" or "null"
     * counts as absent.
     */
    public final String pickLogoUrl(FilmEntity film) {
        String candidate = normalizeValue(film.getLogoUrl());
        if (!isNullOrBlank(candidate))
            return candidate;
        candidate = normalizeValue(logoUrl);
        if (!isNullOrBlank(candidate))
            return candidate;
        return null;
    }

    /**
     * dimmed=true gives the backdrop full opacity with the dark gradient, which is the full-screen
     * mode. false sets alpha 0.6 with gradient_background_overlay, which is the mode used beside
     * the poster.
     */
    public final void setBackgroundDimmed(boolean dimmed) {
        if (backdropView != null) {
            backdropView.setAlpha(dimmed ? 1.0f : 0.6f);
        }
        if (gradientOverlay != null) {
            gradientOverlay.setBackgroundResource(
                    dimmed ? R.drawable.dark_gradient_overlay : R.drawable.gradient_background_overlay);
        }
    }

    /**
     * Controle la visibilité de l'affiche et ajuste la largeur/marges de la
     * colonne principale.
     */
    public final void setPosterVisible(boolean visible) {
        if (posterCard != null) {
            // INVISIBLE together with a width of 1 frees the column but keeps the card in the
            // layout flow, unlike GONE. The start margin of the info column is set to 0 so the
            // text moves into the freed space.
            posterCard.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            ViewGroup.LayoutParams lp = posterCard.getLayoutParams();
            if (lp != null) {
                if (visible) {
                    if (posterWidth > 0) {
                        lp.width = posterWidth;
                    }
                } else {
                    lp.width = 1; // espace minimal pour liberer la place sans disparaitre du flux
                }
                posterCard.setLayoutParams(lp);
            }
        }
        if (filmInfoContainer != null) {
            ViewGroup.LayoutParams lp2 = filmInfoContainer.getLayoutParams();
            if (lp2 instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp2;
                if (visible && contentMarginStart >= 0) {
                    mlp.setMarginStart(contentMarginStart);
                } else if (!visible) {
                    mlp.setMarginStart(0);
                }
                filmInfoContainer.setLayoutParams(mlp);
            }
        }
    }

    // Lance la récupération des infos VOD pour ce film.
    public final void fetchDetails(IptvApi api) {
        if (currentFilm == null)
            return;
        if (detailsRequested)
            return;
        detailsRequested = true;
        idApi = api;
        api
                .getVodInfo(currentFilm.id)
                .thenAccept(new FilmDetailsConsumer(this, 1))
                .exceptionally(new ResultMapper(9))
                .whenComplete(new ActivityCompletionConsumer(this, 1));
    }

    // Finalise la transition d'ouverture.
    public final void finishEntryTransition() {
        // Safe to call more than once. Clearing uiHandler also drops the kind-5 runnable posted at
        // the start of onCreate, which is still queued when onCreate reaches this call and stays
        // queued only when onCreate returns early.
        if (!transitionStarted) {
            transitionStarted = true;
            startPostponedEnterTransition();
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The animated path leaves text and icon to AppUtils.animateButtonPress, which is given the
     * current favorite state. The direct path sets the remove or add label and the filled or empty
     * star.
     */
    public final void updateFavoriteButton(boolean animate) {
        if (favoriteButton == null) {
            return;
        }

        if (animate) {
            AppUtils.animateButtonPress(favoriteButton, favorite);
        } else {
            favoriteButton.setText(favorite ? getString(R.string.btn_retirer_des_favoris)
                    : getString(R.string.btn_ajouter_aux_favoris));
            favoriteButton.setIconResource(favorite ? R.drawable.ic_star_filled : R.drawable.ic_star_empty);
        }
    }

    public final void updateMoreInfoVisibility() {
        if (moreInfoButton == null)
            return;
        // The button needs proxy mode and a tmdbId that hasValidTmdbId accepts.
        boolean show = TmdbApi.isProxyMode() && hasValidTmdbId();
        moreInfoButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    // Affiche les jauges de notes ; la ligne est masquée si aucune n'est visible.
    public final void bindRatings() {
        Rating2 tmdbRating = RatingsApi.parseRating(noteText);
        bindRatingItem(tmdbRatingItem, tmdbGauge, noteValueView, tmdbRating);
        RatingsBundle bundle = ratingsBundle;
        bindRatingItem(imdbRatingItem, imdbGauge, imdbValueView, bundle != null ? (Rating2) bundle.imdb : null);
        bindRatingItem(rottenRatingItem, rottenGauge, rottenValueView,
                bundle != null ? (Rating2) bundle.rottenTomatoes : null);
        bindRatingItem(metacriticRatingItem, metacriticGauge, metacriticValueView,
                bundle != null ? (Rating2) bundle.metacritic : null);
        if (ratingsRow != null) {
            boolean anyVisible = (tmdbRatingItem != null && tmdbRatingItem.getVisibility() == View.VISIBLE)
                    || (imdbRatingItem != null && imdbRatingItem.getVisibility() == View.VISIBLE)
                    || (rottenRatingItem != null && rottenRatingItem.getVisibility() == View.VISIBLE)
                    || (metacriticRatingItem != null && metacriticRatingItem.getVisibility() == View.VISIBLE);
            ratingsRow.setVisibility(anyVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Recomputes every display text, with a non-blank override winning over the entity value, and
     * then picks the poster and backdrop keys. The returned FlagPair tells the caller whether
     * posterKey or backdropKey changed from the previous call, so images are reloaded only when
     * they changed.
     */
    public final FlagPair bindFilmEntity(FilmEntity film) {
        // Capture old keys
        String oldPosterKey = this.posterKey;
        String oldBackdropKey = this.backdropKey;

        if (TextUtils.isEmpty(posterUrl)) {
            // A non-empty tvgId blocks the backdropUrl fallback, even when tvgId is not a TMDB
            // image. For example, a plain channel logo in tvgId leaves posterUrl empty.
            String candidate = film.tvgId;
            if (TextUtils.isEmpty(candidate)) {
                candidate = backdropUrl;
            }
            if (!TextUtils.isEmpty(candidate) &&
                    candidate.contains("image.tmdb.org/t/p/") &&
                    !isSameValue(candidate, pickLogoUrl(film))) {
                posterUrl = candidate;
            }
        }
        this.filmTitle = film.title;
        this.filmSubtitle = film.streamUrl;
        // Example: overrideSummary "  " is blank, so the entity's description is used.
        this.overviewText = !isNullOrBlank(overrideSummary) ? overrideSummary : film.getDescription();
        this.noteText = !isNullOrBlank(overrideNote) ? overrideNote : film.getNote();
        this.genresText = !isNullOrBlank(overrideGenres) ? overrideGenres : film.getGenres();
        this.releaseDateText = !isNullOrBlank(overrideReleaseDate) ? overrideReleaseDate : film.getDateSortie();
        this.directorText = !isNullOrBlank(overrideDirector) ? overrideDirector : film.getRealisateur();
        this.castText = !isNullOrBlank(overrideCast) ? overrideCast : film.cast;
        this.durationText = !isNullOrBlank(overrideDuration) ? overrideDuration : film.duree;
        this.ratingText = film.rating;

        if (titleView != null) {
            titleView.setText(this.filmTitle);
            // Selecting the title is what lets a marquee-ellipsized TextView scroll.
            titleView.setSelected(true);
        }

        // The logo URL becomes posterKey. If it is null, loadPosterImage clears the poster.
        this.posterKey = pickLogoUrl(film);
        this.backdropKey = pickBackdropUrl(film);

        // Return flags indicating if keys changed
        boolean posterChanged = !TextUtils.equals(oldPosterKey, posterKey);
        boolean backdropChanged = !TextUtils.equals(oldBackdropKey, backdropKey);
        return new FlagPair(posterChanged, backdropChanged);
    }

    // Met à jour le bouton de lecture avec la progression
    public final void updateWatchProgress(FilmProgressEntity progressEntity) {
        try {
            if (watchButton == null)
                return;
            int progressPercent = 0;
            if (progressEntity != null && progressEntity.getProgress() > 0) {
                long currentMs = progressEntity.getProgress();
                long totalMs = progressEntity.getDuration();
                if (totalMs > 0) {
                    // The multiply by 100 happens in long arithmetic before the division, so large
                    // millisecond values do not overflow int.
                    progressPercent = (int) ((currentMs * 100) / totalMs);
                } else if (currentFilm != null && currentFilm.duree != null
                        && !currentFilm.duree.isEmpty()) {
                    try {
                        // Parses duree as h:m or h:m:s: "01:30:00" gives 5,400,000 ms. A value
                        // with no colon, such as "90", throws on parts[1] and gets the fixed 10
                        // percent.
                        String[] parts = currentFilm.duree.split(":");
                        long durationMs = Long.parseLong(parts[0]) * 3600 * 1000L
                                + Long.parseLong(parts[1]) * 60 * 1000L
                                + (parts.length > 2 ? Long.parseLong(parts[2]) * 1000L : 0);
                        if (durationMs > 0) {
                            progressPercent = (int) ((currentMs * 100) / durationMs);
                        } else {
                            progressPercent = 10;
                        }
                    } catch (Exception e) {
                        progressPercent = 10;
                    }
                } else {
                    progressPercent = 10;
                }
            }
            String buttonText = (progressPercent > 0 && progressPercent < 100) ? getString(R.string.resume)
                    : getString(R.string.watch);
            String progressText = progressPercent > 0 ? " (" + progressPercent + "%)" : "";
            watchButton.setText(buttonText + progressText);

            // The progress entity's watched flag wins. Without an entity, a film already marked
            // watched stays watched.
            boolean watched = false;
            if (progressEntity != null) {
                watched = progressEntity.isWatched();
            } else if (currentFilm != null && currentFilm.watched) {
                // fallback si pas de progression
                watched = true;
            }
            if (currentFilm != null) {
                boolean old = currentFilm.watched;
                currentFilm.watched = watched;
                // The result is republished only when the watched state actually changes.
                if (old != watched)
                    publishResult();
            }
        } catch (Exception e) {
            if (watchButton != null)
                watchButton.setText(R.string.watch);
        }
    }

    /**
     * Takes the ID from after the first "v=" up to any '&', or from after "youtu.be/", or else
     * uses the whole value as the ID. Example: "watch?v=abc&t=5" gives "abc". A value that ends in
     * "v=" throws on parts[1], the ID becomes null, and the title search is used instead.
     */
    public final void playTrailer(String trailerUrl) {
        Log.d("FilmDetailsActivity", "Tentative de lecture de la bande-annonce. URL: " + trailerUrl);

        String youtubeId = null;
        long startTime = System.currentTimeMillis();
        if (trailerUrl != null && !trailerUrl.isEmpty()) {
            try {
                // Sans motif reconnu, la valeur est prise telle quelle comme ID
                youtubeId = trailerUrl;
                if (trailerUrl.contains("v=")) {
                    String[] parts = trailerUrl.split("v=");
                    youtubeId = parts[1];
                    int ampersandPos = youtubeId.indexOf('&');
                    if (ampersandPos != -1) { youtubeId = youtubeId.substring(0, ampersandPos); }
                } else if (trailerUrl.contains("youtu.be/")) { youtubeId = trailerUrl.split("youtu.be/")[1]; }
                Log.d("FilmDetailsActivity", "[TIMER] extractYouTubeId SUCCESS: " + (System.currentTimeMillis() - startTime) + "ms");
            } catch (Exception e) {
                Log.d("FilmDetailsActivity", "[TIMER] extractYouTubeId FAILED: " + (System.currentTimeMillis() - startTime) + "ms");
                youtubeId = null;
            }
        }

        try {
            Uri webUri = null;
            Uri appUri = null;
            String fallbackQuery = null;
            // With an ID there are both a web URI and an app URI. Without one, only a YouTube
            // search for the title plus the search_trailer string is built, and with no title a
            // toast is shown.
            if (!TextUtils.isEmpty(youtubeId)) {
                webUri = Uri.parse("https://www.youtube.com/watch?v=" + youtubeId);
                appUri = Uri.parse("vnd.youtube:" + youtubeId);
            } else if (!TextUtils.isEmpty(filmTitle)) {
                Log.d("FilmDetailsActivity", "Aucun ID de trailer, recherche de '" + filmTitle + " trailer' sur YouTube.");
                fallbackQuery = filmTitle + " " + getString(R.string.search_trailer);
                webUri = Uri.parse("https://www.youtube.com/results?search_query=" + Uri.encode(fallbackQuery));
            }

            if (webUri == null) {
                AppUtils
                        .makeCustomToast(this, getString(R.string.toast_trailer_not_available), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // Lecteur externe mémorisé dans les préférences
            ComponentName savedPlayer = AppUtils.getSavedComponent(this, "pref_trailer_player_package",
                    "pref_trailer_player_activity");
            // A saved player gets the web URI first, then the app URI. If both fail and a search
            // query exists, the result of tryOpenSearch on that player decides; otherwise the
            // launch result does.
            if (savedPlayer != null) {
                boolean success = AppUtils.launchVideo(this, savedPlayer, webUri, null);
                if (!success && appUri != null) {
                    success = AppUtils.launchVideo(this, savedPlayer, appUri, null);
                }
                if ((!success && fallbackQuery != null)
                        ? tryOpenSearch(savedPlayer.getPackageName(), fallbackQuery)
                        : success) {
                    return;
                }
                // Si échec, on oublie le lecteur externe
                AppUtils.removePrefs(this, "pref_trailer_player_package", "pref_trailer_player_activity");
                AppUtils
                        .makeCustomToast(this, getString(R.string.toast_external_player_unavailable), Toast.LENGTH_SHORT)
                        .show();
            }

            ArrayList<ResolveInfo> validApps = AppUtils.findYoutubeApps(this);

            if (validApps.isEmpty()) {
                // With no YouTube-capable app, a plain VIEW intent goes to whatever handles the
                // web URI. If nothing does, the exception lands in the catch below.
                startActivity(new Intent(Intent.ACTION_VIEW, webUri));
                return;
            }

            // Si une seule appli, pas besoin de chooser.
            if (validApps.size() == 1) {
                ResolveInfo only = validApps.get(0);
                boolean ok = AppUtils.launchWithResolveInfo(this, only, webUri);
                // After the app-URI attempt ok is set to true whatever that attempt returned, so
                // the search fallback runs only when there is no app URI.
                if (!ok && appUri != null) {
                    AppUtils.launchWithResolveInfo(this, only, appUri);
                    ok = true;
                }
                if (!ok && fallbackQuery != null && only.activityInfo != null) {
                    tryOpenSearch(only.activityInfo.packageName, fallbackQuery);
                }
                return;
            }

            // With several apps, the choice is left to a dialog. AppDaoImpl kind 14 carries both
            // URIs and the search query for the app the user picks.
            AppUtils.showChooserDialog(this, validApps, null, false,
                    new app.util.PlayerChoiceCallback(new AppDaoImpl(this, webUri, appUri, fallbackQuery, 14)), R.string.chooser_title_open_with);
        } catch (Exception e) {
            Log.e("FilmDetailsActivity", "Erreur lors de l'ouverture de la bande-annonce.", e);
            AppUtils
                    .makeCustomToast(this, getString(R.string.toast_video_player_not_available), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Retour du lecteur : rafraîchir la progression
        if (requestCode == 1001) {
            // The progress refresh runs as FilmDetailsTask kind 1 on the executor, and only when
            // the film, the user and the playlist are all known.
            if (currentFilm != null && userId != -1 && playlistId != -1) {
                final int filmId = currentFilm.id;
                CompletableFuture.runAsync(new FilmDetailsTask(this, filmId, 1), executor);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Attendre avant de lancer l'animation d'entrée
        postponeEnterTransition();
        // The kind-5 runnable is posted first so the postponed transition has something queued
        // even if onCreate exits early. See finishEntryTransition.
        uiHandler.postDelayed(new FilmDetailsRunnable(this, 5), 0);

        // requestFeature must come before any content is set, and so before setContentView below;
        // otherwise the window throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setEnterTransition(new Fade().setDuration(300));
        getWindow().setExitTransition(new Fade().setDuration(300));

        super.onCreate(savedInstanceState);

        long startTime = System.currentTimeMillis();
        Log.d("FilmDetailsActivity", "[PERF] onCreate START");

        setContentView(R.layout.film_details_screen);

        // Écran de chargement superposé
        ViewGroup root = findViewById(android.R.id.content);
        // Inflated without attaching, then added last to the content root, so it covers the screen
        // until the initial display removes it.
        loadingView = LayoutInflater.from(this).inflate(R.layout.loading_screen_simple, root, false);
        root.addView(loadingView);

        View[] animatedViews = new View[4];
        // The four-slot array is passed empty to UiTask kind 1.
        new Handler(Looper.getMainLooper()).post(new UiTask(this, animatedViews, 1));

        // This pool must exist before any load below is started, since they all submit to it.
        executor = Executors.newFixedThreadPool(4);
        mainHandler = new Handler(Looper.getMainLooper());
        database = AppDatabase.getInstance(this);

        // Reference UI
        posterView = findViewById(R.id.ivFilmPoster);
        backdropView = findViewById(R.id.ivBackgroundPoster);
        titleLogoView = findViewById(R.id.ivFilmTitleLogo);
        posterCard = findViewById(R.id.posterCard);
        gradientOverlay = findViewById(R.id.gradientOverlay);

        titleView = findViewById(R.id.tvFilmTitle);
        filmInfoContainer = findViewById(R.id.filmInfoContainer);
        releaseDateView = findViewById(R.id.tvReleaseDate);
        genresView = findViewById(R.id.tvGenres);
        castView = findViewById(R.id.tvCast);
        summaryView = findViewById(R.id.tvSummary);
        durationView = findViewById(R.id.tvFilmDuration);

        ratingsRow = findViewById(R.id.ratingsRow);
        tmdbRatingItem = findViewById(R.id.tmdbRatingItem);
        imdbRatingItem = findViewById(R.id.imdbRatingItem);
        rottenRatingItem = findViewById(R.id.rottenRatingItem);
        metacriticRatingItem = findViewById(R.id.metacriticRatingItem);
        noteValueView = findViewById(R.id.tvFilmNoteValue);
        imdbValueView = findViewById(R.id.tvImdbRatingValue);
        rottenValueView = findViewById(R.id.tvRottenRatingValue);
        metacriticValueView = findViewById(R.id.tvMetacriticRatingValue);

        tmdbGauge = findViewById(R.id.tmdbRatingGauge);
        imdbGauge = findViewById(R.id.imdbRatingGauge);
        rottenGauge = findViewById(R.id.rottenRatingGauge);
        metacriticGauge = findViewById(R.id.metacriticRatingGauge);

        favoriteButton = findViewById(R.id.btnFavorite);
        trailerButton = findViewById(R.id.btnWatchTrailer);
        watchButton = findViewById(R.id.btnWatchMovie);
        moreInfoButton = findViewById(R.id.btnMoreInfo);

        // Le titre texte est affiché par défaut, le logo est masqué
        if (titleLogoView != null) {
            titleLogoView.setVisibility(View.GONE);
            titleLogoView.setImageDrawable(null);
        }
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
        }

        // Mesurer la largeur de la carte d'affiche pour pouvoir la restaurer
        if (posterCard != null && posterWidth < 0) {
            ViewGroup.LayoutParams lp = posterCard.getLayoutParams();
            if (lp != null)
                posterWidth = lp.width;
        }
        if (filmInfoContainer != null && contentMarginStart < 0) {
            ViewGroup.LayoutParams lp = filmInfoContainer.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                contentMarginStart = ((ViewGroup.MarginLayoutParams) lp).getMarginStart();
            }
        }
        // Starts in poster mode: poster shown at its saved width and the background not dimmed.
        setPosterVisible(true);
        setBackgroundDimmed(false);

        // Rendre le résumé focusable et cliquable
        if (summaryView != null) {
            summaryView.setFocusable(true);
            summaryView.setFocusableInTouchMode(true);
            summaryView.setClickable(true);
            summaryView.setOnClickListener(new FilmDetailsClickListener(this, 0));
        }

        // Listeners Boutons
        watchButton.setOnClickListener(new FilmDetailsClickListener(this, 1));
        trailerButton.setOnClickListener(new FilmDetailsClickListener(this, 2));
        favoriteButton.setOnClickListener(new FilmDetailsClickListener(this, 3));
        if (moreInfoButton != null) {
            moreInfoButton.setOnClickListener(new FilmDetailsClickListener(this, 4));
        }
        updateMoreInfoVisibility();

        MaterialButton button = watchButton;
        if (button != null) {
            // Posting to the button's queue makes the focus task run after the view has been
            // attached and laid out.
            button.post(new FocusButtonTask(button, 0));
        }

        Intent intent = getIntent();
        if (intent != null) {
            Log.d("FilmDetailsActivity", "[DEBUG Intent ReÃ§u] Action: " + intent.getAction());
            Log.d("FilmDetailsActivity", "[DEBUG Intent ReÃ§u] filmId: " + intent.getIntExtra("filmId", -999));
            Log.d("FilmDetailsActivity", "[DEBUG Intent ReÃ§u] userId: " + intent.getLongExtra("userId", -999));
            Log.d("FilmDetailsActivity", "[DEBUG Intent ReÃ§u] playlistId: " + intent.getLongExtra("playlistId", -999));
            Log.d("FilmDetailsActivity",
                    "[DEBUG Intent ReÃ§u] has selected_film? " + intent.hasExtra("selected_film"));
        } else {
            Log.e("FilmDetailsActivity", "[DEBUG Intent ReÃ§u] INTENT EST NULL!");
        }

        if (intent != null) {
            int filmId = intent.getIntExtra("filmId", -1);
            // Utilisateur/playlist : Intent d'abord, SessionManager en repli
            SessionManager sessionManager = SessionManager.getInstance(this);
            // Priority for both ids: the film entity's own non -1 values, then the Intent extras,
            // then the active session.
            userId = intent.getLongExtra("userId", -1);
            playlistId = intent.getLongExtra("playlistId", -1);
            if (userId == -1)
                userId = sessionManager.getActiveUserId();
            if (playlistId == -1)
                playlistId = sessionManager.getActivePlaylistId();

            currentFilm = intent.getParcelableExtra("selected_film");
            if (currentFilm != null) {
                filmId = currentFilm.id;
                if (currentFilm.userId != -1) {
                    userId = currentFilm.userId;
                }
                if (currentFilm.playlistId != -1) {
                    playlistId = currentFilm.playlistId;
                }
            }

            Log.d("FilmDetailsActivity", "[DEBUG Post-RÃ©cup] filmId: " + filmId + ", activeUserId: " + userId
                    + ", activePlaylistId: " + playlistId);

            // The checks use the film's id when a film was parcelled in. filmId stays -1 only when
            // neither the extra nor the film gives one.
            if (filmId == -1 || userId == -1 || playlistId == -1) {
                Log.e("FilmDetailsActivity",
                        "DonnÃ©es invalides reÃ§ues via Intent (filmId, userId ou playlistId manquant)");
                AppUtils
                        .makeCustomToast(this, getString(R.string.toast_error_loading_details_invalid_data), Toast.LENGTH_SHORT)
                        .show();
                finish();
                return;
            }

            // Queued early so the database read runs while the rest of the screen is built.
            requestCredentialsAsync();

            backdropUrl = intent.getStringExtra("backdropUrl");
            logoUrl = intent.getStringExtra("logoUrl");

            tmdbId = extractTmdbId(intent);
            // The entity's id is used only when the Intent gave none that hasValidTmdbId accepts,
            // and it is trimmed.
            if (!hasValidTmdbId() && currentFilm != null && !TextUtils.isEmpty(currentFilm.getTmdbId())) {
                tmdbId = currentFilm.getTmdbId().trim();
            }
            useTmdbData = TmdbApi.isProxyMode() && hasValidTmdbId();

            // Reached when the id extras were valid but no film was parcelled in, since nothing
            // below can work without the entity.
            if (currentFilm == null) {
                AppUtils.makeCustomToast(this, getString(R.string.toast_error_loading_movie_details), Toast.LENGTH_LONG)
                        .show();
                finish();
                return;
            }

            // Backdrop préchargé depuis le cache process-level (consommé une seule fois)
            BitmapCache bitmapCache = BitmapCache.instance;
            Bitmap bmp;
            synchronized (bitmapCache.entries) {
                // Example key: userId 5, playlistId 12, film 345 gives "5:12:345". The lock
                // matches access to the same map elsewhere, and a recycled bitmap is treated as
                // absent because drawing it would fail.
                bmp = (Bitmap) bitmapCache.entries.remove(userId + ":" + playlistId + ":" + currentFilm.id);
            }
            if (bmp != null && bmp.isRecycled()) {
                bmp = null;
            }
            BitmapDrawable backdropDrawable;
            if (bmp != null) {
                backdropDrawable = new BitmapDrawable(getResources(), bmp);
                cachedBackdrop = backdropDrawable;
                // The cached image fills the poster at once and the entry transition is resumed,
                // so the screen animates in with an image.
                posterView.setImageDrawable(backdropDrawable);
                finishEntryTransition();
            } else {
                cachedBackdrop = null;
                backdropDrawable = null;
            }

            Log
                    .d("FilmDetailsActivity",
                            "onCreate - DonnÃ©es FilmEntity reÃ§ues: Genres=" +
                                    (currentFilm.getGenres() != null ? "'" + currentFilm.getGenres() + "'" : "null") +
                                    ", Date=" +
                                    (currentFilm.getDateSortie() != null ? "'" + currentFilm.getDateSortie() + "'"
                                            : "null") +
                                    ", RÃ©al=" +
                                    (currentFilm.getRealisateur() != null ? "'" + currentFilm.getRealisateur() + "'"
                                            : "null") +
                                    ", DurÃ©e=" +
                                    (currentFilm.duree != null ? "'" + currentFilm.duree + "'" : "null") +
                                    ", Acteurs=" +
                                    (currentFilm.cast != null ? "'" + currentFilm.cast + "'" : "null"));

            int filmIdForDb = currentFilm.id;

            Log.d("FilmDetailsActivity", "[PERF] Affichage initial UI START (avec donnÃ©es Intent)");

            // Binding must come before display, because displayFilmDetails reads the texts that
            // bindFilmEntity fills.
            bindFilmEntity(currentFilm);
            displayFilmDetails();

            if (useTmdbData) {
                // Masquer les champs en attendant les données TMDB
                View releaseDateContainerV = findViewById(R.id.releaseDateContainer);
                if (releaseDateContainerV != null)
                    releaseDateContainerV.setVisibility(View.GONE);
                View genresContainerV = findViewById(R.id.genresContainer);
                if (genresContainerV != null)
                    genresContainerV.setVisibility(View.GONE);
                View ratingsRowV = findViewById(R.id.ratingsRow);
                if (ratingsRowV != null)
                    ratingsRowV.setVisibility(View.GONE);
                View directorContainerV = findViewById(R.id.directorContainer);
                if (directorContainerV != null)
                    directorContainerV.setVisibility(View.GONE);
                View castContainerV = findViewById(R.id.castContainer);
                if (castContainerV != null)
                    castContainerV.setVisibility(View.GONE);
                if (summaryView != null)
                    summaryView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(backdropKey)) {
                // With TMDB data, only the full-screen case, where backdropKey equals posterUrl,
                // is loaded now; any other backdrop is left to the metadata callbacks. Without
                // TMDB data, loadBackdrop picks the mode itself.
                if (useTmdbData) {
                    String bd = backdropKey;
                    if (!TextUtils.isEmpty(bd) && !TextUtils.isEmpty(posterUrl) && TextUtils.equals(bd, posterUrl)) {
                        loadBackdrop(backdropKey);
                    }
                } else {
                    loadBackdrop(backdropKey);
                }
            }
            // Toujours terminer la transition de manière fiable
            finishEntryTransition();

            // The cached drawable, if any, becomes the placeholder.
            loadPosterImage(true, backdropDrawable);

            if (loadingView != null) {
                ViewGroup parent = (ViewGroup) loadingView.getParent();
                if (parent != null) {
                    parent.removeView(loadingView);
                }
                loadingView = null;
            }

            Log.d("FilmDetailsActivity", "[PERF] Affichage initial UI terminÃ©.");

            // Avec les données TMDB, pas de récupération via le fournisseur
            if (!useTmdbData) {
                fetchFilmIfNeeded();
            }
            // Runs in both modes. It returns early outside proxy mode.
            resolveMetadata();

            Log.d("FilmDetailsActivity", "[PERF] Lancement tÃ¢che background (Progression/Favoris) START");
            // DetailsLoader kind 2 runs on the executor. FilmDetailsConsumer kind 3 runs on the
            // main executor, so it can touch views. Because exceptionally comes after
            // thenAcceptAsync, CallbackDispatcher kind 3 also sees exceptions thrown by that
            // consumer.
            CompletableFuture
                    .supplyAsync(new DetailsLoader(this, filmIdForDb, 2), executor)
                    .thenAcceptAsync(new FilmDetailsConsumer(this, 3), ContextCompat.getMainExecutor(this))
                    .exceptionally(new CallbackDispatcher(this, 3));

            Log.d("FilmDetailsActivity", "[PERF] onCreate END: " + (System.currentTimeMillis() - startTime) + " ms");
        } else {
            AppUtils.makeCustomToast(this, getString(R.string.toast_error_loading_details_null_intent), Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pending UI callbacks are dropped. shutdown lets queued executor tasks finish but rejects
        // new submissions.
        uiHandler.removeCallbacksAndMessages(null);
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // handleBackPress receives the kind-13 runnable. When it returns true the key is consumed;
        // other keys go to the default handling.
        if (handleBackPress(keyCode, event, new FilmDetailsRunnable(this, 13))) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (currentFilm != null && userId != -1 && playlistId != -1) {
            int filmId = currentFilm.id;
            // Progress is refreshed on every return to the screen, using FilmDetailsTask kind 0,
            // not kind 1 as in onActivityResult.
            CompletableFuture.runAsync(new FilmDetailsTask(this, filmId, 0), executor);
        }
        if (summaryView != null) {
            if (summaryExpandedFlag) {
                summaryView.pauseScroll();
            } else {
                // Reset propre au retour sur l'écran
                summaryView.scrollTo(0, 0);
                // The kind-4 runnable is posted so it runs after the scroll reset has been
                // applied.
                summaryView.post(new FilmDetailsRunnable(this, 4));
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Images are released only when the activity is finishing. Clearing the Glide requests
        // before nulling the drawables frees their bitmaps; a screen that is only stopped keeps
        // them for its return.
        if (isFinishing()) {
            if (backdropView != null) {
                Glide.with(this).clear(backdropView);
                backdropView.setImageDrawable(null);
            }
            if (titleLogoView != null) {
                Glide.with(this).clear(titleLogoView);
                titleLogoView.setImageDrawable(null);
            }
            if (posterView != null) {
                Glide.with(this).clear(posterView);
                posterView.setImageDrawable(null);
            }
        }
    }

    @Override
    public final void onStartHook() {
        // Each text view gets a scaled size from the same config. The title, the body texts and
        // the rating values each get their own level argument.
        TextScaleConfig scale = AppUtils.getUiTextSize(this);
        AppUtils.applyScaledTextSizeFromConfig(titleView, scale, 1);
        AppUtils.applyScaledTextSizeFromConfig(releaseDateView, scale, 3);
        AppUtils.applyScaledTextSizeFromConfig(durationView, scale, 3);
        AppUtils.applyScaledTextSizeFromConfig(genresView, scale, 3);
        AppUtils.applyScaledTextSizeFromConfig(castView, scale, 3);
        AppUtils.applyScaledTextSizeFromConfig(summaryView, scale, 3);
        AppUtils.applyScaledTextSizeFromConfig(noteValueView, scale, 4);
        AppUtils.applyScaledTextSizeFromConfig(imdbValueView, scale, 4);
        AppUtils.applyScaledTextSizeFromConfig(rottenValueView, scale, 4);
        AppUtils.applyScaledTextSizeFromConfig(metacriticValueView, scale, 4);
    }

    // --- epgA (UiTask kind 4, remote details): the trailer found for the film, and a forced
    // redisplay asked for the next details update (consumed by it).
    public String trailerUrl;
    public boolean pendingRefresh;

    // --- epgA (CallbackDispatcher kind 3): a details load that failed for good is reported to the
    // user; with canRetry the message says the screen can be reopened to try again.
    public final void showCentralStatus(String message, boolean canRetry) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        AppUtils.makeCustomToast(this, message, canRetry ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
