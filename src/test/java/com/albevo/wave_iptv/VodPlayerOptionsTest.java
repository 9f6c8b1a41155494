/*
 * Runs VideoPlayerActivity under Robolectric in two ways. Two tests store a user and playlist
 * through userAndPlaylist, which also starts a local server that answers 404, and then build the
 * player from the extras that intent writes. Two other tests go from the splash screen to
 * VodStart's provider and films screen, click a tile's play row, and hand the started intent to
 * the player. All waiting goes through waitFor, which advances the main looper and also sleeps in
 * real time for background work. The static host is set by userAndPlaylist and read by intent, so
 * userAndPlaylist must be called first. The last test checks PlayerDiagnostics on its own.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import app.epg.SeriesCache;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** VOD player: the next-episode button, the buffer profile, and the premium gate in front of the side panels. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VodPlayerOptionsTest {

    /**
     * Base URL of the latest 404 server. userAndPlaylist sets it, and both intent and the expected
     * episode URL read it.
     */
    private static String host;

    /**
     * Runs at most 500 rounds of 100 ms looper time, sleeping 50 ms of real time only while the
     * condition is still false. When time runs out it returns without failing, so the caller's
     * next assertion reports the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier ready) throws Exception {
        for (int i = 0; i < 500 && !ready.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (!ready.getAsBoolean()) Thread.sleep(50);
        }
    }

    /** Serves 404 on 127.0.0.1, stores a user and (after another) their playlist, and returns their ids. */
    private static long[] userAndPlaylist(boolean withFilm) throws Exception {
        // Points WorkManager at a SynchronousExecutor so scheduled work runs inline. An
        // IllegalStateException from this setup is ignored, and the test goes on with whichever
        // WorkManager is already in place.
        try {
            androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        } catch (IllegalStateException startedByAnEarlierTestOfThisJvm) {
        }
        // Port 0 lets the system choose a free port. Every path gets a 404 with no body, because a
        // length of -1 sends no content.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> { ex.sendResponseHeaders(404, -1); ex.close(); });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        // Subtitle lookups now reach the local server and get a 404, instead of leaving the
        // machine.
        System.setProperty("opensubtitles.base.url", host + "/os/"); // OpenSubtitles on this machine
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        long[] ids = new long[2];
        // The inserts run on their own thread and are joined before the ids are read, because Room
        // by default rejects queries on the main thread.
        Thread insert = new Thread(() -> {
            ids[0] = db.userDao().insertUser(new UserEntity("Me", "avatar_1"));
            // A second playlist is stored first, so the one passed to the player is not the user's
            // only playlist. ids[1] holds the id of the active one.
            PlaylistEntity other = new PlaylistEntity();
            other.userOwnerId = ids[0]; other.name = "Other"; other.type = "xtream";
            db.playlistDao().insertPlaylist(other);
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.userOwnerId = ids[0]; playlist.name = "P"; playlist.type = "xtream"; playlist.isActive = true;
            ids[1] = db.playlistDao().insertPlaylist(playlist);
            // Film id 7 is stored under the same user and playlist. This matches the filmId 7 and
            // the /7.mp4 URL that bufferProfileRowChoosesAProfile passes.
            if (withFilm) {
                FilmEntity film = new FilmEntity();
                film.id = 7; film.name = "Film"; film.extension = "mp4";
                film.setUserId(ids[0]); film.setPlaylistId(ids[1]);
                db.filmDao().insert(film);
            }
        });
        insert.start();
        insert.join();
        return ids;
    }

    /**
     * Gives the player the stored ids and the Xtream credentials u and p on host. Each test
     * appends its own media extras.
     */
    private static Intent intent(long[] ids) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("userId", ids[0]).putExtra("playlistId", ids[1])
                .putExtra("serverUrl", host).putExtra("username", "u").putExtra("password", "p");
    }

    @Test
    public void nextEpisodeButtonPlaysTheFollowingEpisodeOfTheSeason() throws Exception {
        // No film is needed here, because the episodes come from the series cache filled below.
        long[] ids = userAndPlaylist(false);
        // The get_series_info answer SerieDetailsActivity keeps in the series cache before it plays an episode.
        SeriesCache.getInstance(RuntimeEnvironment.getApplication()).putSeries(ids[0], ids[1], 5, new JSONObject(
                "{\"info\":{\"name\":\"Show\"},\"episodes\":{\"1\":["
                + "{\"id\":\"501\",\"episode_num\":1,\"title\":\"One\",\"season\":1,\"container_extension\":\"mp4\",\"added\":\"0\"},"
                + "{\"id\":\"502\",\"episode_num\":2,\"title\":\"Two\",\"season\":1,\"container_extension\":\"mp4\",\"added\":\"0\"}]}}"));
        // The extras SerieDetailsActivity.buildPlayerIntent puts.
        Intent intent = intent(ids).putExtra("episodeId", "501").putExtra("serieId", 5).putExtra("episodeTitle", "One")
                .putExtra("container_extension", "mp4").putExtra("filmName", "Show - S1E1")
                .putExtra("start_position", 0L).putExtra("should_resume", false).putExtra("direct_episode_click", true);
        // setup() takes the activity through create, start and resume. The player itself is built
        // later, which is why waitFor polls for it.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        waitFor(() -> player.player != null && player.hasNextEpisode());
        assertTrue("no next episode", player.hasNextEpisode());
        // From 501, the next-episode button moves to 502, the following entry in season 1's list
        // in the cached answer.
        player.playerView.findViewById(R.id.btnNextEpisode).performClick();
        assertEquals("502", player.episodeId);
        // The episode URL is built as host/series/username/password/id.extension, here u, p, 502
        // and mp4.
        assertEquals(host + "/series/u/p/502.mp4", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        // The season's episodes once a guide patch stored their thumbnails: the related panel's rows still show their titles.
        java.util.List<EpisodeEntity> season = player.episodesBySeason.get(1);
        // Each episode in season 1 gets a thumbnail path. The adapter is then refreshed and row 1
        // is bound, to check that the title still ends in Two.
        for (EpisodeEntity e : season) e.setFilePath("http://img.test/" + e.getId() + ".jpg");
        player.relatedAdapter.updateData(season, player.episode, null);
        app.epg.ChannelLogoViewHolder row = player.relatedAdapter.onCreateViewHolder(player.relatedList, 0);
        player.relatedAdapter.onBindViewHolder(row, 1);
        assertTrue(row.nameView.getText().toString(), row.nameView.getText().toString().endsWith("Two"));
    }

    /** From Splash on a TV, a film opened from its tile, by the remote: OK shows the controls without the related panel; RIGHT with them hidden gives the paywall, and behind its trial the panel, which BACK closes and OK on another film leaves to play it. */
    @Test
    @Config(qualifiers = VodStart.TV)
    public void relatedPanelStaysBehindThePremiumGate() throws Exception {
        // Restarts from an unpaid state, so the paywall is shown on the first RIGHT.
        new LiveEpgHomeTest().stopServer(); // a new process: unpaid, with no session or database of an earlier test
        // Prepended to get_vod_streams. Stream 24 has category 5, the same group as Harbour
        // Lights, so the related panel lists it.
        VodStart.moreFilms = "{\"num\":3,\"name\":\"Velvet Alibi\",\"stream_id\":24,\"category_id\":\"5\",\"container_extension\":\"mkv\"},"; // beside Harbour Lights
        // Any /movie/ path is served 300 s of WAV. Playback then stops at the first load step, so
        // the controls do not hide on their own.
        HttpServer server = VodStart.serve(request -> request.startsWith("/movie/") ? VodStart.HELD_WAV_BODY : null);
        try {
            VodStart.remote();
            FilmsActivity films = VodStart.films().get();
            VodStart.waitFor(films.findViewById(R.id.rvFilmThumbnails), "Harbour Lights", 600);
            VodStart.option(films, "Harbour Lights", films.getString(R.string.btn_lire)).performClick();
            // windowFocusChanged(true) gives the activity's window focus, as a TV would, before
            // any key is sent.
            ActivityController<VideoPlayerActivity> screen = Robolectric.buildActivity(VideoPlayerActivity.class, VodStart.started(films, 100)).setup().windowFocusChanged(true);
            VideoPlayerActivity player = screen.get();
            android.view.View panel = player.findViewById(R.id.relatedContentPanel);
            // Waits until position passes 120 s, which means playback has reached the held load
            // step.
            waitFor(() -> player.player != null && player.player.getCurrentPosition() > 120_000); // held at the load step: the controls stay until BACK
            LiveEpgHomeTest.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
            assertTrue("no controls", player.controlsShown);
            assertFalse("the related panel shows with the controls", panel.isShown());
            LiveEpgHomeTest.key(player, KeyEvent.KEYCODE_BACK);
            assertFalse("the controls stay", player.controlsShown);
            // With the controls hidden and no premium access, RIGHT must show the paywall and
            // leave the panel closed.
            LiveEpgHomeTest.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertTrue("no paywall", com.albevo.wave_iptv.utils.PremiumManager.isPremiumDialogShowing());
            assertFalse("the related panel opened", panel.isShown());
            VodStart.takeTrial(player, org.robolectric.shadows.ShadowDialog.getLatestDialog());
            // Pausing and resuming stands for coming back from the trial's pages to the player.
            screen.pause().resume();
            LiveEpgHomeTest.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
            assertTrue("the related panel is not shown behind the trial", panel.isShown());
            waitFor(() -> player.relatedList.hasFocus()); // on the film playing, above Velvet Alibi
            LiveEpgHomeTest.key(player, KeyEvent.KEYCODE_BACK);
            assertFalse("BACK leaves the related panel open", panel.isShown());
            assertTrue("the focus is not back on the player", player.playerView.hasFocus());
            LiveEpgHomeTest.key(player, KeyEvent.KEYCODE_DPAD_RIGHT);
            waitFor(() -> player.relatedList.hasFocus());
            // DOWN moves from the film now playing to Velvet Alibi below it in the related list,
            // and OK picks it.
            LiveEpgHomeTest.key(player, KeyEvent.KEYCODE_DPAD_DOWN);
            LiveEpgHomeTest.key(player, KeyEvent.KEYCODE_DPAD_CENTER);
            waitFor(() -> player.player != null && player.player.getCurrentMediaItem() != null && player.player.getCurrentMediaItem().localConfiguration.uri.getPath().endsWith("/24.mkv")); // the film loads in the background, then its player is built
            // vera and moss are the onboarding's credentials. 24 and mkv come from the moreFilms
            // entry.
            assertEquals("/movie/vera/moss/24.mkv", player.player.getCurrentMediaItem().localConfiguration.uri.getPath());
            assertFalse("the related panel stays over the new film", panel.isShown());
        } finally {
            server.stop(0);
            // Clears the extra film so that later tests see only the two default films.
            VodStart.moreFilms = "";
            new LiveEpgHomeTest().stopServer(); // the next test starts unpaid, with its own session and database
        }
    }

    /** From Splash, a film played from its tile: the advanced options' auto resolution turns on, then off again. */
    @Test
    public void autoResolutionRowFlips() throws Exception {
        // 120 s of WAV loads in one step, so the player can be built and its controls used.
        HttpServer server = VodStart.serve(request -> request.startsWith("/movie/") ? VodStart.WAV_BODY : null);
        try {
            FilmsActivity films = VodStart.films().get();
            VodStart.waitFor(films.findViewById(R.id.rvFilmThumbnails), "Harbour Lights", 600);
            VodStart.option(films, "Harbour Lights", films.getString(R.string.btn_lire)).performClick();
            VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, VodStart.started(films, 100)).setup().get();
            waitFor(() -> player.player != null);
            // The button id names audio settings, but its click opens the advanced options dialog.
            player.playerView.findViewById(R.id.btnAudioSettings).performClick(); // the controls' advanced options
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog options = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.widget.TextView state = options.findViewById(R.id.text_auto_resolution_state);
            // The first click turns automatic resolution on and the second turns it off. Each
            // time, the state text must match.
            for (int on : new int[] {R.string.advanced_option_state_active, R.string.advanced_option_state_inactive}) {
                options.findViewById(R.id.container_auto_resolution).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(player.getString(on), state.getText().toString());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void bufferProfileRowChoosesAProfile() throws Exception {
        // Stores film 7 so that the videoUrl below matches a stored film.
        long[] ids = userAndPlaylist(true);
        Intent intent = intent(ids).putExtra("filmId", 7).putExtra("filmName", "Film").putExtra("videoUrl", host + "/movie/u/p/7.mp4");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        waitFor(() -> player.player != null);
        player.playerView.findViewById(R.id.btnAudioSettings).performClick(); // the controls' advanced options
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog options = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.TextView state = options.findViewById(R.id.text_buffer_profile_vod_state);
        options.findViewById(R.id.container_buffer_profile_vod).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog profiles = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        androidx.recyclerview.widget.RecyclerView list = profiles.findViewById(R.id.rvBufferPresets);
        // Only three presets are offered: auto, large and very large.
        assertEquals(3, list.getAdapter().getItemCount()); // auto, large, very large
        // Picking row 1 closes the dialog, saves "large" under buffer_preset_vod in IPTVPrefs, and
        // updates the state text of the options row.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(profiles.isShowing());
        assertEquals("large", player.getSharedPreferences("IPTVPrefs", 0).getString("buffer_preset_vod", null));
        assertEquals(player.getString(R.string.prefs_buffer_large), state.getText().toString());
    }

    /** The player's diagnostics reset for a new stream (true) sets the decoder back to unknown; false keeps it. */
    @Test
    public void diagnosticsResetClearsTheDecoderOnlyWhenAsked() {
        // Constructed directly, so no player or activity is involved.
        app.analytics.PlayerDiagnostics diagnostics = new app.analytics.PlayerDiagnostics();
        diagnostics.videoDecoderName = "c2.android.avc.decoder";
        diagnostics.reset(false);
        assertEquals("c2.android.avc.decoder", diagnostics.videoDecoderName);
        // Only a reset with true replaces a known decoder name with "unknown".
        diagnostics.reset(true);
        assertEquals("unknown", diagnostics.videoDecoderName);
    }
}
