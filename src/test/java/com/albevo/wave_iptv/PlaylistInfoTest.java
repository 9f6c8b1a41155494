/*
 * Starts a local HTTP server answering /player_api.php with a fixed account JSON, stores a
 * playlist pointing at it and makes that playlist active for a new profile. It then opens
 * SettingsActivity with UpdateService bound and waits for the general page to show the expiry date
 * derived from the JSON's exp_date. It also checks that the auto-update hour and minute stored in
 * preferences appear as a time. The server is stopped in finally whatever the outcome.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.sun.net.httpserver.HttpServer;

import app.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** Playlist info: the general settings page asks the Xtream server for the account and shows its expiry date, and the auto-update time. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PlaylistInfoTest {

    @Test
    public void generalPageShowsTheAccountsExpiryDate() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress when the playlist
        // URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/player_api.php", ex -> {
            // exp_date is a string of seconds; the expected date below is built from the same
            // value times 1000, in milliseconds.
            byte[] body = "{\"user_info\":{\"auth\":1,\"status\":\"Active\",\"exp_date\":\"1893456000\"},\"server_info\":{}}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // The fixed length body.length is sent with the headers, before the body is written.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            AppDatabase db = AppDatabase.getInstance(app);
            long userId = bg(() -> db.userDao().insertUser(new UserEntity("Anna", "avatar_1")));
            PlaylistEntity p = new PlaylistEntity();
            p.setName("Xtream");
            p.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
            p.setUsername("user");
            p.setPassword("pass");
            p.setType("id");
            p.setUserOwnerId(userId);
            long id = bg(() -> db.playlistDao().insertPlaylist(p));
            SessionManager session = SessionManager.getInstance(app);
            idle(); // lets the session's own start-up posts land before the profile is chosen
            session.applyActiveUserId(userId);
            session.applyActivePlaylistId(id);

            // The static expirationText is cleared so a value left by another test cannot satisfy
            // the check.
            PlaylistGeneralFragment.expirationText = null;
            // Hour 7 and minute 5 are expected back as "07:05", each padded to two digits.
            app.getSharedPreferences("IPTVPrefs", android.content.Context.MODE_PRIVATE).edit()
                    .putInt("auto_update_hour", 7).putInt("auto_update_minute", 5).commit();
            // The settings screen binds UpdateService; Robolectric hands over the binder the service gives.
            UpdateService updates = Robolectric.buildService(UpdateService.class).create().get();
            // Robolectric answers the bind only with the binder registered for this component.
            shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, UpdateService.class), updates.onBind(null));
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            SettingsActivity settings = controller.get();
            PlaylistGeneralFragment page = (PlaylistGeneralFragment) settings.getSupportFragmentManager().findFragmentByTag("general");
            // The expected text uses the default locale's MEDIUM format, so it matches the page in
            // any locale; contains allows the view to hold more text around it.
            String date = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, java.util.Locale.getDefault()).format(new java.util.Date(1893456000000L));
            // Polls up to 60 s of wall time while the account request runs off the main thread.
            for (long end = System.currentTimeMillis() + 60000; !page.expirationDateView.getText().toString().contains(date) && System.currentTimeMillis() < end; ) idle();
            assertTrue(page.expirationDateView.getText().toString(), page.expirationDateView.getText().toString().contains(date));
            assertEquals("07:05", page.autoUpdateTimeView.getText().toString());
            controller.pause().stop().destroy();
        } finally {
            server.stop(0);
        }
    }

    /** Room refuses the main thread, as on a device. */
    private static <T> T bg(java.util.concurrent.Callable<T> work) throws Exception {
        // Blocks until the worker returns, and get rethrows its failure wrapped in an
        // ExecutionException.
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static void idle() throws InterruptedException {
        // Each round moves the main looper 100 ms and sleeps 20 ms so background work can finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(20);
    }
}
