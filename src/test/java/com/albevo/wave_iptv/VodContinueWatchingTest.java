/*
 * Checks that pausing the video player stores the film's resume position. A user, an active
 * playlist and film 7 are written straight into the Room database. The player is then started with
 * the extras of a resumed film, and its progress is read back after the pause. A local server
 * answers 404 to every request, so OpenSubtitles calls and the stream URL never reach the network.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

/** Continue watching: leaving the player stores the film's position for its details page and rows. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VodContinueWatchingTest {

    /**
     * WorkManager can already be initialized by an earlier test in the same JVM; the
     * IllegalStateException that initialize then throws is ignored.
     */
    @Test
    public void leavingThePlayerStoresTheFilmsProgress() throws Exception {
        try {
            androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        } catch (IllegalStateException startedByAnEarlierTestOfThisJvm) {
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets a 404 with no body (-1).
        server.createContext("/", ex -> { ex.sendResponseHeaders(404, -1); ex.close(); });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("opensubtitles.base.url", host + "/os/"); // OpenSubtitles on this machine
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        long[] ids = new long[2];
        // The inserts run on their own thread because Room rejects main-thread queries by default.
        // join() makes the ids visible before they are used: ids[0] is the user and ids[1] the
        // playlist.
        Thread insert = new Thread(() -> {
            ids[0] = db.userDao().insertUser(new UserEntity("Me", "avatar_1"));
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.userOwnerId = ids[0]; playlist.name = "P"; playlist.type = "xtream"; playlist.isActive = true;
            ids[1] = db.playlistDao().insertPlaylist(playlist);
            FilmEntity film = new FilmEntity();
            // Film id 7 matches the filmId extra and the progress lookup below, so the stored
            // progress is tied to this row.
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
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity player = controller.get();
        // Waits up to 500 rounds of 100 ms looper time, plus a 50 ms real sleep, for the player to
        // be built.
        for (int i = 0; i < 500 && player.player == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (player.player == null) Thread.sleep(50);
        }
        assertNotNull("the player was not built", player.player);
        // The pause is what makes the player save its progress.
        controller.pause();
        // Submits an empty task and waits for it, so that work the pause queued on the same
        // executor has had its turn before the read.
        player.backgroundExecutor.submit(() -> { }).get();
        com.albevo.wave_iptv.entity.FilmProgressEntity[] saved = new com.albevo.wave_iptv.entity.FilmProgressEntity[1];
        // The read runs on its own thread for the same Room reason as the insert. The key is film
        // 7, user ids[0] and playlist ids[1].
        Thread read = new Thread(() -> saved[0] = db.filmProgressDao().findProgress(7, ids[0], ids[1]));
        read.start();
        read.join();
        assertNotNull("no progress stored", saved[0]);
        // The expected value is the start_position extra, 120000 ms. The stream URL only returns
        // 404, so the test expects the stored position not to have moved from the resume point.
        assertEquals(120_000L, saved[0].getProgress());
        controller.stop().destroy();
        server.stop(0);
    }
}
