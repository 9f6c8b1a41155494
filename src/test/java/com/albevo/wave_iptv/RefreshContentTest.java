/*
 * Drives channel refresh against a local HTTP server that serves a two-channel M3U list and, in
 * one test, a player_api.php endpoint. The first test onboards through the intro activity, sets
 * the shared changed flag, then starts an update from the playlist settings page and polls the
 * database until the new list shows. The second test enqueues UpdateWorker directly, and the third
 * calls UpdateServiceLogic twice and counts the stored channel hashes. Every database read goes
 * through bg, and idle advances the main looper between steps. startServer must run before
 * anything reads base.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.OnboardingEnd;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.sun.net.httpserver.HttpServer;

import app.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Refresh content: after the onboarding, settings -> playlist configuration -> "update" (UpdateService, as
 * at start) adds the server's new channel and drops the removed one; the scheduled UpdateWorker reloads the
 * M3U playlist's channels into that user's playlist.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RefreshContentTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private AppDatabase db;
    /**
     * Set from the session after onboarding, or by addM3uPlaylist; assertChannelsStored and the
     * third test query with both.
     */
    private long userId, playlistId;
    private String base;
    /**
     * Volatile because server handler threads read it while the test thread writes it; once true,
     * the served second channel becomes Three instead of Two.
     */
    private volatile boolean changed;

    @Test
    public void updateButtonReloadsTheChannels() throws Exception {
        // The user adds the M3U on the onboarding's connection slide (its guide step finds no EPG).
        startServer();
        // The welcome slide is kept (skip_welcome_slide is false), and next is pressed once before
        // the connection slide's views are used.
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class,
                new android.content.Intent(app, AppIntroActivity.class).putExtra("skip_welcome_slide", false)).setup().get();
        intro.findViewById(com.github.appintro.R.id.next).performClick();
        idle();
        ConnectionMenuSlideFragment slide = intro.connectionMenuFragment;
        slide.urlMethodCard.performClick();
        idle();
        // Points the slide at startServer's /list.m3u context.
        slide.urlInput.setText(base + "/list.m3u");
        slide.urlLoadButton.performClick();
        db = AppDatabase.getInstance(app);
        // Polls for up to 60 seconds until the intro is finishing and at least two channels are
        // stored; each pass idles the looper for 100 ms and sleeps 20 ms, and the assertion below
        // catches a timeout.
        for (long end = System.currentTimeMillis() + 60000; (intro == null || !intro.isFinishing() || bg(() -> db.chaineTVDao().getCount()) < 2) && System.currentTimeMillis() < end; ) idle();
        // Onboarding created the user and playlist, so their ids come from the session rather than
        // from inserts.
        SessionManager session = SessionManager.getInstance(app);
        userId = session.getActiveUserId();
        playlistId = session.getActivePlaylistId();
        // channelNames sorts by name, so the result is stable: "[One, Two]".
        assertEquals("[One, Two]", channelNames());
        // The server's list changes: Two goes, Three comes.
        changed = true;
        // The settings screen binds UpdateService; Robolectric hands over the binder the service gives.
        org.robolectric.android.controller.ServiceController<UpdateService> updates = Robolectric.buildService(UpdateService.class).create();
        // Registered before SettingsActivity is built, so its bind call receives this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, UpdateService.class), updates.get().onBind(null));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        idle();
        settings.onNavigationItemSelected(settings.navView.getMenu().findItem(R.id.nav_playlist_settings));
        idle();
        PlaylistSettingsFragment page = (PlaylistSettingsFragment) settings.getSupportFragmentManager().findFragmentByTag("settings");
        // Only the channels box stays checked, so the update is asked to reload channels alone.
        page.autoUpdateFilmsCheckBox.setChecked(false);
        page.autoUpdateSeriesCheckBox.setChecked(false);
        page.autoUpdateEpgCheckBox.setChecked(false);
        page.autoUpdateChannelsCheckBox.setChecked(true);
        page.updateContentButton.performClick();
        android.content.Intent start = null;
        // Drains started-service intents one per pass, for at most 500 idle passes, skipping any
        // whose action is not ACTION_UPDATE.
        for (int i = 0; i < 500 && (start == null || !UpdateService.ACTION_UPDATE.equals(start.getAction())); i++) {
            idle();
            start = shadowOf(app).getNextStartedService();
        }
        // Android hands the start request to the running service; Robolectric leaves that to the test.
        updates.withIntent(start).startCommand(0, 1);
        // Waits up to 60 seconds for Two to be removed and Three added, which gives "[One,
        // Three]".
        for (long end = System.currentTimeMillis() + 60000; !"[One, Three]".equals(channelNames()) && System.currentTimeMillis() < end; ) idle();
        assertEquals("[One, Three]", channelNames());
        // Runs the activity through to destroy so its service binding is released before the next
        // test.
        controller.pause().stop().destroy();
    }

    @Test
    public void scheduledWorkReloadsTheChannels() throws Exception {
        // Starts the server and stores an M3U playlist owned by userId.
        addM3uPlaylist();
        // As UpdateService.scheduleMultiAutoUpdate hands the playlist to the worker.
        WorkManager.getInstance(app).enqueue(new androidx.work.OneTimeWorkRequest.Builder(com.albevo.wave_iptv.workers.UpdateWorker.class)
                .setInputData(new androidx.work.Data.Builder().putLong("playlist_id", playlistId).putLong("user_id", userId).build()).build());
        // The worker runs on startServer's single-thread executor, so the channels appear later
        // and assertChannelsStored polls for them.
        assertChannelsStored();
    }

    @Test
    public void anUpdateKeepsTheHashesOfEveryChannelStillServed() throws Exception {
        addM3uPlaylist();
        // An array lets the handler lambda read a count the test lowers later; the first run
        // serves 950 channels.
        int[] served = {950};
        // get_live_categories returns one category, "1". Any other action returns served[0]
        // streams numbered from 1, so a count of 2 yields entries "Ch 1" and "Ch 2" with stream_id
        // 1 and 2, both in category 1.
        server.createContext("/player_api.php", ex -> {
            StringBuilder b = new StringBuilder("[");
            if (ex.getRequestURI().getRawQuery().contains("action=get_live_categories")) b.append("{\"category_id\":\"1\",\"category_name\":\"News\"}");
            else for (int i = 1; i <= served[0]; i++) b.append(i > 1 ? "," : "").append("{\"num\":").append(i).append(",\"name\":\"Ch ").append(i).append("\",\"stream_id\":").append(i).append(",\"category_id\":\"1\"}");
            byte[] body = b.append("]").toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // UpdateServiceLogic is built directly against the same database and ids, with no service
        // involved.
        com.albevo.wave_iptv.update.logic.UpdateServiceLogic logic = new com.albevo.wave_iptv.update.logic.UpdateServiceLogic(app, db,
                new app.api.IptvApi(base, "joe", "pw"), com.albevo.wave_iptv.managers.SessionManager.getInstance(app), userId, playlistId, null);
        // The callback never asks to stop and ignores progress and completion.
        com.albevo.wave_iptv.update.logic.UpdateServiceLogic.Callback callback = new com.albevo.wave_iptv.update.logic.UpdateServiceLogic.Callback() {
            @Override public boolean shouldContinue() { return true; }
            @Override public void onStatus(String statusMessage, int progressPercent) { }
            @Override public void onComplete(boolean success, String message) { }
        };
        // The first run stores 950 channels and their hashes.
        assertEquals(true, bg(() -> logic.updateChannelsOptimized(playlistId, callback)));
        // The server drops its last channel; the 949 others are unchanged and keep their hashes.
        served[0] = 949;
        assertEquals(true, bg(() -> logic.updateChannelsOptimized(playlistId, callback)));
        // The test expects exactly 949 channel hashes: the one for the dropped stream is gone and
        // the others remain.
        assertEquals(949, (int) bg(() -> db.contentHashDao().getHashCountForType("channel", userId, playlistId)));
    }

    /** Serves a two-channel M3U (One, Two; One, Three once changed). */
    private void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/list.m3u", ex -> {
            // The body is built on each request, so a change to the changed flag takes effect on
            // the next fetch.
            byte[] body = ("#EXTM3U\n"
                    + "#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",One\n" + base + "/live/1.ts\n"
                    + (changed ? "#EXTINF:-1 tvg-id=\"three\" group-title=\"News\",Three\n" + base + "/live/3.ts\n"
                    : "#EXTINF:-1 tvg-id=\"two\" group-title=\"News\",Two\n" + base + "/live/2.ts\n")).getBytes(StandardCharsets.UTF_8);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            // For HEAD, a length of -1 sends headers only, with no body.
            ex.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Once per JVM (both tests share it); workers run off the main thread, as on a device.
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, new Configuration.Builder().setExecutor(java.util.concurrent.Executors.newSingleThreadExecutor()).build());
    }

    /** Stores the served playlist for a user whose id differs from the playlist's. */
    private void addM3uPlaylist() throws Exception {
        startServer();
        db = AppDatabase.getInstance(app);
        // Another user is inserted first, so in a fresh database the owner's id differs from the
        // first playlist id. Code that swaps the two ids would then read the wrong rows.
        bg(() -> db.userDao().insertUser(new UserEntity("Bob", "avatar_2")));
        userId = bg(() -> db.userDao().insertUser(new UserEntity("Anna", "avatar_1")));
        PlaylistEntity p = new PlaylistEntity();
        p.setName("List");
        p.setServerUrl(base + "/list.m3u");
        p.setType("M3U");
        p.setUserOwnerId(userId);
        playlistId = bg(() -> db.playlistDao().insertPlaylist(p));
    }

    /**
     * Reads nom across all of chaines_tv, whatever the playlist, sorted, and returns the List's
     * toString, e.g. "[One, Two]".
     */
    private String channelNames() throws Exception {
        return bg(() -> {
            java.util.List<String> names = new java.util.ArrayList<>();
            android.database.Cursor c = db.getOpenHelper().getReadableDatabase().query("SELECT nom FROM chaines_tv ORDER BY nom");
            while (c.moveToNext()) names.add(c.getString(0));
            c.close();
            return names.toString();
        });
    }

    private void assertChannelsStored() throws Exception {
        // Polls for up to 60 seconds until two channels exist for this user and playlist.
        for (long end = System.currentTimeMillis() + 60000; bg(() -> db.chaineTVDao().countForPlaylist(userId, playlistId)) < 2 && System.currentTimeMillis() < end; ) idle();
        assertEquals(2, (int) bg(() -> db.chaineTVDao().countForPlaylist(userId, playlistId)));
    }

    @After
    public void stopServer() {
        // server is null when a test failed before startServer ran.
        if (server != null) server.stop(0);
    }

    /** Room refuses the main thread, as on a device. */
    private static <T> T bg(java.util.concurrent.Callable<T> work) throws Exception {
        // Each call creates a new single-thread executor and blocks on get, so an exception thrown
        // by the work surfaces as an ExecutionException.
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static void idle() throws InterruptedException {
        // Advances the main looper's clock by 100 ms, sleeps 20 ms so background threads can
        // progress, then calls OnboardingEnd.dialogs on every pass.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(20);
        OnboardingEnd.dialogs();
    }
}
