/*
 * Robolectric tests that launch SplashActivity over a seeded database and a chosen
 * "startup_screen" preference, then check the intent the splash starts. splashWith points
 * "wave.functions.url" at a local HTTP server that answers every path with an empty job list. It
 * stores a user, an active M3U playlist, a LIVE group and channels 7 and 8, makes them active in
 * SessionManager, and can mark channel 8 as the playlist's last live channel. It then starts the
 * splash and returns the first intent it starts, unless a VideoPlayerActivity_TV intent follows,
 * which then takes its place.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** With an active playlist, the splash opens the startup screen the user chose. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LaunchRoutingTest {

    /** The app's singletons outlive a Robolectric test; the next test starts from its own data. */
    @org.junit.After
    public void forgetSingletons() {
        AppDatabase.closeDatabase();
        SessionManager.instance = null;
    }

    @Test
    public void startupScreenEpgOpensTheLiveGuide() throws Exception {
        // No last channel is saved here, so no player intent follows and the first intent, to
        // MainActivity2, is returned.
        Intent next = splashWith("epg", false);
        assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals("epg", next.getStringExtra("navigateTo"));
    }

    /** Startup screen "live player": the splash opens the live player on the last channel watched. */
    @Test
    public void startupScreenLivePlayerOpensTheLastChannel() throws Exception {
        Intent next = splashWith("live_player_epg", true);
        assertEquals(VideoPlayerActivity_TV.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/8.ts", next.getStringExtra("videoUrl"));
        assertEquals("ITV", next.getStringExtra("filmName"));
    }

    /** What the splash screen starts with an active playlist (two channels, the second watched last) and this startup screen. */
    private Intent splashWith(String startupScreen, boolean watchedLast) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the delegate lets initialize run again after an earlier test in the same
        // process; SynchronousExecutor runs queued work inline.
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // The remote activation poll finds no job on this machine's functions server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context matches every path, so each request gets 200 with the same body.
        server.createContext("/", ex -> {
            byte[] body = "{\"jobs\":[]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // The server was bound to port 0, so the port it actually picked is read back once it has
        // started.
        System.setProperty("wave.functions.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            AppDatabase db = AppDatabase.getInstance(app);
            // Room rejects queries on the main thread, which is the Robolectric test thread, so
            // each DAO call runs on a pool thread; get() waits and returns the new row id.
            long userId = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.userDao().insertUser(new UserEntity("Home", "avatar_1"))).get();
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.name = "Mine";
            playlist.type = "m3u";
            playlist.serverUrl = "http://127.0.0.1:1/list.m3u";
            playlist.userOwnerId = userId;
            playlist.isActive = true;
            long playlistId = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.playlistDao().insertPlaylist(playlist)).get();
            com.albevo.wave_iptv.entity.GroupEntity group = new com.albevo.wave_iptv.entity.GroupEntity();
            group.playlistId = playlistId; group.type = "LIVE"; group.originalName = "News"; group.categoryId = "1"; group.customName = ""; group.isVisible = true;
            long groupId = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.groupDao().insertGroup(group)).get();
            // Raw SQL fixes the channel ids at 7 and 8, so the later calls can name channel 8;
            // groupId and idGroupe both take the group's id.
            java.util.concurrent.CompletableFuture.runAsync(() -> {
                for (Object[] row : new Object[][]{{7, "BBC One"}, {8, "ITV"}})
                    db.getOpenHelper().getWritableDatabase().execSQL("INSERT INTO chaines_tv (id, userId, playlistId, nom, urlStream, groupId, idGroupe) VALUES (?, ?, ?, ?, ?, ?, ?)",
                            new Object[]{row[0], userId, playlistId, row[1], "http://127.0.0.1:9/" + row[0] + ".ts", groupId, groupId});
            }).get();
            SessionManager session = SessionManager.getInstance(app);
            session.setActiveUserAndPlaylist(userId, playlistId);
            // The session change is awaited by polling for up to 1000 rounds of 20 ms, idling the
            // main looper each round; if it never matches, the test carries on regardless.
            for (int i = 0; i < 1000 && session.getActivePlaylistId() != playlistId; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Playing a channel from the channel history remembers it as the playlist's last live channel.
            if (watchedLast) session.saveLastLiveChannelId(8, playlistId);
            // commit() writes at once, before the splash reads the preference.
            app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("startup_screen", startupScreen).commit();

            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = null;
            // Each round advances the looper clock by 100 ms and also sleeps 25 ms, since
            // background loads take real time; the loop stops at the first started activity.
            for (int i = 0; i < 2000 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                next = shadowOf(controller.get()).getNextStartedActivity();
                if (next == null) Thread.sleep(25);
            }
            assertNotNull("the splash screen started nothing", next);
            // The live player is started over the guide, its intent built off the UI thread: take it when it follows.
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Intent later = shadowOf(controller.get()).getNextStartedActivity();
                // Only a player intent replaces next; all 40 rounds always run, so a late player
                // start is still caught.
                if (later != null && VideoPlayerActivity_TV.class.getName().equals(later.getComponent().getClassName())) next = later;
                Thread.sleep(25);
            }
            controller.pause().stop().destroy();
            return next;
        } finally {
            // The finally block clears the property and stops the server even when an assertion
            // fails, so the next test starts without them.
            System.clearProperty("wave.functions.url");
            server.stop(0);
        }
    }
}
