/*
 * Runs the onboarding activity against a local HttpServer that serves a small M3U playlist, with
 * WorkManager on a synchronous executor. The first test goes through the connection menu's URL
 * card and checks the input errors. It then polls the Room database until the playlist, its
 * channels and a series episode exist, and opens the films screen that onboarding starts. The
 * second test adds UrlConnectionFragment directly and polls only the channel count. The third
 * leaves the whole splash-to-load path to SettingsFlow with OnboardingEnd.name set, and an @After
 * hook closes the database and clears the session singleton after every test.
 */
package com.albevo.wave_iptv.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Onboarding: the user types an M3U URL on the connection slide; its channels and series episodes are stored, and the films screen it opens shows its film in its group; the name typed after the load names the playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AddPlaylistByM3uUrlTest {

    /** The app's singletons outlive a Robolectric test; the next test starts from its own data. */
    @org.junit.After
    public void forgetSingletons() {
        // Runs after every test, whether it passed or failed.
        AppDatabase.closeDatabase();
        app.session.SessionManager.instance = null;
    }

    @Test
    public void m3uUrlImportsThePlaylistItsChannelsAndSeriesEpisodes() throws Exception {
        // Clearing the delegate lets initialize run again in each test; SynchronousExecutor runs
        // enqueued work on the calling thread.
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Four entries: two live channels, one series episode whose name carries S01E02, and one
        // film in a Films group; the series and film URLs use /series/ and /movie/ paths.
        String m3u = "#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"one.fr\" tvg-name=\"One\" group-title=\"News\",One\nhttp://127.0.0.1:1/live/one.ts\n"
                + "#EXTINF:-1 tvg-id=\"two.fr\" tvg-name=\"Two\" group-title=\"Sport\",Two\nhttp://127.0.0.1:1/live/two.ts\n"
                + "#EXTINF:-1 tvg-name=\"Show S01E02\" group-title=\"Series\",Show S01E02\nhttp://127.0.0.1:1/series/u/p/12.mkv\n"
                + "#EXTINF:-1 group-title=\"Films Quokka\",Quokka Odyssey (2021)\nhttp://127.0.0.1:1/movie/u/p/201.mp4\n";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", ex -> {
            byte[] body = m3u.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "audio/x-mpegurl");
            // A length of -1 tells HttpServer there is no body, so a HEAD probe gets headers only
            // while GET gets the full playlist.
            ex.sendResponseHeaders(200, "HEAD".equals(ex.getRequestMethod()) ? -1 : body.length);
            if (!"HEAD".equals(ex.getRequestMethod())) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Port 0 let the OS choose a free port, which is read back here.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
        try {
            // With skip_welcome_slide false the welcome slide is kept, so one Next click reaches
            // the connection menu.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppIntroActivity.class).putExtra("skip_welcome_slide", false);
            ActivityController<AppIntroActivity> controller = Robolectric.buildActivity(AppIntroActivity.class, intent).setup();
            AppIntroActivity intro = controller.get();
            intro.findViewById(com.github.appintro.R.id.next).performClick();
            // Drains the main looper so the slide change finishes before the fragment's fields are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            ConnectionMenuSlideFragment slide = intro.connectionMenuFragment;
            slide.urlMethodCard.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Mistakes first: an empty and a plain-text URL each show an error on the URL field (each click clears the last).
            com.google.android.material.textfield.TextInputLayout urlField =
                    (com.google.android.material.textfield.TextInputLayout) slide.urlInput.getParent().getParent();
            // Load with an empty field must set the error_url_empty message.
            slide.urlLoadButton.performClick();
            assertEquals(RuntimeEnvironment.getApplication().getString(com.albevo.wave_iptv.R.string.error_url_empty), String.valueOf(urlField.getError()));
            slide.urlInput.setText("my playlist");
            slide.urlLoadButton.performClick();
            assertNotNull("no error for a malformed URL", urlField.getError());
            slide.urlInput.setText(url);
            slide.urlLoadButton.performClick();

            AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
            List<PlaylistEntity> playlists = null;
            List<EpisodeEntity> episodes = null;
            // Up to 3000 rounds, each idling the main looper for 100 ms and sleeping 20 ms of real
            // time, until the first series has at least one episode.
            for (int i = 0; i < 3000 && (episodes == null || episodes.isEmpty()); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
                // Each database read runs on the common pool, and get() blocks until it returns.
                playlists = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.playlistDao().listAll()).get();
                // No playlist row yet means nothing is stored, so the loop keeps waiting.
                if (playlists.isEmpty()) continue;
                long user = playlists.get(0).getUserOwnerId(), playlist = playlists.get(0).getPlaylistId();
                // The series screen reads the playlist's series, then their episodes by serie_id.
                episodes = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
                    List<SerieEntity> series = db.serieDao().getAllSeriesForPlaylist(user, playlist);
                    // null, not an empty list, when no series exists keeps the loop going; the
                    // serie id is passed as a String.
                    return series.isEmpty() ? null : db.episodeDao().findForPlaylist(user, playlist, String.valueOf(series.get(0).id));
                }).get();
            }
            // The test expects only the two live entries to be counted as channels.
            int channels = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.chaineTVDao().getCount()).get();
            assertEquals(1, episodes.size());
            assertEquals(1, episodes.get(0).season);
            assertEquals(2, episodes.get(0).episodeNum);
            // The episode keeps the playlist's URL as its direct source, and S01E02 gives season
            // 1, episode 2.
            assertEquals("http://127.0.0.1:1/series/u/p/12.mkv", episodes.get(0).getDirectSource());
            assertEquals(1, playlists.size());
            // The playlist's server URL is exactly the URL typed, with its port and path.
            assertEquals(url, playlists.get(0).getServerUrl());
            assertEquals(2, channels);

            // The films screen the onboarding opens shows the film in its group.
            Intent next = null;
            // Up to 600 rounds: idle, sleep, call OnboardingEnd.dialogs(), then check whether the
            // intro started its next activity.
            for (int i = 0; i < 600 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
                OnboardingEnd.dialogs();
                next = shadowOf(intro).getNextStartedActivity();
            }
            assertEquals(com.albevo.wave_iptv.FilmsActivity.class.getName(), next.getComponent().getClassName());
            // Robolectric only records started activities, so the intent is replayed into a real
            // FilmsActivity.
            com.albevo.wave_iptv.FilmsActivity films = Robolectric.buildActivity(com.albevo.wave_iptv.FilmsActivity.class, next).setup().get();
            android.view.View grid = films.findViewById(com.albevo.wave_iptv.R.id.rvFilmThumbnails);
            boolean shown = false;
            for (int i = 0; i < 300 && !shown; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(10);
                // The grid must be visible and contain a shown TextView whose text equals the film
                // title exactly.
                shown = grid.isShown() && shows(grid, "Quokka Odyssey (2021)");
            }
            assertTrue("the M3U film is not in its group on the films screen", shown);
        } finally {
            server.stop(0);
        }
    }

    /** The URL connection slide: a URL typed and validated there imports that playlist's channels. */
    @Test
    public void urlConnectionSlideImportsThePlaylist() throws Exception {
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // One live entry, so exactly one channel is expected.
        byte[] body = ("#EXTM3U\n#EXTINF:-1 tvg-id=\"one.fr\" group-title=\"News\",One\nhttp://127.0.0.1:1/live/one.ts\n").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", ex -> {
            ex.sendResponseHeaders(200, "HEAD".equals(ex.getRequestMethod()) ? -1 : body.length);
            if (!"HEAD".equals(ex.getRequestMethod())) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppIntroActivity.class).putExtra("skip_welcome_slide", false)).setup().get();
            // The fragment is added straight onto the content view instead of being reached
            // through the slides; commitNow creates its views, so urlEditText and validateButton
            // exist at once.
            com.albevo.wave_iptv.onboarding.slides.UrlConnectionFragment slide = new com.albevo.wave_iptv.onboarding.slides.UrlConnectionFragment();
            intro.getSupportFragmentManager().beginTransaction().add(android.R.id.content, slide).commitNow();
            slide.urlEditText.setText("http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u");
            slide.validateButton.performClick();
            AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
            int channels = 0;
            // Stops as soon as any channel row exists, then requires exactly one.
            for (int i = 0; i < 600 && channels == 0; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
                channels = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.chaineTVDao().getCount()).get();
            }
            assertEquals(1, channels);
        } finally {
            server.stop(0);
        }
    }

    /** Splash -> onboarding by URL -> the playlist's name dialog after the load: the name typed there is the playlist's. */
    @Test
    public void theNameTypedAfterTheLoadNamesThePlaylist() throws Exception {
        com.albevo.wave_iptv.SettingsFlow flow = new com.albevo.wave_iptv.SettingsFlow();
        // Set before flow.start() and reset to null in finally, so only this flow sees the name.
        OnboardingEnd.name = "Salon TV";
        try {
            flow.start();
        } finally {
            OnboardingEnd.name = null;
            // The flow's server is stopped whether start returns or throws.
            flow.server.stop(0);
        }
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Read after the flow ends: exactly one playlist must exist, and it must carry the name
        // that was set.
        List<PlaylistEntity> playlists = com.albevo.wave_iptv.SettingsFlow.off(() -> db.playlistDao().listAll());
        assertEquals(1, playlists.size());
        assertEquals("Salon TV", playlists.get(0).getName());
    }

    /**
     * Depth-first search for a visible TextView whose whole text equals text; children are tried
     * in order and the first match returns true.
     */
    static boolean shows(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && v.isShown() && ((android.widget.TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
