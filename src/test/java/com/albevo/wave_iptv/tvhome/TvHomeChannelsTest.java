/*
 * Checks the launcher's home-row entry points. TvHomeVodLauncherActivity must hand a program's
 * extras on to SplashActivity, and SplashActivity must open the live player or the films screen
 * for links built by link. Fixtures are stored off the main thread through bg, and activePlaylist
 * makes one user and playlist active in the SessionManager. splashOpens runs the splash against a
 * local server and returns the first activity it started. focusedFilm then builds the films screen
 * from that intent and reports the focused film, leaving the header text in a static field.
 */
package com.albevo.wave_iptv.tvhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** TV home: a program picked on the launcher's home row opens the app at that film or channel. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TvHomeChannelsTest {

    @Test
    public void homeProgramOpensTheSplashWithItsTarget() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        // bg runs the insert on a fresh single-thread executor and returns the new row id.
        long userId = bg(() -> db.userDao().insertUser(new UserEntity("Anna", "avatar_1")));
        PlaylistEntity p = new PlaylistEntity();
        p.setName("List");
        p.setServerUrl("http://127.0.0.1:1/list.m3u");
        p.setType("M3U_URL");
        p.setUserOwnerId(userId);
        long playlistId = bg(() -> db.playlistDao().insertPlaylist(p));

        // The user id and the resume flag are sent too, but only the destination, playlist,
        // content id and position are checked on the forwarded intent.
        Intent program = new Intent(app, TvHomeVodLauncherActivity.class)
                .putExtra("tv_home_destination", "film")
                .putExtra("tv_home_user_id", userId)
                .putExtra("tv_home_playlist_id", playlistId)
                .putExtra("tv_home_content_id", "42")
                .putExtra("tv_home_resume_position_ms", 65000L)
                .putExtra("tv_home_should_resume", true);
        ActivityController<TvHomeVodLauncherActivity> controller = Robolectric.buildActivity(TvHomeVodLauncherActivity.class, program).setup();
        TvHomeVodLauncherActivity launcher = controller.get();
        Intent next = null;
        // getNextStartedActivity stays null until the launcher starts something. Each turn
        // advances the looper clock 100 ms, for at most 1000 turns.
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next = shadowOf(launcher).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        assertNotNull("the home program opened nothing", next);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("film", next.getStringExtra("tv_home_destination"));
        assertEquals(playlistId, next.getLongExtra("tv_home_playlist_id", -1));
        assertEquals("42", next.getStringExtra("tv_home_content_id"));
        assertEquals(65000L, next.getLongExtra("tv_home_resume_position_ms", 0));
        // The launcher finishes itself after handing the program on.
        assertTrue(launcher.isFinishing());
        // The activity's lifecycle is wound down so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    /** A live channel picked on the home row opens the live player on that channel. */
    @Test
    public void liveChannelLinkOpensThePlayerOnTheChannel() throws Exception {
        // ids[0] is the user and ids[1] the playlist.
        long[] ids = activePlaylist();
        Intent opened = splashOpens(link("live_channel", ids, "8"));
        assertEquals(com.albevo.wave_iptv.VideoPlayerActivity_TV.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/8.ts", opened.getStringExtra("videoUrl"));
    }

    /** A film picked on the home row opens the favourites (movie_detail) or the history (movie_resume) with that film's row focused. */
    @Test
    public void movieLinksFocusTheFilm() throws Exception {
        long[] ids = activePlaylist();
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Films 41 to 43 are inserted by raw SQL, each as a favourite and as an unfinished history
        // entry with 60 of 600 watched. addedDate and watchedAt are both set to n, and the array
        // fills the id, user and playlist placeholders of each statement.
        bg(() -> {
            for (int n = 41; n <= 43; n++) {
                Object[] film = {n, ids[0], ids[1]};
                db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO films (id, userId, playlistId, nom) VALUES (?, ?, ?, 'Film')", film);
                db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO movie_favorites (movieId, userId, playlistId, addedDate) VALUES (?, ?, ?, " + n + ")", film);
                db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO watch_history (contentId, userId, playlistId, contentType, watchedAt, durationWatched, totalDuration, isFinished) VALUES (?, ?, ?, 'MOVIE', " + n + ", 60, 600, 0)", film);
            }
            return null;
        });
        // 42 is the middle one of three, so a focus that simply rests on the first or last row
        // would fail.
        assertEquals("movie_detail", 42, focusedFilm(splashOpens(link("movie_detail", ids, "42"))));
        assertEquals("movie_resume", 42, focusedFilm(splashOpens(link("movie_resume", ids, "42"))));
        // header holds the text of the second focusedFilm call, the history screen. It must start
        // with the history label and end with "/3)", one count for each of the three history rows.
        assertTrue("the history header does not count its 3 rows: " + header, header.startsWith(RuntimeEnvironment.getApplication().getString(com.albevo.wave_iptv.R.string.category_indicator_history)) && header.endsWith("/3)"));
    }

    /** The films screen's header (count indicator) when focusedFilm left it. */
    private static String header;

    /** The id of the film whose row has the focus on the films screen this intent opens (-1: none). */
    private static int focusedFilm(Intent opened) throws Exception {
        // The returned intent must target FilmsActivity, which is then built from it.
        assertEquals(com.albevo.wave_iptv.FilmsActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<com.albevo.wave_iptv.FilmsActivity> controller = Robolectric.buildActivity(com.albevo.wave_iptv.FilmsActivity.class, opened).setup();
        com.albevo.wave_iptv.FilmsActivity films = controller.get();
        int focused = -1;
        // Stops once film 42 has the focus or after 3000 turns, so a different film id can be
        // returned when 42 never gets the focus.
        for (int i = 0; i < 3000 && focused != 42; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            android.view.View row = films.recyclerView.getFocusedChild();
            // A focused child that is not bound to an adapter position gives -1, and is then
            // treated as no row.
            int position = row == null ? -1 : films.recyclerView.getChildAdapterPosition(row);
            // The adapter's items can be of other types; only a FilmEntity row counts.
            Object item = position >= 0 ? films.adapter.items.get(position) : null;
            if (item instanceof com.albevo.wave_iptv.FilmEntity) focused = ((com.albevo.wave_iptv.FilmEntity) item).id;
            Thread.sleep(10);
        }
        // The header is read after the loop and before the screen is destroyed.
        header = ((android.widget.TextView) films.findViewById(com.albevo.wave_iptv.R.id.tvCategoryPosition)).getText().toString();
        controller.pause().stop().destroy();
        return focused;
    }

    /** The app's singletons outlive a Robolectric test; the next test starts from its own data. */
    @org.junit.After
    public void forgetSingletons() {
        AppDatabase.closeDatabase();
        app.session.SessionManager.instance = null;
    }

    /** The active user and playlist with two live channels (7, 8). */
    private static long[] activePlaylist() throws Exception {
        android.app.Application application = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(application);
        long userId = bg(() -> db.userDao().insertUser(new UserEntity("Anna", "avatar_1")));
        PlaylistEntity p = new PlaylistEntity();
        p.setName("List");
        p.setServerUrl("http://127.0.0.1:1/list.m3u");
        p.setType("m3u");
        p.setUserOwnerId(userId);
        // Marked active on the stored playlist row itself, as well as in the session below.
        p.isActive = true;
        long playlistId = bg(() -> db.playlistDao().insertPlaylist(p));
        bg(() -> {
            // A LIVE group for category "1" named "News", used by both channels.
            com.albevo.wave_iptv.entity.GroupEntity live = db.groupDao().getOrCreateGroup(playlistId, "1", "News", "LIVE", userId);
            // Raw SQL sets explicit channel ids 7 and 8 and points both group columns at the same
            // group.
            for (int n = 7; n <= 8; n++)
                db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, groupId, idGroupe) VALUES (?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{n, userId, playlistId, "Channel " + n, "http://127.0.0.1:9/" + n + ".ts", live.id, live.id});
            return null;
        });
        app.session.SessionManager session = app.session.SessionManager.getInstance(application);
        shadowOf(Looper.getMainLooper()).idle();
        session.setActiveUserAndPlaylist(userId, playlistId);
        // Polls until the session reports the new playlist, idling the main looper each turn, for
        // at most 1000 turns of 20 ms.
        for (int i = 0; i < 1000 && session.getActivePlaylistId() != playlistId; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return new long[]{userId, playlistId};
    }

    /** The splash intent TvHomeVodLauncherActivity passes on for a home-row program. */
    private static Intent link(String destination, long[] ids, String contentId) {
        // Carries the same extra keys the launcher test checks on the forwarded intent.
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("tv_home_destination", destination)
                .putExtra("tv_home_user_id", ids[0])
                .putExtra("tv_home_playlist_id", ids[1])
                .putExtra("tv_home_content_id", contentId);
    }

    /** The screen the splash screen puts on top for this link (the remote activation poll finds no job). */
    private static Intent splashOpens(Intent link) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // WorkManager is reset and made synchronous, as in the other onboarding tests, because
        // each call may follow another test's setup.
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().setExecutor(new androidx.work.impl.utils.SynchronousExecutor()).build());
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK, true);
        // Every path answers 200 with the same JSON holding an empty jobs array.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"jobs\":[]}".getBytes(java.nio.charset.StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The URL ends with "/" and points at the port the system chose for the server.
        System.setProperty("wave.functions.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, link).setup();
            Intent next = null;
            // At most 2000 turns, each advancing the looper clock 100 ms and sleeping 25 ms while
            // nothing has been started yet.
            for (int i = 0; i < 2000 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                next = shadowOf(controller.get()).getNextStartedActivity();
                if (next == null) Thread.sleep(25);
            }
            assertNotNull("the splash screen started nothing", next);
            // The live player is started over the guide in one go; Robolectric hands the top one out first.
            controller.pause().stop().destroy();
            return next;
        } finally {
            // In finally, so the property is cleared and the server stopped even when no activity
            // was started.
            System.clearProperty("wave.functions.url");
            server.stop(0);
        }
    }

    /** Room refuses the main thread, as on a device. */
    private static <T> T bg(java.util.concurrent.Callable<T> work) throws Exception {
        // Each call makes a new executor. get() blocks and rethrows a failure of the work wrapped
        // in an ExecutionException.
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
    }
}
