/*
 * Builds VideoPlayerActivity from the extras that the film and series details pages would put,
 * then checks where playback starts. In the first test, a film launched with start_position 120000
 * and should_resume true must be built at exactly that position. In the second test, a one-second
 * WAV episode is served and played through with autoplay on. The player must move to the next
 * episode, and the stored progress of the ended episode must drop to 0 even though a resume point
 * was written earlier. Each test starts its own local server and stores its own user and playlist
 * off the main thread.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** VOD player: a film opened from its details page with saved progress resumes at that point; an episode played to its end does not. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VodPlayerResumeTest {

    @Test
    public void filmWithSavedProgressStartsAtTheSavedPosition() throws Exception {
        // Sets WorkManager to run work inline on a SynchronousExecutor. An IllegalStateException
        // is ignored so an existing instance stays in use.
        try {
            androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        } catch (IllegalStateException startedByAnEarlierTestOfThisJvm) {
        }
        // Every path gets a 404, including the film's own URL. The test reads only the starting
        // position, which is set before any media loads.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> { ex.sendResponseHeaders(404, -1); ex.close(); });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("opensubtitles.base.url", host + "/os/");
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        long[] ids = new long[2];
        // Room by default rejects main-thread queries, so the inserts run on a joined thread.
        Thread insert = new Thread(() -> {
            ids[0] = db.userDao().insertUser(new UserEntity("Me", "avatar_1"));
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.userOwnerId = ids[0]; playlist.name = "P"; playlist.type = "xtream"; playlist.isActive = true;
            ids[1] = db.playlistDao().insertPlaylist(playlist);
            FilmEntity film = new FilmEntity();
            film.id = 7; film.name = "Film"; film.extension = "mp4";
            film.setUserId(ids[0]); film.setPlaylistId(ids[1]);
            db.filmDao().insert(film);
        });
        insert.start();
        insert.join();
        // The extras FilmDetailsActivity puts when it launches a film with progress.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("filmId", 7).putExtra("filmName", "Film")
                .putExtra("videoUrl", host + "/movie/u/p/7.mp4")
                .putExtra("userId", ids[0]).putExtra("playlistId", ids[1])
                .putExtra("serverUrl", host).putExtra("username", "u").putExtra("password", "p")
                .putExtra("start_position", 120_000L).putExtra("should_resume", true);
        // The controller is kept so that the activity can be paused, stopped and destroyed at the
        // end.
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity player = controller.get();
        // The player is built asynchronously. Polling runs for up to 500 rounds of 100 ms looper
        // time plus 50 ms of real sleep.
        for (int i = 0; i < 500 && player.player == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (player.player == null) Thread.sleep(50);
        }
        assertNotNull("the player was not built", player.player);
        // The player starts at exactly the start_position extra, because should_resume is true.
        assertEquals(120_000L, player.player.getCurrentPosition());
        // Tears down the activity before stopping the server, so the player does not keep loading
        // from a closed port.
        controller.pause().stop().destroy();
        server.stop(0);
    }

    /** A served episode (1 s of WAV) plays when opened and, played to its end with autoplay on: the next one starts and the ended one keeps no resume point. */
    @Test
    public void episodePlayedToItsEndNoLongerResumes() throws Exception {
        // wav(1) returns a 44-byte header plus 8000 one-byte samples, so 8044 bytes.
        byte[] wav = VodStart.wav(1);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Only episode 501 is served. Episode 502's URL gets a 404, so the test checks only
            // the switch of episodeId.
            boolean served = ex.getRequestURI().getPath().equals("/series/u/p/501.mp4");
            ex.sendResponseHeaders(served ? 200 : 404, served ? wav.length : -1);
            if (served) ex.getResponseBody().write(wav);
            ex.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("opensubtitles.base.url", host + "/os/");
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // A single worker thread keeps every database call off the main thread, and get() waits
        // for each result in order.
        java.util.concurrent.ExecutorService io = java.util.concurrent.Executors.newSingleThreadExecutor();
        long[] ids = io.submit(() -> {
            long user = db.userDao().insertUser(new UserEntity("Me", "avatar_1"));
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.userOwnerId = user; playlist.name = "P"; playlist.type = "xtream"; playlist.isActive = true;
            return new long[] {user, db.playlistDao().insertPlaylist(playlist)};
        }).get();
        // The get_series_info answer SerieDetailsActivity keeps in the series cache before it plays an episode.
        app.epg.SeriesCache.getInstance(RuntimeEnvironment.getApplication()).putSeries(ids[0], ids[1], 5, new org.json.JSONObject(
                "{\"info\":{\"name\":\"Show\"},\"episodes\":{\"1\":["
                + "{\"id\":\"501\",\"episode_num\":1,\"title\":\"One\",\"season\":1,\"container_extension\":\"mp4\",\"added\":\"0\"},"
                + "{\"id\":\"502\",\"episode_num\":2,\"title\":\"Two\",\"season\":1,\"container_extension\":\"mp4\",\"added\":\"0\"}]}}"));
        // The extras SerieDetailsActivity.buildPlayerIntent puts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("userId", ids[0]).putExtra("playlistId", ids[1]).putExtra("serverUrl", host).putExtra("username", "u").putExtra("password", "p")
                .putExtra("episodeId", "501").putExtra("serieId", 5).putExtra("episodeTitle", "One").putExtra("container_extension", "mp4")
                .putExtra("filmName", "Show - S1E1").putExtra("start_position", 0L).putExtra("should_resume", false).putExtra("direct_episode_click", true);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // 3 is media3's STATE_READY. The loop waits up to about 100 rounds for the served episode
        // to be ready to play.
        for (int i = 0; i < 100 && (player.player == null || player.player.getPlaybackState() != 3); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The player stored the episodes; episode 1 keeps a resume point from an earlier viewing.
        io.submit(() -> db.getOpenHelper().getWritableDatabase().execSQL("UPDATE episodes SET episodeProgress = 900000 WHERE id = '501'")).get();
        assertTrue("the episode opened from the series page plays", player.player.getPlayWhenReady());
        // Switches autoplay on, so reaching the end of episode 501 starts episode 502.
        player.autoplayButtonContainer.performClick(); // the controls' autoplay switch
        // A one-second episode ends quickly. Polling stops as soon as episodeId reads 502, with a
        // limit of 100 rounds.
        for (int i = 0; i < 100 && !"502".equals(player.episodeId); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("502", player.episodeId);
        // More looper time so the player can store the ended episode's progress before the
        // database is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // An episode played to its end keeps no resume point, so its progress reads 0 instead of
        // 900000.
        assertEquals(0L, (long) io.submit(() -> db.episodeDao().getEpisodeById("501").getEpisodeProgress()).get());
        server.stop(0);
    }
}
