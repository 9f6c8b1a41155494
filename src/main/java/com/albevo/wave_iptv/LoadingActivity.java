/*
 * Plays a short loading animation while it reads stored IPTV credentials and the extras it was
 * started with, prepares a data Bundle for either a movie or a series, prefetches the related
 * images through Glide, then starts the next activity and finishes itself. Background work runs on
 * a four-thread executor created in onCreate, while dialogs and launches are posted to the
 * main-thread handler. The fields dataReady, animationDone and pendingIntent are shared across
 * those threads: launchWhenReady starts pendingIntent only when all are set, while openMovie and
 * the series parser post startActivityAndFinish directly after their image wait. The series path
 * reads SeriesCache first and falls back to the API, caching what it fetches.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;


import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.epg.SeriesCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.api.IptvApi;
import app.dialog.AlertDialogConfig;
import app.dialog.DialogHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;


import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class LoadingActivity extends BaseActivity {
    /**
     * Created by loadCredentials only when all three stored values are non-empty; openSeries uses
     * it when the series is not cached.
     */
    public IptvApi repository;
    /**
     * Intent to start next, set by openMovie or the series parser and reset to null once started
     * so it cannot be launched a second time.
     */
    public Intent pendingIntent;
    public Bundle extras;
    /**
     * dataReady is set once credentials and extras have been read, animationDone after the
     * two-second timer; both gate launchWhenReady.
     */
    public boolean dataReady = false;
    public boolean animationDone = false;

    /**
     * Built while the activity is constructed on the main thread, so every runnable posted to it
     * runs there; onDestroy removes whatever is still queued.
     */
    public final Handler handler = new Handler();
    public ExecutorService executor;
    /**
     * Shared by every loadDrawable call: immediate priority, no disk cache, and Integer.MIN_VALUE
     * as width and height, Glide's value for loading at original size; lock() freezes this static
     * instance so no request modifies it.
     */
    public static final RequestOptions imageOptions = new RequestOptions()
            .priority(Priority.IMMEDIATE)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
            .lock();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_screen);
        // The executor must exist before the runAsync below, which submits initializeApp to it.
        setupExecutor();

        setupLottieAnimation();

        // Initialize in the background
        CompletableFuture.runAsync(this::initializeApp, executor);
    }

    private void setupExecutor() {
        executor = Executors.newFixedThreadPool(4);
    }

    private void setupLottieAnimation() {
        LottieAnimationView animView = findViewById(R.id.loadingAnimation);
        if (animView != null) {
            animView.setAnimation(R.raw.movie_loading_animation);
            animView.setRepeatCount(0);
            animView.setSpeed(1.2f);

            animView.playAnimation();

            // animationDone flips after a fixed two seconds rather than on an animation-end
            // callback; if the loadingAnimation view is absent, this timer is never posted and
            // animationDone stays false.
            handler.postDelayed(() -> {
                animationDone = true;
                launchWhenReady();
            }, 2000);
        }
    }

    private void initializeApp() {
        // Credentials and extras are read in a further executor task; dataReady becomes true even
        // when either step has shown an error, and the follow-up launchWhenReady is posted to the
        // main thread.
        CompletableFuture.runAsync(() -> {
            loadCredentials();
            parseIntent();
            dataReady = true;
        }, executor).thenRun(() -> handler.post(this::launchWhenReady));
    }

    /**
     * Reads the three values from the private IdPrefs store; if any is absent or empty it shows an
     * error whose OK button closes the activity, and repository stays unset.
     */
    public final void loadCredentials() {
        SharedPreferences prefs = getSharedPreferences("IdPrefs", Context.MODE_PRIVATE);
        String serverUrl = prefs.getString("serverUrl", "");
        String username = prefs.getString("username", "");
        String password = prefs.getString("password", "");

        if (serverUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.error_identifiants_manquants));
            return;
        }

        repository = new IptvApi(serverUrl, username, password);
    }

    /**
     * A filmId extra selects the movie path; any other extras go to the series path, which then
     * needs serieId. Either path runs as its own executor task, so dataReady is set before the
     * movie or series work has finished.
     */
    private void parseIntent() {
        extras = getIntent().getExtras();
        if (extras == null) {
            showError(getString(R.string.error_donnees_manquantes));
            return;
        }

        if (extras.containsKey("filmId")) {
            CompletableFuture.runAsync(this::openMovie, executor);
        } else {
            CompletableFuture.runAsync(this::openSeries, executor);
        }
    }

    /**
     * Copies the known movie extras into a nested data Bundle, each missing string defaulting to
     * empty, and attaches it to the activity's own intent; a filmId of -1 marks the key as absent.
     */
    public final void openMovie() {
        try {
            int filmId = extras.getInt("filmId", -1);
            if (filmId == -1) {
                showError(getString(R.string.error_id_film_invalide));
                return;
            }

            Bundle data = new Bundle();
            data.putInt("filmId", filmId);
            data.putString("filmName", extras.getString("filmName", ""));
            data.putString("videoUrl", extras.getString("videoUrl", ""));
            data.putString("logoUrl", extras.getString("logoUrl", ""));
            data.putString("backdropUrl", extras.getString("backdropUrl", ""));
            data.putString("overview", extras.getString("overview", ""));
            data.putString("rating", extras.getString("rating", ""));
            data.putString("genres", extras.getString("genres", ""));
            data.putString("releaseDate", extras.getString("releaseDate", ""));
            data.putString("director", extras.getString("director", ""));
            data.putString("cast", extras.getString("cast", ""));
            data.putString("duration", extras.getString("duration", ""));
            data.putString("trailerUrl", extras.getString("trailerUrl", ""));

            getIntent().putExtra("data", data);

            String logoUrl = data.getString("logoUrl");
            String backdropUrl = data.getString("backdropUrl");

            List<CompletableFuture<Drawable>> imageFutures = new ArrayList<>();

            // Only non-empty URLs are fetched; with neither URL the list is empty and allOf
            // completes at once.
            if (logoUrl != null && !logoUrl.isEmpty()) {
                imageFutures.add(CompletableFuture.supplyAsync(
                        () -> loadDrawable(logoUrl), executor));
            }

            if (backdropUrl != null && !backdropUrl.isEmpty()) {
                imageFutures.add(CompletableFuture.supplyAsync(
                        () -> loadDrawable(backdropUrl), executor));
            }

            try {
                // Waits at most two seconds in total for both loads, each of which also has its
                // own two-second limit inside loadDrawable; the results are not kept.
                CompletableFuture.allOf(imageFutures.toArray(new CompletableFuture[0]))
                        .get(2, TimeUnit.SECONDS);
            } catch (Exception ignored) {
            } // Continue even if some fail

            // Launch activity after images load
            pendingIntent = getIntent();
            // The launch is posted straight to the main thread without launchWhenReady's checks,
            // using the activity's own intent, which now carries the data extra.
            handler.post(this::startActivityAndFinish);

        } catch (Exception e) {
            showError(getString(R.string.error_chargement));
        }
    }

    public final void openSeries() {
        try {
            int serieId = extras.getInt("serieId", -1);
            if (serieId == -1) {
                showError(getString(R.string.error_id_serie_invalide));
                return;
            }

            // A cached entry is parsed without touching the repository; otherwise the API result
            // goes through the two-argument overload, which stores it before parsing.
            JSONObject info = SeriesCache.getInstance(this).getSeriesInfoById(serieId);

            if (info != null) {
                CompletableFuture.runAsync(() -> parseSeriesData(info), executor);
                return;
            }

            // These callbacks run on whichever thread completes the future; showError posts to the
            // handler, so the dialog still appears on the main thread.
            repository.getSeriesInfo(serieId)
                    .thenAccept(result -> parseSeriesData(result, serieId))
                    .exceptionally(ex -> {
                        showError(getString(R.string.error_chargement_serie));
                        return null;
                    });

        } catch (Exception e) {
            showError(getString(R.string.error_chargement));
        }
    }

    /**
     * Blocks the calling executor thread for up to two seconds on a Glide load of url and returns
     * null on timeout, interruption or load failure. The finally clause clears the FutureTarget in
     * every case so Glide releases the request.
     */
    public final Drawable loadDrawable(String url) {
        FutureTarget<Drawable> future = null;
        try {
            RequestBuilder<Drawable> loadRequest = Glide.with(getApplicationContext())
                    .load(url)
                    .apply(imageOptions);
            future = loadRequest.submit();
            return future.get(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            return null;
        } finally {
            if (future != null) {
                Glide.with(getApplicationContext()).clear(future);
            }
        }
    }

    /**
     * Turns series JSON into sorted EpisodeEntity objects and a Bundle of series fields, builds a
     * VideoPlayerActivity intent aimed at the first episode, prefetches cover images, then posts
     * the launch. A missing info object is replaced by an empty one, so every optString below
     * yields empty text.
     */
    private void parseSeriesData(JSONObject json) {
        ArrayList<EpisodeEntity> episodes = new ArrayList<>();
        int seriesId = extras.getInt("serieId", -1);
        JSONObject info = json.optJSONObject("info");
        if (info == null)
            info = new JSONObject();

        JSONObject episodesObj = json.optJSONObject("episodes");
        if (episodesObj != null) {
            // Each season key maps to an array of episode objects and is visited in JSONObject
            // order, hence the sort afterwards; non-array values and null entries are skipped.
            java.util.Iterator<String> seasons = episodesObj.keys();
            while (seasons.hasNext()) {
                JSONArray seasonEpisodes = episodesObj.optJSONArray(seasons.next());
                if (seasonEpisodes != null) {
                    for (int i = 0; i < seasonEpisodes.length(); i++) {
                        JSONObject ep = seasonEpisodes.optJSONObject(i);
                        if (ep == null)
                            continue;
                        JSONObject epInfo = ep.optJSONObject("info");
                        EpisodeEntity episode = new EpisodeEntity();
                        episode.setId(ep.optString("id"));
                        episode.seriesId = (long) seriesId;
                        episode.setEpisodeNum(ep.optInt("episode_num"));
                        episode.setSeason(ep.optInt("season"));
                        // With an info object the title is info.name, falling back to the
                        // episode's own title; without one it is built from the number, so
                        // episode_num 3 gives "Épisode 3".
                        episode.setTitle(epInfo != null ? epInfo.optString("name", ep.optString("title")) : "Épisode " + ep.optInt("episode_num"));
                        episode.setContainerExtension(ep.optString("container_extension"));
                        if (epInfo != null) {
                            episode.setImageUrl(epInfo.optString("movie_image"));
                            episode.setDuration(epInfo.optString("duration"));
                            episode.setSummary(epInfo.optString("plot"));
                            episode.setGenre(epInfo.optString("genre"));
                        }
                        episodes.add(episode);
                    }
                }
            }
        }

        // Sort by season, then by episode number
        Collections.sort(episodes, (e1, e2) -> {
            // For (season 2, ep 1), (1, 5), (1, 2) the result is (1, 2), (1, 5), (2, 1); a missing
            // season or number reads as 0 from optInt and sorts first.
            int s1 = e1.getSeason();
            int s2 = e2.getSeason();
            if (s1 != s2)
                return Integer.compare(s1, s2);
            return Integer.compare(e1.getEpisodeNum(), e2.getEpisodeNum());
        });

        Bundle data = new Bundle();
        String cover = info.optString("cover", "");
        JSONArray backdrops = info.optJSONArray("backdrop_path");
        // backdrop_path may be an array or a string: for ["a.jpg", "b.jpg"] the first URL is used,
        // a string is used as is, and an empty array gives empty text.
        String coverBig = backdrops != null ? backdrops.optString(0, "") : info.optString("backdrop_path", "");
        data.putInt("serieId", seriesId);
        data.putString("serie_name", info.optString("name"));
        data.putString("poster_url", cover);
        data.putString("backdrop_path", coverBig);
        data.putString("description", info.optString("plot"));
        data.putString("cast", info.optString("cast"));
        data.putString("director", info.optString("director"));
        data.putString("genre", info.optString("genre"));
        data.putString("release_date", info.optString("releaseDate"));
        data.putString("rating", info.optString("rating"));

        // The series path swaps the incoming intent for the episode player, starting at the first
        // episode in season order.
        pendingIntent = new Intent(LoadingActivity.this, VideoPlayerActivity.class);
        pendingIntent.putExtra("data", data);
        pendingIntent.putExtra("serieId", seriesId);
        // With no episodes, the player intent carries only data and serieId, without any episode
        // extras.
        if (!episodes.isEmpty()) {
            EpisodeEntity first = episodes.get(0);
            pendingIntent.putExtra("episodeId", first.getId());
            pendingIntent.putExtra("episodeTitle", first.getTitle());
            pendingIntent.putExtra("container_extension", first.getContainerExtension());
        }

        // Image prefetch runs as a further executor task, capped at two seconds as on the movie
        // path, before the launch is posted.
        CompletableFuture.runAsync(() -> {
            List<CompletableFuture<Drawable>> futures = new ArrayList<>();
            if (!cover.isEmpty())
                futures
                        .add(CompletableFuture.supplyAsync(() -> loadDrawable(cover), executor));
            if (!coverBig.isEmpty())
                futures
                        .add(CompletableFuture.supplyAsync(() -> loadDrawable(coverBig), executor));

            try {
                CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]))
                        .get(2, TimeUnit.SECONDS);
            } catch (Exception ignored) {
            }

            handler.post(this::startActivityAndFinish);
        }, executor);
    }

    // Caches a series fetched from the API, then parses it
    private void parseSeriesData(JSONObject result, int id) {
        // Save to cache under the key getSeriesInfoById reads
        SeriesCache cache = SeriesCache.getInstance(this);
        // Writes under the cache's lock object so it cannot interleave with other code holding
        // that lock; the key is the decimal id, so 42 is stored as "42".
        synchronized (cache.lock) {
            cache.seriesInfoCache.put(String.valueOf(id), result);
        }
        parseSeriesData(result);
    }

    /**
     * Runs on the main thread through the handler. The isFinishing guard skips the launch once an
     * error dialog or an earlier launch has finished the activity, and clearing pendingIntent
     * afterwards turns later launchWhenReady calls into no-ops.
     */
    private void startActivityAndFinish() {
        if (isFinishing())
            return;

        startActivity(pendingIntent);
        finish();
        pendingIntent = null;
    }

    /**
     * Called from the animation timer and after initialization; it does nothing unless data and
     * animation are both done, the activity is still alive and an intent has been prepared at the
     * moment of the call.
     */
    public final void launchWhenReady() {
        if (dataReady && animationDone && !isFinishing() && pendingIntent != null) {
            startActivityAndFinish();
        }
    }

    /**
     * Callable from any thread because the dialog is posted to the main-thread handler; its OK
     * button finishes the activity.
     */
    public final void showError(String message) {
        AlertDialogConfig config = new AlertDialogConfig();
        config.title = getString(R.string.error_titre);
        config.message = message;
        config.positiveText = getString(R.string.ok);
        config.positiveAction = this::finish;
        handler.post(() -> DialogHelper.showAlert(this, config));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops every pending runnable, including the two-second timer and queued launches, so
        // none runs against a destroyed activity; shutdown rejects new tasks while running ones
        // finish.
        handler.removeCallbacksAndMessages(null);
        if (executor != null) {
            executor.shutdown();
        }
    }
}
