package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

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

/** Refresh content: settings -> playlist configuration -> "update" reloads the M3U playlist's channels. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RefreshContentTest {

    @Test
    public void updateButtonReloadsTheChannels() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/list.m3u", ex -> {
            byte[] body = ("#EXTM3U\n"
                    + "#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",One\n" + base + "/live/1.ts\n"
                    + "#EXTINF:-1 tvg-id=\"two\" group-title=\"News\",Two\n" + base + "/live/2.ts\n").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            initWorkManager(app);
            AppDatabase db = AppDatabase.getInstance(app);
            long userId = bg(() -> db.userDao().insertUser(new UserEntity("Anna", "avatar_1")));
            PlaylistEntity p = new PlaylistEntity();
            p.setName("List");
            p.setServerUrl(base + "/list.m3u");
            p.setType("M3U");
            p.setUserOwnerId(userId);
            long id = bg(() -> db.playlistDao().insertPlaylist(p));
            SessionManager session = SessionManager.getInstance(app);
            idle();
            session.applyActiveUserId(userId);
            session.applyActivePlaylistId(id);

            // The settings screen binds UpdateService; Robolectric hands over the binder the service gives.
            org.robolectric.android.controller.ServiceController<UpdateService> updates = Robolectric.buildService(UpdateService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, UpdateService.class), updates.get().onBind(null));
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            SettingsActivity settings = controller.get();
            idle();
            settings.onNavigationItemSelected(settings.navView.getMenu().findItem(R.id.nav_playlist_settings));
            idle();
            PlaylistSettingsFragment page = (PlaylistSettingsFragment) settings.getSupportFragmentManager().findFragmentByTag("settings");
            page.autoUpdateFilmsCheckBox.setChecked(false);
            page.autoUpdateSeriesCheckBox.setChecked(false);
            page.autoUpdateEpgCheckBox.setChecked(false);
            page.autoUpdateChannelsCheckBox.setChecked(true);
            page.updateContentButton.performClick();
            android.content.Intent start = null;
            for (int i = 0; i < 50 && (start == null || !UpdateService.ACTION_UPDATE.equals(start.getAction())); i++) {
                idle();
                start = shadowOf(app).getNextStartedService();
            }
            // Android hands the start request to the running service; Robolectric leaves that to the test.
            updates.withIntent(start).startCommand(0, 1);
            for (int i = 0; i < 300 && bg(() -> db.chaineTVDao().countForPlaylist(userId, id)) < 2; i++) idle();
            assertEquals(2, (int) bg(() -> db.chaineTVDao().countForPlaylist(userId, id)));
            controller.pause().stop().destroy();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void scheduledWorkReloadsTheChannels() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/list.m3u", ex -> {
            byte[] body = ("#EXTM3U\n"
                    + "#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",One\n" + base + "/live/1.ts\n"
                    + "#EXTINF:-1 tvg-id=\"two\" group-title=\"News\",Two\n" + base + "/live/2.ts\n").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            initWorkManager(app);
            AppDatabase db = AppDatabase.getInstance(app);
            bg(() -> db.userDao().insertUser(new UserEntity("Bob", "avatar_2")));
            long userId = bg(() -> db.userDao().insertUser(new UserEntity("Anna", "avatar_1")));
            PlaylistEntity p = new PlaylistEntity();
            p.setName("List");
            p.setServerUrl(base + "/list.m3u");
            p.setType("M3U");
            p.setUserOwnerId(userId);
            long id = bg(() -> db.playlistDao().insertPlaylist(p));
            // As UpdateService.scheduleMultiAutoUpdate hands the playlist to the worker.
            WorkManager.getInstance(app).enqueue(new androidx.work.OneTimeWorkRequest.Builder(com.albevo.wave_iptv.workers.UpdateWorker.class)
                    .setInputData(new androidx.work.Data.Builder().putLong("playlist_id", id).putLong("user_id", userId).build()).build());
            for (int i = 0; i < 300 && bg(() -> db.chaineTVDao().countForPlaylist(userId, id)) < 2; i++) idle();
            assertEquals(2, (int) bg(() -> db.chaineTVDao().countForPlaylist(userId, id)));
        } finally {
            server.stop(0);
        }
    }

    /** Once per JVM (both tests share it); workers run off the main thread, as on a device. */
    private static void initWorkManager(android.app.Application app) {
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, new Configuration.Builder().setExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()).build());
    }

    /** Room refuses the main thread, as on a device. */
    private static <T> T bg(java.util.concurrent.Callable<T> work) throws Exception {
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(20);
    }
}
