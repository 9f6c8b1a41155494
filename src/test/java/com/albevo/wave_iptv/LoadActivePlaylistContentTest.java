package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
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

/** M3ULoadingActivity with LOAD_CONTENT_FOR_ACTIVE_PLAYLIST loads the active playlist's channels. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LoadActivePlaylistContentTest {

    @Test
    public void activePlaylistContentIsLoaded() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        String m3u = "#EXTM3U\n"
                + "#EXTINF:-1 tvg-id=\"one.fr\" group-title=\"News\",One\nhttp://127.0.0.1:1/live/one.ts\n"
                + "#EXTINF:-1 tvg-id=\"two.fr\" group-title=\"News\",Two\nhttp://127.0.0.1:1/live/two.ts\n";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.m3u", ex -> {
            byte[] body = m3u.getBytes(StandardCharsets.UTF_8);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            AppDatabase db = AppDatabase.getInstance(app);
            // A second profile, so the user id differs from the playlist id.
            java.util.concurrent.CompletableFuture.supplyAsync(() -> db.userDao().insertUser(new UserEntity("Other", "avatar_2"))).get();
            long userId = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.userDao().insertUser(new UserEntity("Home", "avatar_1"))).get();
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.name = "Mine";
            playlist.type = "M3U";
            playlist.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/list.m3u";
            playlist.userOwnerId = userId;
            playlist.isActive = true;
            long playlistId = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.playlistDao().insertPlaylist(playlist)).get();
            SessionManager session = SessionManager.getInstance(app);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the session's start-up values arrive first
            session.setActiveUserAndPlaylist(userId, playlistId);
            for (int i = 0; i < 1000 && session.getActivePlaylistId() != playlistId; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }

            Intent intent = new Intent(app, M3ULoadingActivity.class).putExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", true);
            Robolectric.buildActivity(M3ULoadingActivity.class, intent).setup();
            int channels = 0;
            for (int i = 0; i < 3000 && channels < 2; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
                channels = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.chaineTVDao().countForPlaylist(userId, playlistId)).get();
            }
            assertEquals(2, channels);
            assertEquals(1, java.util.concurrent.CompletableFuture.supplyAsync(() -> db.playlistDao().listAll()).get().size());
        } finally {
            server.stop(0);
        }
    }
}
