/*
 * Opens PlaylistManagementActivity for a stored profile with one playlist, uses the list's footer
 * to reach the onboarding AppIntroActivity, and enters the URL of a local M3U served by
 * HttpServer. It then checks the result the add screen finishes with against the playlist row that
 * Room stored. add is static and package-private, so other test classes in the package can call
 * it. DAO calls run on a background executor through bg, and idle pumps the main looper, sleeps
 * for background work and calls OnboardingEnd.dialogs on each turn.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import app.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Manage playlists, add: the playlist loaded from "Add a playlist" comes back to the list. A class of its own: the new
 * playlist's guide load goes on after the test, in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ManagePlaylistsAddTest {

    /** "Add a playlist" under the list opens the connection slide; the playlist loaded there comes back to the list with its id. */
    @Test
    public void addedPlaylistComesBackToTheList() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        // Clears any earlier WorkManager and initializes one whose internal tasks run on the
        // calling thread, as in the other loading tests.
        androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().setExecutor(new androidx.work.impl.utils.SynchronousExecutor()).build());
        byte[] m3u = "#EXTM3U\n#EXTINF:-1 group-title=\"News\",One\nhttp://127.0.0.1:1/one.ts\n#EXTINF:-1 group-title=\"News\",Two\nhttp://127.0.0.1:1/two.ts\n"
                .getBytes(java.nio.charset.StandardCharsets.UTF_8);
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/added.m3u", ex -> {
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(200, head ? -1 : m3u.length);
            if (!head) ex.getResponseBody().write(m3u);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/added.m3u";
        try {
            AppDatabase db = AppDatabase.getInstance(app);
            long userId = bg(() -> db.userDao().insertUser(new UserEntity("Anna", "avatar_1")));
            long first = bg(() -> db.playlistDao().insertPlaylist(playlist("First", userId)));
            SessionManager session = SessionManager.getInstance(app);
            // Runs pending main-thread work before the session is pointed at Anna and her first
            // playlist.
            idle();
            session.applyActiveUserId(userId);
            session.applyActivePlaylistId(first);

            ActivityController<PlaylistManagementActivity> controller =
                    Robolectric.buildActivity(PlaylistManagementActivity.class).setup();
            PlaylistManagementActivity activity = controller.get();
            activity.layoutManager.smoothScrollEnabled = false;
            RecyclerView list = activity.playlistRecyclerView;
            // Waits up to 60 s for at least two bound rows, so the footer's view holder that add
            // looks up already exists.
            for (long end = System.currentTimeMillis() + 60000; list.getChildCount() < 2 && System.currentTimeMillis() < end; ) idle();
            com.albevo.wave_iptv.onboarding.AppIntroActivity intro = add(activity, url);
            assertEquals(android.app.Activity.RESULT_OK, shadowOf(intro).getResultCode());
            android.content.Intent result = shadowOf(intro).getResultIntent();
            // -1 is the default when the result carries no id extra.
            long added = result.getLongExtra("new_playlist_id", -1L);
            PlaylistEntity stored = bg(() -> db.playlistDao().getById(added));
            assertEquals(url, stored.getServerUrl());
            assertEquals(stored.getName(), result.getStringExtra("new_playlist_name"));
            // Takes the management screen through pause, stop and destroy at the end of the test.
            controller.pause().stop().destroy();
        } finally {
            server.stop(0);
        }
    }

    /** The list's "Add a playlist" footer, then the connection slide's M3U [url]: the add screen, once it has loaded the playlist and finished. */
    static com.albevo.wave_iptv.onboarding.AppIntroActivity add(PlaylistManagementActivity activity, String url) throws Exception {
        // The footer sits at the adapter's last position; findViewHolderForAdapterPosition gives
        // null for a position that is not bound.
        activity.playlistRecyclerView.findViewHolderForAdapterPosition(activity.adapter.getItemCount() - 1).itemView.findViewById(R.id.btnAddPlaylistFooter).performClick();
        android.content.Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.albevo.wave_iptv.onboarding.AppIntroActivity.class.getName(), add.getComponent().getClassName());

        com.albevo.wave_iptv.onboarding.AppIntroActivity intro =
                Robolectric.buildActivity(com.albevo.wave_iptv.onboarding.AppIntroActivity.class, add).setup().get();
        idle();
        com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment slide = intro.connectionMenuFragment;
        slide.urlMethodCard.performClick();
        idle();
        slide.urlInput.setText(url);
        slide.urlLoadButton.performClick();
        // Bounded by 60 s of wall-clock time. If onboarding has not finished by then, the caller's
        // check of the result code fails.
        for (long end = System.currentTimeMillis() + 60000; !intro.isFinishing() && System.currentTimeMillis() < end; ) idle();
        return intro;
    }

    private static PlaylistEntity playlist(String name, long userId) {
        PlaylistEntity p = new PlaylistEntity();
        p.setName(name);
        p.setServerUrl("http://127.0.0.1:1/" + name + ".m3u");
        p.setType("m3u");
        p.setUserOwnerId(userId);
        return p;
    }

    /** Room refuses the main thread, as on a device. */
    private static <T> T bg(java.util.concurrent.Callable<T> work) throws Exception {
        // Each call makes a new single-thread executor and blocks on get, so a DAO exception
        // reaches the test wrapped in an ExecutionException.
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(20);
        com.albevo.wave_iptv.onboarding.OnboardingEnd.dialogs();
    }
}
