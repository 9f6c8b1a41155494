/*
 * Runs the onboarding under Robolectric against a local JDK HttpServer that answers player_api.php
 * queries, then reads what the load stored through the app's Room DAOs. Each test resets
 * WorkManager to run work synchronously and starts the fake server with xtreamServer. It reaches
 * the connection form through xtreamForm, or adds the ID fragment itself, then fills the fields
 * and clicks. imported then drives the main looper and polls the counts until the content is
 * stored. Database reads run on other threads through CompletableFuture.supplyAsync or an
 * executor, since Room refuses the main thread. The After hook drops the database and the session
 * singleton between tests.
 */
package com.albevo.wave_iptv.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.albevo.wave_iptv.AppDatabase;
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
import org.robolectric.annotation.Config;

/** Onboarding: Xtream server, user and password on the connection slide import the live channels, films and series. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class XtreamLoginTest {

    /** The app's singletons outlive a Robolectric test; the next test starts from its own data. */
    @org.junit.After
    public void forgetSingletons() {
        com.albevo.wave_iptv.AppDatabase.closeDatabase();
        app.session.SessionManager.instance = null;
    }

    @Test
    public void xtreamCodesImportTheLiveChannels() throws Exception {
        // setDelegate(null) clears any WorkManager an earlier test left, since
        // WorkManager.initialize throws when one already exists. SynchronousExecutor makes the
        // work the load enqueues run on the calling thread instead of a background pool.
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // The password must appear exactly as "pw" in the query or the server answers 404. The
        // query list is not inspected by this test.
        HttpServer server = xtreamServer("pw", new java.util.ArrayList<>());
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // The welcome slide is kept, so xtreamForm's single Next click lands on the connection
            // slide.
            ConnectionMenuSlideFragment slide = xtreamForm(new Intent(RuntimeEnvironment.getApplication(), AppIntroActivity.class).putExtra("skip_welcome_slide", false));
            // A mistake first: the server alone, the other fields empty, shows an error naming them.
            slide.serverInput.setText(host);
            slide.xtreamLoadButton.performClick();
            // Idling runs the work the click posted to the main looper, so the error dialog is
            // showing before it is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog error = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue("no error for the empty fields", error != null && error.isShowing());
            // Dismissed before the second attempt, which reuses the same form and fields.
            error.dismiss();
            slide.usernameInput.setText("joe");
            slide.passwordInput.setText("pw");
            // Nothing is idled here: imported runs the main looper while it polls for the stored
            // content.
            slide.xtreamLoadButton.performClick();

            AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
            // Index 0 of imported's result is the channel count. It returns once two channels and
            // two films or series exist, or when its time runs out.
            int channels = imported(db)[0];
            // supplyAsync runs the query on the common pool, off the main thread, and get() blocks
            // until it returns.
            List<PlaylistEntity> playlists = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.playlistDao().listAll()).get();
            // Exactly one playlist: the first attempt, with empty fields, must have stored none.
            assertEquals(1, playlists.size());
            assertEquals("joe", playlists.get(0).getUsername());
            // Two channels, one for each entry in the fake get_live_streams answer.
            assertEquals(2, channels);
            // The films screen's queries ("all" and by group) find the film and the series of the new playlist.
            long user = playlists.get(0).userOwnerId, playlist = playlists.get(0).getPlaylistId();
            // Four reads in one background call: the film list, the series list, the film count in
            // the VOD group of category "5" and the series count in the SERIE group of category
            // "6". These are the category ids the fake server gives its film and series
            // categories.
            java.util.List<Object> found = java.util.concurrent.CompletableFuture.supplyAsync(() -> java.util.Arrays.<Object>asList(
                    db.filmDao().findByPlaylist(user, playlist), db.serieDao().listSeries(user, playlist),
                    db.filmDao().countByGroup(user, playlist, db.groupDao().findByCategoryAndType(playlist, "5", "VOD").getId()),
                    db.serieDao().countSeriesByCategory(user, playlist, db.groupDao().findByCategoryAndType(playlist, "6", "SERIE").getId()))).get();
            // The list holds Objects, so each element is cast back to its entity type.
            com.albevo.wave_iptv.FilmEntity film = (com.albevo.wave_iptv.FilmEntity) ((List<?>) found.get(0)).get(0);
            com.albevo.wave_iptv.SerieEntity serie = (com.albevo.wave_iptv.SerieEntity) ((List<?>) found.get(1)).get(0);
            assertEquals("Film One", film.getNom());
            // Stored in the form the VOD player builds, filed under their categories' names, in a playlist named after the user.
            assertEquals(host + "/movie/joe/pw/21.mkv", film.getUrlStream());
            // "Movies" and "Shows" are the category_name values the server gives categories 5 and
            // 6.
            assertEquals("Movies", film.getGroupe());
            assertEquals("Shows", serie.groupe);
            assertEquals("ID: joe", playlists.get(0).getName());
            assertEquals("Show One", serie.nom);
            assertEquals("A plot", serie.getDescription());
            // Elements 2 and 3 are the two group counts, one film and one series.
            assertEquals(java.util.Arrays.asList(1, 1), found.subList(2, 4));
        } finally {
            // In finally, so a failed assertion still frees the port. stop(0) does not wait for
            // open exchanges to finish.
            server.stop(0);
        }
    }

    /** The ID connection slide: server, user and password filled in and validated import that server's channels for that user. */
    @Test
    public void idConnectionSlideConnectsWithTheCredentials() throws Exception {
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        HttpServer server = xtreamServer("pw", new java.util.ArrayList<>());
        try {
            // setup() takes the activity through create, start and resume before the fragment is
            // added.
            AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, new Intent(RuntimeEnvironment.getApplication(), AppIntroActivity.class).putExtra("skip_welcome_slide", false)).setup().get();
            com.albevo.wave_iptv.onboarding.slides.IdConnectionFragment slide = new com.albevo.wave_iptv.onboarding.slides.IdConnectionFragment();
            // commitNow attaches the fragment synchronously, so its input views exist when the
            // next lines set their text.
            intro.getSupportFragmentManager().beginTransaction().add(android.R.id.content, slide).commitNow();
            slide.serverUrlEditText.setText("http://127.0.0.1:" + server.getAddress().getPort());
            slide.usernameEditText.setText("joe");
            slide.passwordEditText.setText("pw");
            slide.validateButton.performClick();
            AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
            // The same fake server answers, so the same two live channels are expected.
            assertEquals(2, imported(db)[0]);
            List<PlaylistEntity> playlists = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.playlistDao().listAll()).get();
            assertEquals("joe", playlists.get(0).getUsername());
        } finally {
            server.stop(0);
        }
    }

    /** A password with '&' ("p&w") reaches player_api.php percent-encoded (p%26w) in every query, so the channels, the film and the series are imported. */
    @Test
    public void passwordWithAmpersandImportsTheChannelsAndFilms() throws Exception {
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // The server's handler runs on the server's own thread while the test reads the list, so
        // the list is synchronized.
        List<String> asked = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        // The server only answers queries that contain "password=p%26w" literally. A password sent
        // unencoded as p&w would get 404 on every call.
        HttpServer server = xtreamServer("p%26w", asked);
        try {
            ConnectionMenuSlideFragment slide = xtreamForm(new Intent(RuntimeEnvironment.getApplication(), AppIntroActivity.class).putExtra("skip_welcome_slide", false));
            slide.serverInput.setText("http://127.0.0.1:" + server.getAddress().getPort());
            slide.usernameInput.setText("joe");
            slide.passwordInput.setText("p&w");
            slide.xtreamLoadButton.performClick();
            int[] counts = imported(AppDatabase.getInstance(RuntimeEnvironment.getApplication()));
            // getRawQuery in the server keeps percent escapes, so the encoded form is what is
            // compared. The parameters must come in this order: username, password, action.
            assertTrue(asked.toString(), asked.contains("username=joe&password=p%26w&action=get_live_streams"));
            // This covers every recorded query, including the login query that carries no action.
            for (String q : asked) assertTrue(asked.toString(), q.startsWith("username=joe&password=p%26w"));
            // [2, 2] is two live channels, then one film plus one series.
            assertEquals("channels, films and series", "[2, 2]", java.util.Arrays.toString(counts));
        } finally {
            server.stop(0);
        }
    }

    /** Splash's onboarding, Xtream with a server that answers nothing: the error dialog shows the load's message with Cancel and Retry. */
    @Test
    public void unreachableServerShowsTheErrorWithItsActions() throws Exception {
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Declares the leanback (TV) feature on the shadow package manager, so checks for that
        // feature see it as present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK, true);
        // Points wave.functions.url at port 1 on loopback, where no server is started by this
        // test.
        System.setProperty("wave.functions.url", "http://127.0.0.1:1/fn/");
        ConnectionMenuSlideFragment slide = xtreamForm(com.albevo.wave_iptv.SettingsFlow.splash());
        AppIntroActivity intro = (AppIntroActivity) slide.requireActivity();
        // No server is started on port 1, so every connection the load makes there is expected to
        // fail.
        slide.serverInput.setText("http://127.0.0.1:1");
        slide.usernameInput.setText("joe");
        slide.passwordInput.setText("pw");
        slide.xtreamLoadButton.performClick();
        android.app.Dialog error = null;
        // Polls for up to 60 seconds of wall-clock time, idling through SettingsFlow.idle(100)
        // each turn. It only accepts a dialog that is showing and has the Retry button, so other
        // dialogs are skipped.
        for (long end = System.currentTimeMillis() + 60000; error == null && System.currentTimeMillis() < end; ) {
            com.albevo.wave_iptv.SettingsFlow.idle(100);
            android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing() && latest.findViewById(com.albevo.wave_iptv.R.id.btnRetryAuth) != null) error = latest;
        }
        assertTrue("no error dialog", error != null);
        String message = ((android.widget.TextView) error.findViewById(com.albevo.wave_iptv.R.id.tvAuthErrorMessage)).getText().toString();
        // The Retry button's grandparent is checked as a whole: its texts must be the message,
        // then the Cancel label, then the Retry label, each preceded by one space, and nothing
        // else.
        assertEquals(" " + message + " " + intro.getString(com.albevo.wave_iptv.R.string.btn_annuler) + " " + intro.getString(com.albevo.wave_iptv.R.string.btn_reessayer),
                com.albevo.wave_iptv.SettingsFlow.texts((android.view.View) error.findViewById(com.albevo.wave_iptv.R.id.btnRetryAuth).getParent().getParent()));
        // Checked separately because the comparison above would also pass with an empty message.
        assertTrue(message, !message.isEmpty());
    }

    /**
     * A started Xtream server for joe with [password] as it must come in the query: two live channels, a film and a series, and
     * an empty guide. [asked] gets each player_api.php query; a query with other credentials gets a 404.
     */
    private static HttpServer xtreamServer(String password, List<String> asked) throws java.io.IOException {
        // Port 0 lets the system pick a free port, which callers read back through
        // getAddress().getPort(). A backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context catches every path, so one handler serves player_api.php, xmltv.php and
        // anything else.
        server.createContext("/", ex -> {
            // A request with no query is treated as "", so the contains checks below never see
            // null.
            String q = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            String path = ex.getRequestURI().getPath();
            String body;
            // Each player_api.php query is recorded before the credentials are checked, so queries
            // with wrong credentials also appear in asked.
            if (path.endsWith("/player_api.php")) asked.add(q);
            // Order matters in this chain. The guide is answered whatever the credentials, and the
            // credentials check comes before any action. get_series_categories is tested before
            // get_series, which is a prefix of it. Any other action gets "[]", and a query with no
            // action gets the authenticated user_info answer.
            if (path.endsWith("/xmltv.php")) body = "<?xml version=\"1.0\"?><tv></tv>";
            else if (!path.endsWith("/player_api.php") || !q.contains("username=joe&password=" + password)) body = "";
            else if (q.contains("action=get_live_categories")) body = "[{\"category_id\":\"1\",\"category_name\":\"News\"}]";
            else if (q.contains("action=get_live_streams")) body = "[{\"num\":1,\"name\":\"One\",\"stream_id\":11,\"category_id\":\"1\",\"epg_channel_id\":\"one.fr\"},"
                    + "{\"num\":2,\"name\":\"Two\",\"stream_id\":12,\"category_id\":\"1\",\"epg_channel_id\":\"two.fr\"}]";
            else if (q.contains("action=get_vod_categories")) body = "[{\"category_id\":\"5\",\"category_name\":\"Movies\"}]";
            else if (q.contains("action=get_vod_streams")) body = "[{\"num\":1,\"name\":\"Film One\",\"stream_id\":21,\"category_id\":\"5\",\"stream_icon\":\"http://127.0.0.1/f.png\",\"rating\":\"7\",\"added\":\"1700000000\",\"container_extension\":\"mkv\"}]";
            else if (q.contains("action=get_series_categories")) body = "[{\"category_id\":\"6\",\"category_name\":\"Shows\"}]";
            else if (q.contains("action=get_series")) body = "[{\"num\":1,\"name\":\"Show One\",\"series_id\":31,\"category_id\":\"6\",\"cover\":\"http://127.0.0.1/s.png\",\"plot\":\"A plot\",\"cast\":\"Ann\",\"director\":\"Bob\",\"genre\":\"Drama\",\"releaseDate\":\"2020-01-01\",\"last_modified\":\"1700000000\",\"rating\":\"8\"}]";
            else if (q.contains("action=")) body = "[]";
            else body = "{\"user_info\":{\"username\":\"joe\",\"auth\":1,\"status\":\"Active\"},\"server_info\":{\"url\":\"127.0.0.1\"}}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // An empty body gives 404 with length -1, meaning no body is sent. Otherwise the
            // status is 200 with the exact byte length.
            ex.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            // Writing is skipped for an empty body, since the -1 length above already declared
            // there is none.
            if (bytes.length > 0) ex.getResponseBody().write(bytes);
            ex.close();
        });
        // Started with the default executor, so requests are handled on the server's own thread.
        server.start();
        return server;
    }

    /** The onboarding opened by [intent], on from its welcome slide to the Xtream form of the connection slide. */
    private static ConnectionMenuSlideFragment xtreamForm(Intent intent) {
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, intent).setup().get();
        // The Next button comes from the AppIntro library layout. Idling afterwards runs the page
        // change so the connection slide is current.
        intro.findViewById(com.github.appintro.R.id.next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectionMenuSlideFragment slide = intro.connectionMenuFragment;
        // Clicking this card opens the form whose inputs and load button the tests use. The second
        // idle lets that switch finish.
        slide.idMethodCard.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return slide;
    }

    /** Once the import has stored two channels and two films or series (or a minute passed): the channels and the films and series stored. */
    private static int[] imported(AppDatabase db) throws Exception {
        int channels = 0, content = 0;
        // At most 3000 turns of a 20 ms sleep, about a minute of sleeping. The loop stops as soon
        // as both counts reach 2.
        for (int i = 0; i < 3000 && (channels < 2 || content < 2); i++) {
            // idleFor advances the main looper's clock by 100 ms and runs what the load posted
            // there. The sleep gives background threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
            channels = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.chaineTVDao().getCount()).get();
            content = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.filmDao().getCount() + db.serieDao().getCount()).get();
        }
        // The counts may still be below 2 if time ran out; the callers' assertions catch that.
        return new int[] {channels, content};
    }
}
