/*
 * Checks that OpenSubtitles search in the video player is tied to premium access. One test stores
 * the feature as on, creates the player for an unpaid session and expects the stored flag turned
 * off. The other starts a local HTTP server that serves playable streams, TMDB answers through
 * VodStart and canned OpenSubtitles replies, recording each /os/ request; it takes the trial, logs
 * in and enables OpenSubtitles in Settings, then opens the player from several entry points and
 * inspects which subtitle search URLs arrived. Static state on VodStart and the process-wide
 * singletons is reset afterwards so tests do not leak into each other.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** OpenSubtitles is premium: the player switches it off for an unpaid user who had it on, and searches it behind the trial. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OpenSubtitlesGateTest {

    /** The database, the session and a trial live in process-wide singletons: the next test starts unpaid. */
    @org.junit.After
    public void dropSingletons() throws Exception {
        AppDatabase.closeDatabase();
        app.session.SessionManager.instance = null;
        app.session.SubscriptionManager.instance = null;
        // The managers SubscriptionManager keeps its instance in a static field named INSTANCE,
        // reached by reflection with setAccessible and set to null.
        java.lang.reflect.Field subscriptions = com.albevo.wave_iptv.managers.SubscriptionManager.class.getDeclaredField("INSTANCE");
        subscriptions.setAccessible(true);
        subscriptions.set(null, null);
    }

    @Test
    public void playerTurnsOpenSubtitlesOffForAnUnpaidUser() {
        try {
            // WorkManager is set up with a SynchronousExecutor so work runs inline;
            // WorkManager.initialize throws IllegalStateException once it is already initialized
            // in this JVM, which is ignored here.
            androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        } catch (IllegalStateException startedByAnEarlierTestOfThisJvm) {
        }
        Context app = RuntimeEnvironment.getApplication();
        // commit writes the flag synchronously, so it is stored before the player is created.
        app.getSharedPreferences("open_subtitles", Context.MODE_PRIVATE).edit().putBoolean("open_subtitles_enabled", true).commit();
        Intent intent = new Intent(app, VideoPlayerActivity.class)
                .putExtra("filmId", 7).putExtra("filmName", "Film")
                .putExtra("userId", 1L).putExtra("playlistId", 1L);
        // Only create runs, so the flag must already be changed by the end of onCreate.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).create();
        // The default passed here is true, so only an explicitly stored false passes; a removed
        // key would fail too.
        assertFalse(app.getSharedPreferences("open_subtitles", Context.MODE_PRIVATE).getBoolean("open_subtitles_enabled", true));
        controller.destroy();
    }

    /** Once the player plays, its subtitles button; waits for the search it queued to end. */
    static void subtitlesButton(ActivityController<VideoPlayerActivity> screen) throws Exception {
        VideoPlayerActivity player = screen.get();
        // Polls up to 20 s of wall time, idling 100 ms per round, for a player whose playback
        // state is at least 3.
        for (long end = System.currentTimeMillis() + 20000; (player.player == null || player.player.getPlaybackState() < 3) && System.currentTimeMillis() < end; ) VodStart.idle(100);
        // READY, or ENDED: Robolectric's AudioTrack can play the served stream through at once.
        assertTrue("the stream does not play", player.player != null && player.player.getPlaybackState() >= 3);
        player.findViewById(R.id.btnSubtitles).performClick();
        java.util.concurrent.Future<?> searched = player.shutdownExecutor.submit(() -> { }); // one thread: done once the search ran
        // Waits up to 60 s for that marker task, so the search queued by the click has ended
        // before the screen is torn down.
        for (long end = System.currentTimeMillis() + 60000; !searched.isDone() && System.currentTimeMillis() < end; ) VodStart.idle(100);
        screen.pause().stop().destroy();
    }

    @Test
    public void subtitlesButtonSearchesOpenSubtitlesForThePlayingFilm() throws Exception {
        // The server's handler adds to the list from its own threads while the test clears and
        // streams it, hence the synchronized wrapper.
        java.util.List<String> os = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        // seriesInfo gets a tmdb_id fragment of 7001, the id the episode search at the end must
        // carry; finally resets it to empty.
        VodStart.seriesInfo = "\"tmdb_id\":\"7001\",";
        // Routes by path: stream paths get WAV_BODY, other non-/os/ paths go to VodStart.tmdb, and
        // each /os/ request is recorded before its canned JSON reply.
        HttpServer server = VodStart.serve(request -> {
            if (request.startsWith("/series/") || request.startsWith("/movie/")) return VodStart.WAV_BODY; // streams that play
            if (!request.startsWith("/os/")) return VodStart.tmdb(request);
            os.add(request);
            // Login returns a token and a quota, languages one entry, subtitle searches an empty
            // result, and any other /os/ path the quota alone.
            if (request.startsWith("/os/login")) return "{\"token\":\"tok-1\",\"user\":{\"allowed_downloads\":20,\"remaining_downloads\":17},\"status\":200}";
            if (request.startsWith("/os/infos/languages")) return "{\"data\":[{\"language_code\":\"en\",\"language_name\":\"English\"}]}";
            if (request.startsWith("/os/subtitles")) return "{\"total_count\":0,\"data\":[]}";
            return "{\"data\":{\"allowed_downloads\":20,\"remaining_downloads\":17}}";
        });
        try {
            // Sets wave.tmdb.url to the local server's /tmdb/3 path before the films screen is
            // built.
            System.setProperty("wave.tmdb.url", VodStart.host + "/tmdb/3");
            ActivityController<FilmsActivity> screen = VodStart.films();
            FilmsActivity films = screen.get();
            VodStart.waitFor(films.findViewById(R.id.rvFilmThumbnails), "Harbour Lights", 600);
            films.findViewById(R.id.menuZalriRixClickable).performClick();
            VodStart.idle(500);
            // takeTrial receives whatever dialog the menu click left on top; the screen is then
            // paused and resumed.
            VodStart.takeTrial(films, ShadowDialog.getLatestDialog());
            screen.pause().resume();

            // Settings -> OpenSubtitles -> log in -> switch on.
            shadowOf(films).clearNextStartedActivities();
            // The started-activity queue was cleared just before, so started(films, 30) returns
            // the Settings intent and not an older one.
            films.findViewById(R.id.menuSettingsClickable).performClick();
            Intent set = VodStart.started(films, 30);
            Context app = RuntimeEnvironment.getApplication();
            UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
            // Settings binds UpdateService, and Robolectric answers a bind only with a binder
            // registered this way, so the created service's onBind result is registered for its
            // component.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, UpdateService.class), service.onBind(null));
            ActivityController<SettingsActivity> settingsScreen = Robolectric.buildActivity(SettingsActivity.class, set).setup();
            SettingsActivity settings = settingsScreen.get();
            // The listener is called directly to open the preferences page without clicking the
            // drawer.
            settings.onNavigationItemSelected(settings.navView.getMenu().findItem(R.id.nav_preferences));
            VodStart.idle(1000);
            settings.findViewById(R.id.layoutOpenSubtitlesSettings).performClick();
            VodStart.idle(1000);
            // The OpenSubtitles page is found by its fragment tag once the settings row has opened
            // it.
            android.view.View page = settings.getSupportFragmentManager().findFragmentByTag("open_subtitles_settings").getView();
            page.findViewById(R.id.btnOpenSubtitlesLogin).performClick();
            VodStart.idle(300);
            // The login form is the latest dialog; it is cast to the androidx AlertDialog to reach
            // its positive button.
            android.app.Dialog login = ShadowDialog.getLatestDialog();
            ((android.widget.TextView) login.findViewById(R.id.etOpenSubtitlesUsername)).setText("vera");
            ((android.widget.TextView) login.findViewById(R.id.etOpenSubtitlesPassword)).setText("lantern-77");
            ((androidx.appcompat.app.AlertDialog) login).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // The page showing the username is the sign that the login passed through the fake
            // /os/login reply.
            VodStart.waitFor(page, "vera", 50);
            page.findViewById(R.id.switchOpenSubtitlesEnabled).performClick();
            VodStart.idle(1000);
            settingsScreen.pause().stop().destroy();

            // The film's page and its "Watch" button, then the tile's options and "Lire": either way the player's
            // subtitles button searches by the film's TMDB id.
            for (boolean fromTile : new boolean[] {false, true}) {
                // Clearing the recorded requests each round means the assertion sees only this
                // round's searches.
                os.clear();
                shadowOf(films).clearNextStartedActivities();
                android.app.Activity from = films;
                // On the details path from becomes the details activity, since the player intent
                // is started from it and not from films.
                if (fromTile) VodStart.option(films, "Harbour Lights", films.getString(R.string.btn_lire)).performClick();
                else (from = VodStart.details(films, "Harbour Lights")).findViewById(R.id.btnWatchMovie).performClick();
                // started reads the intent just launched from the activity that played the film.
                Intent play = VodStart.started(from, 100);
                ActivityController<VideoPlayerActivity> playerScreen = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
                VideoPlayerActivity player = playerScreen.get();
                // Waits up to 60 s for the player instance before its subtitles button is clicked.
                for (long end = System.currentTimeMillis() + 60000; player.player == null && System.currentTimeMillis() < end; ) VodStart.idle(100);
                player.findViewById(R.id.btnSubtitles).performClick();
                // Up to 60 rounds of 100 ms idling plus a 40 ms sleep for a request starting with
                // /os/subtitles?.
                for (int i = 0; i < 60 && os.stream().noneMatch(r -> r.startsWith("/os/subtitles?")); i++) {
                    VodStart.idle(100);
                    Thread.sleep(40);
                }
                // tmdb_id=9001 must be the first query parameter of at least one search.
                assertTrue("no subtitle search by the film's TMDB id reached the server: " + os, os.stream().anyMatch(r -> r.startsWith("/os/subtitles?tmdb_id=9001&")));
                playerScreen.pause().stop().destroy();
            }

            // A film without a TMDB id (get_vod_info gives none): its own id is no TMDB id to search by.
            os.clear();
            shadowOf(films).clearNextStartedActivities();
            // This film is opened from its details page and played through the shared
            // subtitlesButton helper.
            VodStart.details(films, "Copper Canyon").findViewById(R.id.btnWatchMovie).performClick();
            subtitlesButton(Robolectric.buildActivity(VideoPlayerActivity.class, VodStart.started(films, 100)).setup());
            // Only a search sending the film's own id 22 as tmdb_id fails the check; other
            // searches may still occur.
            assertFalse("the film's id was sent as its TMDB id: " + os, os.stream().anyMatch(r -> r.startsWith("/os/subtitles?tmdb_id=22&")));

            // An episode: searched by its series' TMDB id (get_series_info's) with its season and number.
            os.clear();
            // The grid view is kept because waitFor searches inside it after the switch to series.
            android.view.View grid = films.findViewById(R.id.rvFilmThumbnails);
            films.findViewById(R.id.menuSeriesClickable).performClick();
            VodStart.waitFor(grid, "Glass Orchard", 300);
            shadowOf(films).clearNextStartedActivities();
            VodStart.option(films, "Glass Orchard", films.getString(R.string.btn_lire)).performClick();
            // The series tile's Lire option starts SerieDetailsActivity, built here from the
            // intent films started.
            SerieDetailsActivity series = Robolectric.buildActivity(SerieDetailsActivity.class, VodStart.started(films, 50)).setup().get();
            // waitFor returns the view showing the text, which is clicked to pick the season, then
            // the episode.
            VodStart.waitFor(series.findViewById(R.id.rvSeasonEpisodes), "Saison 2", 300).performClick();
            VodStart.waitFor(series.findViewById(R.id.rvEpisodes), "Second Bloom", 300).performClick();
            Intent play = VodStart.started(series, 100);
            // When the started intent carries another intent in EXTRA_INTENT, that inner one is
            // used to build the player.
            if (play.getParcelableExtra(Intent.EXTRA_INTENT) != null) play = play.getParcelableExtra(Intent.EXTRA_INTENT);
            subtitlesButton(Robolectric.buildActivity(VideoPlayerActivity.class, play).setup());
            // The episode search must carry 7001 from seriesInfo, type=episode, season 2 and
            // episode number 1, in that order.
            assertTrue("no search by the series' TMDB id: " + os, os.stream().anyMatch(r -> r.startsWith("/os/subtitles?tmdb_id=7001&type=episode&season_number=2&episode_number=1&")));
        } finally {
            // Runs even on failure so the next test using VodStart sees empty seriesInfo and the
            // port is freed; stop(0) waits for no pending exchange.
            VodStart.seriesInfo = "";
            server.stop(0);
        }
    }
}
