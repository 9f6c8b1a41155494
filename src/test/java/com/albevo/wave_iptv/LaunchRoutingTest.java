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

/** With an active playlist and startup screen "epg", the splash opens the live home on the guide. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LaunchRoutingTest {

    @Test
    public void startupScreenEpgOpensTheLiveGuide() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // The remote activation poll finds no job on this machine's functions server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = "{\"jobs\":[]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.setProperty("wave.functions.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            AppDatabase db = AppDatabase.getInstance(app);
            long userId = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.userDao().insertUser(new UserEntity("Home", "avatar_1"))).get();
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.name = "Mine";
            playlist.type = "m3u";
            playlist.serverUrl = "http://127.0.0.1:1/list.m3u";
            playlist.userOwnerId = userId;
            playlist.isActive = true;
            long playlistId = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.playlistDao().insertPlaylist(playlist)).get();
            SessionManager session = SessionManager.getInstance(app);
            session.setActiveUserAndPlaylist(userId, playlistId);
            for (int i = 0; i < 1000 && session.getActivePlaylistId() != playlistId; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("startup_screen", "epg").commit();

            ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = null;
            for (int i = 0; i < 2000 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                next = shadowOf(controller.get()).getNextStartedActivity();
                if (next == null) Thread.sleep(25);
            }
            assertNotNull("the splash screen started nothing", next);
            assertEquals(MainActivity2.class.getName(), next.getComponent().getClassName());
            assertEquals("epg", next.getStringExtra("navigateTo"));
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("wave.functions.url");
            server.stop(0);
        }
    }
}
