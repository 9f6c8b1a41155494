/*
 * Exercises the series page in four ways. One test calls resolveSeasonEpisodesArray statically.
 * One runs against a small local player_api.php that answers get_series_info for series 77. Two
 * start from the films screen and use VodStart's shared server. glassOrchard is their common route
 * from the films grid to the page's intent. The VodStart tests record every path the server was
 * asked for, so playback is proven when the episode's stream path appears in that list. Room work
 * runs on separate threads, and the main looper is idled in steps while polling.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;


import app.session.SessionManager;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A series of an Xtream playlist: its seasons and episodes come from get_series_info and show on its page. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SerieDetailsTest {

    /** A provider's season given as an object keyed by zero-padded episode numbers keeps its episodes, in order. */
    @Test
    public void aSeasonKeyedByZeroPaddedEpisodeNumbersKeepsItsEpisodes() throws Exception {
        // Keys come in as "02" then "01"; the result is ordered 11 then 12, with each episode
        // object kept as it was.
        org.json.JSONArray episodes = SerieDetailsActivity.resolveSeasonEpisodesArray(new org.json.JSONObject("{\"02\":{\"id\":\"12\"},\"01\":{\"id\":\"11\"}}"));
        assertNotNull("no episodes", episodes);
        assertEquals("[{\"id\":\"11\"},{\"id\":\"12\"}]", episodes.toString());
    }

    @Test
    public void episodesOfTheServerShowOnTheSeriesPage() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the handler lambda hand the query back to the test.
        String[] asked = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/player_api.php", exchange -> {
            asked[0] = exchange.getRequestURI().getQuery();
            // One season, the series name, and an episodes object keyed by season "1" holding
            // episode 901 with a duration of 2700 seconds.
            byte[] body = ("{\"seasons\":[{\"season_number\":1,\"name\":\"Season 1\"}],\"info\":{\"name\":\"Night Shift\"},"
                    + "\"episodes\":{\"1\":[{\"id\":\"901\",\"episode_num\":1,\"title\":\"The Long Watch\","
                    + "\"container_extension\":\"mkv\",\"season\":1,\"info\":{\"duration_secs\":2700}}]}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            // Closing the body stream ends the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            AppDatabase db = AppDatabase.getInstance(app);
            SerieEntity[] saved = new SerieEntity[1];
            // Inserts run on a separate thread that is joined at once, because Room refuses the
            // main thread.
            Thread setup = new Thread(() -> {
                long userId = db.userDao().insertUser(new UserEntity("Anna", "avatar1"));
                PlaylistEntity playlist = new PlaylistEntity();
                playlist.name = "Provider";
                playlist.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
                playlist.username = "anna";
                playlist.password = "secret";
                playlist.userOwnerId = userId;
                // No type is set directly; it is derived from the username and password set above.
                playlist.normalizeTypeFromCredentials();
                long playlistId = db.playlistDao().insertPlaylist(playlist);
                SerieEntity serie = new SerieEntity();
                // Id 77 is the series_id the page is expected to request.
                serie.id = 77;
                serie.userId = userId;
                serie.playlistId = playlistId;
                serie.setNom("Night Shift");
                serie.setDateSortie("");
                serie.setActeurs("");
                serie.setRealisateur("");
                db.serieDao().insert(serie);
                // Read back so the extras use the stored row, including its localId.
                saved[0] = db.serieDao().findSerieById(77, userId, playlistId);
            });
            setup.start();
            setup.join();
            SerieEntity serie = saved[0];

            // Intent extras cross a Parcel on a device; Robolectric hands the object itself over.
            android.os.Parcel parcel = android.os.Parcel.obtain();
            serie.writeToParcel(parcel, 0);
            // Rewinds the parcel so createFromParcel reads from the start.
            parcel.setDataPosition(0);
            Intent intent = new Intent(app, SerieDetailsActivity.class);
            intent.putExtra("selected_serie", (Parcelable) SerieEntity.CREATOR.createFromParcel(parcel));
            parcel.recycle();
            intent.putExtra("serieIdInt", serie.localId);
            intent.putExtra("userId", serie.userId);
            intent.putExtra("playlistId", serie.playlistId);
            ActivityController<SerieDetailsActivity> controller = Robolectric.buildActivity(SerieDetailsActivity.class, intent).setup();
            SerieDetailsActivity activity = controller.get();
            TextView start = activity.findViewById(R.id.btnStartResume);
            java.util.List<EpisodeEntity> stored = java.util.Collections.emptyList();
            // Polls up to 1000 times, each advancing the looper by 100 ms and reading on a fresh
            // thread, until an episode of series "77" is stored.
            for (int i = 0; i < 1000 && stored.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                java.util.List<EpisodeEntity>[] found = new java.util.List[1];
                Thread read = new Thread(() -> found[0] = db.episodeDao().findForPlaylist(serie.userId, serie.playlistId, "77"));
                read.start();
                read.join();
                stored = found[0];
            }
            // Extra looper time lets the views bind the stored data before the assertions.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            assertEquals("Night Shift", ((TextView) activity.findViewById(R.id.tvSerieName)).getText().toString());
            assertTrue("asked " + asked[0], asked[0] != null && asked[0].contains("action=get_series_info&series_id=77"));
            assertEquals("the episode is not stored", 1, stored.size());
            assertEquals("The Long Watch", stored.get(0).getTitle());
            // The start button names the first episode of season 1, S01E01.
            assertTrue("start button: " + start.getText(), start.getText().toString().contains("S01E01"));
            // A long press on it plays the episode (the player intent inside the "open with" chooser).
            shadowOf(activity).clearNextStartedActivities();
            assertTrue(start.performLongClick());
            // The long press starts a chooser, and the player intent is in its EXTRA_INTENT.
            Intent play = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("901", play.getStringExtra("episodeId"));
            assertEquals("The Long Watch", play.getStringExtra("episodeTitle"));
            controller.pause().stop().destroy();
        } finally {
            server.stop(0);
        }
    }

    /** From the splash screen: a series' page shows its plot, genre, director and cast and its seasons; season 2 lists its episode, which plays and whose info panel shows it. */
    @Test
    public void seasonTwoEpisodePlaysFromTheSeriesPage() throws Exception {
        // Synchronized because server threads add paths while the test reads them.
        java.util.List<String> asked = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        HttpServer server = VodStart.serve(path -> { asked.add(path); return path.startsWith("/series/") ? VodStart.WAV_BODY : null; }); // the episode plays; OpenSubtitles answers 404
        try {
            // Points the metadata base URL at the shared server's /tmdb/3 path.
            System.setProperty("wave.tmdb.url", VodStart.host + "/tmdb/3");
            Intent open = glassOrchard();
            assertEquals(SerieDetailsActivity.class.getName(), open.getComponent().getClassName());

            SerieDetailsActivity page = Robolectric.buildActivity(SerieDetailsActivity.class, open).setup().get();
            android.view.View root = page.getWindow().getDecorView();
            // assertNotNull fails if waitFor gives no view showing this text within 300 tries.
            assertNotNull("the plot is not shown", VodStart.waitFor(root, "Two sisters run a failing orchard.", 300));
            // get_series_info's director and cast (get_series gave only "Mara Lind") and its genre.
            assertNotNull("the credits are not shown", VodStart.waitFor(page.findViewById(R.id.tvCast), "Ivo Tamm, Mara Lind, Otto Brenn", 100));
            assertEquals("Drama", ((TextView) page.findViewById(R.id.tvSerieGenre)).getText().toString());
            // Opens season 2 through its "Saison 2" entry.
            VodStart.waitFor(page.findViewById(R.id.rvSeasonEpisodes), "Saison 2", 50).performClick();
            android.view.View episode = VodStart.waitFor(page.findViewById(R.id.rvEpisodes), "Second Bloom", 100);
            assertNotNull("season 2's episode is not listed", episode);
            // The page stores get_series_info's genre in the background; the player's info panel reads it from there.
            java.util.concurrent.Callable<Boolean> genreStored = () -> { try (android.database.Cursor c = AppDatabase.getInstance(page).getOpenHelper().getReadableDatabase().query("SELECT 1 FROM series WHERE genres = ?", new Object[]{"Drama"})) { return c.moveToFirst(); } };
            // Waits up to 60 seconds, reading through LiveGuide.off, until a series row has the
            // genre Drama, so the player can read it later.
            for (long end = System.currentTimeMillis() + 60000; !LiveGuide.off(genreStored) && System.currentTimeMillis() < end; ) VodStart.idle(100);
            shadowOf(page).clearNextStartedActivities();
            episode.performClick();
            Intent play = VodStart.started(page, 100);
            // Unwraps the chooser when present, so the player intent is checked either way.
            if (play.getParcelableExtra(Intent.EXTRA_INTENT) != null) play = play.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
            // 903 is season 2's episode.
            assertEquals("903", play.getStringExtra("episodeId"));
            ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
            VideoPlayerActivity player = screen.get();
            // Waits until the server has been asked for the episode's mp4 stream path.
            for (long end = System.currentTimeMillis() + 60000; !asked.contains("/series/vera/moss/903.mp4?") && System.currentTimeMillis() < end; ) { VodStart.idle(100); Thread.sleep(20); }
            assertTrue("asked " + asked, asked.contains("/series/vera/moss/903.mp4?"));
            // LEFT opens the episode's info panel, behind the paywall's trial.
            for (long end = System.currentTimeMillis() + 60000; (player.episode == null || player.controlsShown) && System.currentTimeMillis() < end; ) { VodStart.idle(100); Thread.sleep(20); }
            player.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_LEFT));
            VodStart.idle(500);
            // takeTrial is applied to the dialog raised by the first LEFT; pause and resume run
            // before LEFT is pressed again.
            VodStart.takeTrial(player, org.robolectric.shadows.ShadowDialog.getLatestDialog());
            screen.pause().resume();
            player.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_LEFT));
            // The panel shows the episode's title and what the series' info gave (genre, director) and the episode's duration.
            assertNotNull("no genre", VodStart.waitFor(player.filmInfoPanel.findViewById(R.id.filmGenres), "Drama", 300));
            // Title and director are joined with " | " so one assertion covers both: series,
            // season and episode code, episode title, then director.
            assertEquals("Glass Orchard - S02E01 - Second Bloom | Ivo Tamm", ((TextView) player.filmInfoPanel.findViewById(R.id.filmTitle)).getText()
                    + " | " + ((TextView) player.filmInfoPanel.findViewById(R.id.filmDirector)).getText());
            // Expected text is 45 followed by the text_min string.
            assertEquals("45" + player.getString(R.string.text_min), ((TextView) player.filmInfoPanel.findViewById(R.id.filmDuration)).getText().toString());
        } finally {
            server.stop(0);
        }
    }

    /** From the splash screen: the films screen's Series, Glass Orchard's options, Lire: the page it opens. */
    static Intent glassOrchard() throws Exception {
        // VodStart.films comes from the splash screen, and the rest of this helper works on that
        // films screen.
        FilmsActivity films = VodStart.films().get();
        android.view.View grid = films.findViewById(R.id.rvFilmThumbnails);
        // Waits for a film title first, so the grid has loaded before switching to Series.
        VodStart.waitFor(grid, "Harbour Lights", 600);
        films.findViewById(R.id.menuSeriesClickable).performClick();
        VodStart.waitFor(grid, "Glass Orchard", 300);
        // Picks the btn_lire entry from the series tile's options.
        VodStart.option(films, "Glass Orchard", films.getString(R.string.btn_lire)).performClick();
        // Returns the intent the films screen started, which opens the series page.
        return VodStart.started(films, 50);
    }

    /** From the splash screen: a series' page opened again after one of its episodes played lists its episodes, though it has drawn before they load. */
    @Test
    public void aSeriesPageReopenedAfterAnEpisodeListsItsEpisodes() throws Exception {
        java.util.List<String> asked = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        HttpServer server = VodStart.serve(path -> { asked.add(path); return path.startsWith("/series/") ? VodStart.WAV_BODY : null; });
        try {
            Intent open = glassOrchard();
            SerieDetailsActivity page = Robolectric.buildActivity(SerieDetailsActivity.class, open).setup().get();
            VodStart.waitFor(page.findViewById(R.id.rvSeasonEpisodes), "Saison 1", 300).performClick();
            shadowOf(page).clearNextStartedActivities();
            // Plays the season 1 episode Grafting Day.
            VodStart.waitFor(page.findViewById(R.id.rvEpisodes), "Grafting Day", 100).performClick();
            Intent play = VodStart.started(page, 100);
            if (play.getParcelableExtra(Intent.EXTRA_INTENT) != null) play = play.getParcelableExtra(Intent.EXTRA_INTENT);
            VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
            // Waits up to 60 seconds until the server has been asked for episode 902's mkv stream.
            for (long end = System.currentTimeMillis() + 60000; !asked.contains("/series/vera/moss/902.mkv?") && System.currentTimeMillis() < end; ) { VodStart.idle(100); Thread.sleep(20); }
            assertTrue("asked " + asked, asked.contains("/series/vera/moss/902.mkv?"));
            // BACK leaves the player before the page is opened again.
            LivePlayerOptionsTest.press(player, android.view.KeyEvent.KEYCODE_BACK);
            // The page opens again and draws a frame before its episodes are read (its loader waits until then).
            ActivityController<SerieDetailsActivity> again = Robolectric.buildActivity(SerieDetailsActivity.class, open);
            java.util.concurrent.CountDownLatch drawn = new java.util.concurrent.CountDownLatch(1);
            // Queued before setup, this task holds loadExecutor until the latch opens after setup
            // returns, so any load queued behind it runs after the page has drawn.
            again.get().loadExecutor.execute(() -> { try { drawn.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); } });
            again.setup();
            drawn.countDown();
            VodStart.waitFor(again.get().findViewById(R.id.rvSeasonEpisodes), "Saison 1", 300);
            VodStart.idle(500);
            androidx.recyclerview.widget.RecyclerView episodes = again.get().findViewById(R.id.rvEpisodes);
            StringBuilder rows = new StringBuilder();
            // Only rows with a height above zero count; their titles are joined with ';', giving
            // "Frost Warning;Grafting Day;".
            for (int i = 0; i < episodes.getChildCount(); i++) if (episodes.getChildAt(i).getHeight() > 0) rows.append(((TextView) episodes.getChildAt(i).findViewById(R.id.tvEpisodeTitle)).getText()).append(';');
            assertEquals("the episode list's rows (" + episodes.getWidth() + "x" + episodes.getHeight() + ")", "Frost Warning;Grafting Day;", rows.toString());
        } finally {
            server.stop(0);
        }
    }
}
