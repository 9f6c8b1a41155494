/*
 * Runs M3ULoadingActivity under Robolectric against local HttpServer instances that serve either
 * an M3U list or Xtream player_api.php answers, then counts the rows it stored through the Room
 * DAOs. Each test sets up WorkManager with a SynchronousExecutor, stores a profile and an active
 * playlist through activePlaylist, and calls load. load pumps the main looper, presses the
 * positive button of a showing dialog, and returns the first intent the screen starts. DAO calls
 * go through CompletableFuture.supplyAsync because Room refuses the main thread. One test walks
 * from splash through profile selection, the profile editor and onboarding, handing each screen's
 * started intent or result on to the next.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import app.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** M3ULoadingActivity with LOAD_CONTENT_FOR_ACTIVE_PLAYLIST loads the active playlist's content (M3U, Xtream) and opens the next screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoadActivePlaylistContentTest {

    /** The app's singletons outlive a Robolectric test; the next test starts from its own data. */
    @org.junit.After
    public void forgetSingletons() {
        AppDatabase.closeDatabase();
        SessionManager.instance = null;
    }

    @Test
    public void activePlaylistContentIsLoaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // setDelegate(null) drops any WorkManager left by an earlier test so initialize can run
        // again. The SynchronousExecutor runs WorkManager's internal tasks on the calling thread.
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Two entries in one group, so a complete load stores exactly 2 channel rows for this
        // playlist.
        String m3u = "#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"one.fr\" group-title=\"News\",One\nhttp://127.0.0.1:1/live/one.ts\n"
                + "#EXTINF:-1 tvg-id=\"two.fr\" group-title=\"News\",Two\nhttp://127.0.0.1:1/live/two.ts\n";
        // Port 0 lets the system pick a free port, read back through getAddress().getPort(); a
        // backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", ex -> {
            byte[] body = m3u.getBytes(StandardCharsets.UTF_8);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            // A HEAD request gets headers only: a length of -1 tells HttpServer that no body
            // follows. A GET gets the body's exact byte length.
            ex.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            AppDatabase db = AppDatabase.getInstance(app);
            // A second profile, so the user id differs from the playlist id.
            java.util.concurrent.CompletableFuture.supplyAsync(() -> db.userDao().insertUser(new UserEntity("Other", "avatar_2"))).get();
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.type = "M3U";
            playlist.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
            // ids[0] is the profile id and ids[1] the playlist id, as activePlaylist returns them.
            long[] ids = activePlaylist(app, playlist);
            long userId = ids[0], playlistId = ids[1];

            // Loaded twice: the second load replaces the stored rows, one row per channel; each load opens the next screen.
            for (int run = 0; run < 2; run++) {
                assertNotNull("the load opens the next screen", load(app));
                // The count must still be 2 on the second run; a reload that appended rows would
                // give 4.
                assertEquals(2, (int) java.util.concurrent.CompletableFuture.supplyAsync(() -> db.chaineTVDao().countForPlaylist(userId, playlistId)).get());
            }
            // Still a single playlist row after two loads: loading content adds no playlist.
            assertEquals(1, java.util.concurrent.CompletableFuture.supplyAsync(() -> db.playlistDao().listAll()).get().size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void activeXtreamPlaylistContentIsLoaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Two live streams in category 1, plus one series category and one series, each chosen by
        // the query part it follows; any other action gets [].
        HttpServer server = xtreamServer("[{\"num\":1,\"name\":\"One\",\"stream_id\":11,\"category_id\":\"1\"},{\"num\":2,\"name\":\"Two\",\"stream_id\":12,\"category_id\":\"1\"}]",
                "action=get_series_categories", "[{\"category_id\":\"6\",\"category_name\":\"Shows\"}]",
                "action=get_series", "[{\"num\":1,\"name\":\"Show One\",\"series_id\":31,\"category_id\":\"6\",\"cover\":\"\",\"plot\":\"A plot\"}]");
        try {
            AppDatabase db = AppDatabase.getInstance(app);
            long[] ids = activeXtreamPlaylist(app, server);
            long userId = ids[0], playlistId = ids[1];

            // load presses the notice's positive button itself, so it returns only if that
            // confirmation leads on to the next screen.
            assertNotNull("the load opens the next screen once the guide notice is confirmed", load(app));
            assertEquals(2, (int) java.util.concurrent.CompletableFuture.supplyAsync(() -> db.chaineTVDao().countForPlaylist(userId, playlistId)).get());
            // The one series from the get_series answer is stored under the same user and playlist
            // as the channels.
            assertEquals(1, java.util.concurrent.CompletableFuture.supplyAsync(() -> db.serieDao().listSeries(userId, playlistId)).get().size());
        } finally {
            server.stop(0);
        }
    }

    /** An Xtream live list whose last entry has no stream_id: the good channels before it are still stored. */
    @Test
    public void xtreamLiveEntryWithoutStreamIdKeepsTheOthers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // The third entry has no stream_id; a count of 2 shows that the two entries before it were
        // still stored.
        HttpServer server = xtreamServer("[{\"num\":1,\"name\":\"One\",\"stream_id\":11,\"category_id\":\"1\"},{\"num\":2,\"name\":\"Two\",\"stream_id\":12,\"category_id\":\"1\"},"
                + "{\"num\":3,\"name\":\"Three\",\"category_id\":\"1\"}]");
        try {
            AppDatabase db = AppDatabase.getInstance(app);
            long[] ids = activeXtreamPlaylist(app, server);
            Intent next = load(app);
            assertEquals("the good channels are stored", 2, (int) java.util.concurrent.CompletableFuture.supplyAsync(() -> db.chaineTVDao().countForPlaylist(ids[0], ids[1])).get());
            assertNotNull("the load opens the next screen", next);
        } finally {
            server.stop(0);
        }
    }

    /**
     * A started Xtream server for joe: player_api.php answers the account, one live category "News", [liveStreams] as its live
     * list, then [more] (pairs of a query part and its answer, the first that the query contains), and [] to any other action.
     */
    private static HttpServer xtreamServer(String liveStreams, String... more) throws java.io.IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // getRawQuery gives null when there is no query. String.valueOf turns that into
            // "null", which contains no "action=", so a bare player_api.php request gets the
            // account answer without a null check.
            String q = String.valueOf(ex.getRequestURI().getRawQuery());
            // The order of the branches decides the answer. Paths other than player_api.php get an
            // empty body, then live categories, then live streams, then the account when no action
            // is named, and [] for any other action.
            String body = !ex.getRequestURI().getPath().endsWith("/player_api.php") ? ""
                    : q.contains("action=get_live_categories") ? "[{\"category_id\":\"1\",\"category_name\":\"News\"}]"
                    : q.contains("action=get_live_streams") ? liveStreams
                    : !q.contains("action=") ? "{\"user_info\":{\"username\":\"joe\",\"auth\":1,\"status\":\"Active\"},\"server_info\":{\"url\":\"127.0.0.1\"}}"
                    : "[]";
            // The loop replaces only a "[]" answer and stops at the first pair that matches.
            // Example: "action=get_series_categories" also contains "action=get_series", so the
            // categories pair has to come first, or a categories request would receive the series
            // list.
            for (int i = 0; body.equals("[]") && i < more.length; i += 2) if (q.contains(more[i])) body = more[i + 1];
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // An empty body becomes a 404 with length -1 and no body written; any other body
            // becomes a 200 with its exact byte length.
            ex.sendResponseHeaders(bytes.length == 0 ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }

    /** The active Xtream playlist of joe (password pw) on [server]: its user and playlist ids. */
    private static long[] activeXtreamPlaylist(Context app, HttpServer server) throws Exception {
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.type = "id";
        playlist.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        playlist.username = "joe";
        playlist.password = "pw";
        return activePlaylist(app, playlist);
    }

    /** Splash -> profiles -> add a profile -> its playlist from the onboarding: the profile screen loads that playlist's content and opens the next screen. */
    @Test
    public void newProfilesPlaylistIsLoadedFromTheProfileScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // With the leanback feature set, the package manager reports the device as a TV to any
        // feature check.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK, true);
        byte[] m3u = ("#EXTM3U\n#EXTINF:-1 group-title=\"Kids\",One\nhttp://127.0.0.1:1/one.ts\n"
                + "#EXTINF:-1 group-title=\"Kids\",Two\nhttp://127.0.0.1:1/two.ts\n").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            boolean list = ex.getRequestURI().getPath().endsWith(".m3u"), head = "HEAD".equals(ex.getRequestMethod());
            // Every .m3u path, the home list and the kids list alike, gets the same two-channel
            // list; any other path gets an empty jobs object.
            byte[] body = list ? m3u : "{\"jobs\":[]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The property points at this server and is cleared in finally, so it does not carry over
        // to later tests in the same JVM.
        System.setProperty("wave.functions.url", base + "/");
        try {
            AppDatabase db = AppDatabase.getInstance(app);
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.type = "m3u";
            playlist.serverUrl = base + "/home.m3u";
            activePlaylist(app, playlist);
            SessionManager session = SessionManager.getInstance(app);
            // Stored as "profiles" so that splash opens ProfileSelectionActivity, which the next
            // lines assert.
            app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("startup_screen", "profiles").commit();

            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent profiles = started(splash);
            assertEquals(ProfileSelectionActivity.class.getName(), profiles.getComponent().getClassName());
            ProfileSelectionActivity selection = Robolectric.buildActivity(ProfileSelectionActivity.class, profiles).setup().get();
            // Polls for up to 60 s of wall-clock time until adapter position 1 is bound. Clicking
            // that position's avatar starts the intent handed to AddEditProfileActivity below.
            for (long end = System.currentTimeMillis() + 60000; selection.profilesRecyclerView.findViewHolderForAdapterPosition(1) == null && System.currentTimeMillis() < end; ) idle();
            selection.profilesRecyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivProfileAvatar).performClick();
            Intent add = started(selection);
            AddEditProfileActivity editor = Robolectric.buildActivity(AddEditProfileActivity.class, add).setup().get();
            // getChildAt(0) below would be null until the avatar list has bound its first child.
            for (long end = System.currentTimeMillis() + 60000; editor.avatarList.getChildCount() == 0 && System.currentTimeMillis() < end; ) idle();
            editor.nameInput.setText("Kids");
            editor.avatarList.getChildAt(0).performClick();
            editor.saveButton.performClick();
            Intent onboarding = started(editor);

            com.albevo.wave_iptv.onboarding.AppIntroActivity intro =
                    Robolectric.buildActivity(com.albevo.wave_iptv.onboarding.AppIntroActivity.class, onboarding).setup().get();
            idle();
            intro.connectionMenuFragment.urlMethodCard.performClick();
            idle();
            intro.connectionMenuFragment.urlInput.setText(base + "/kids.m3u");
            intro.connectionMenuFragment.urlLoadButton.performClick();
            // Pumps the looper until onboarding finishes, up to 60 s of wall-clock time, calling
            // OnboardingEnd.dialogs on each turn.
            for (long end = System.currentTimeMillis() + 60000; !intro.isFinishing() && System.currentTimeMillis() < end; ) { idle(); com.albevo.wave_iptv.onboarding.OnboardingEnd.dialogs(); }
            // Robolectric does not pass results between activities, so the onboarding screen's
            // result code and intent are handed to the editor by hand, as a real return would do.
            shadowOf(editor).receiveResult(onboarding, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
            idle();
            assertEquals("the profile screen is asked to load the new playlist's content", 2, shadowOf(editor).getResultCode());
            // The same hand-off one level up: the editor's result goes to the profile screen,
            // which then starts the loading screen.
            shadowOf(selection).receiveResult(add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
            Intent loading = started(selection);
            assertEquals(M3ULoadingActivity.class.getName(), loading.getComponent().getClassName());
            // The loading intent is used exactly as the profile screen built it, extras included,
            // instead of the LOAD_CONTENT_FOR_ACTIVE_PLAYLIST intent.
            assertNotNull("the load opens the next screen", load(loading));
            // Read after the load, the session must point at the new profile and its playlist, not
            // at Home.
            long kidsId = session.getActiveUserId(), kidsPlaylist = session.getActivePlaylistId();
            assertEquals("Kids", java.util.concurrent.CompletableFuture.supplyAsync(() -> db.userDao().findById(kidsId)).get().getName());
            assertEquals(2, (int) java.util.concurrent.CompletableFuture.supplyAsync(() -> db.chaineTVDao().countForPlaylist(kidsId, kidsPlaylist)).get());
        } finally {
            System.clearProperty("wave.functions.url");
            server.stop(0);
        }
    }

    /** Stores the "Home" profile with this playlist ("Mine") and makes them the session's active pair; returns {userId, playlistId}. */
    private static long[] activePlaylist(Context app, PlaylistEntity playlist) throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        // insertUser returns the new row's id, which becomes the playlist's owner.
        long userId = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.userDao().insertUser(new UserEntity("Home", "avatar_1"))).get();
        playlist.name = "Mine";
        playlist.userOwnerId = userId;
        playlist.isActive = true;
        long playlistId = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.playlistDao().insertPlaylist(playlist)).get();
        SessionManager session = SessionManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle(); // the session's start-up values arrive first
        session.setActiveUserAndPlaylist(userId, playlistId);
        // The active pair is applied asynchronously, so this polls for up to 60 s of wall-clock
        // time until the playlist id has taken effect.
        for (long end = System.currentTimeMillis() + 60000; session.getActivePlaylistId() != playlistId && System.currentTimeMillis() < end; ) idle();
        return new long[]{userId, playlistId};
    }

    /**
     * Pumps the looper until the activity has started another one, failing with its class name if
     * none starts. Each of the 2000 rounds sleeps 20 ms, so giving up takes at least 40 s.
     */
    private static Intent started(android.app.Activity activity) throws Exception {
        Intent next = null;
        for (int i = 0; i < 2000 && next == null; i++) {
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(activity.getLocalClassName() + " started nothing", next);
        return next;
    }

    private static void idle() throws InterruptedException {
        // idleFor advances Robolectric's clock by 100 ms and runs the main-thread tasks that fall
        // due. The real sleep gives background database and HTTP threads time to post their
        // results.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(20);
    }

    /** Runs the load for the active playlist, confirming the guide notice when it shows; returns the screen it opens. */
    private static Intent load(Context app) throws Exception {
        return load(new Intent(app, M3ULoadingActivity.class).putExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", true));
    }

    /**
     * Up to 3000 rounds, at least 60 s of real sleep. Only a showing androidx AlertDialog with a
     * visible positive button gets pressed; other dialogs are left alone. Returns null if the
     * screen starts nothing in that time.
     */
    private static Intent load(Intent intent) throws Exception {
        M3ULoadingActivity activity = Robolectric.buildActivity(M3ULoadingActivity.class, intent).setup().get();
        for (int i = 0; i < 3000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            android.widget.Button ok = d instanceof androidx.appcompat.app.AlertDialog && d.isShowing()
                    ? ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE) : null;
            if (ok != null && ok.getVisibility() == android.view.View.VISIBLE) ok.performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) return next;
        }
        return null;
    }
}
