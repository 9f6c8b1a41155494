/*
 * Starts onboarding, reaches the connection menu slide and checks its QR id, image and
 * instructions, then writes a local M3U URL under the slide's database reference at that id, as
 * the phone would. It then polls the Room database until the playlist's one channel is stored, and
 * checks that the single playlist row records the URL. A local HttpServer serves the playlist, and
 * WorkManager runs its work synchronously.
 */
package com.albevo.wave_iptv.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

/** Onboarding: the phone writes an M3U link under the QR code's node; the TV imports it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AddPlaylistByQrTest {

    @Test
    public void linkWrittenUnderTheQrNodeImportsThePlaylist() throws Exception {
        // Resets WorkManager's delegate so it can be initialized again here, with a synchronous
        // executor for the import work.
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        String m3u = "#EXTM3U\n#EXTINF:-1 tvg-id=\"one.fr\" group-title=\"News\",One\nhttp://127.0.0.1:1/live/one.ts\n";
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/phone.m3u", ex -> {
            byte[] body = m3u.getBytes(StandardCharsets.UTF_8);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            // A length of -1 sends no body for HEAD; GET gets the playlist bytes with their exact
            // length.
            ex.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/phone.m3u";
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppIntroActivity.class).putExtra("skip_welcome_slide", false);
            AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, intent).setup().get();
            // One Next click from the welcome slide reaches the connection menu.
            intro.findViewById(com.github.appintro.R.id.next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ConnectionMenuSlideFragment slide = intro.connectionMenuFragment;
            // The id must exist before it is used as the child key below.
            assertNotNull("no QR code id", slide.uniqueId);
            assertNotNull("no QR image", slide.qrCodeImage.getDrawable());
            assertEquals(intro.getString(com.albevo.wave_iptv.R.string.qr_instructions_text), ((android.widget.TextView) slide.requireView().findViewById(com.albevo.wave_iptv.R.id.qr_instructions)).getText().toString());
            // The phone page writes the link under m3uLinks/<id>.
            slide.databaseRef.child(slide.uniqueId).setValue(url);

            AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
            int channels = 0;
            // Up to 3000 rounds of 100 ms looper time plus 20 ms real sleep, ending once any
            // channel is stored.
            for (int i = 0; i < 3000 && channels < 1; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
                channels = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.chaineTVDao().getCount()).get();
            }
            // Exactly one playlist row must exist, and its server URL must be the link written
            // under the id.
            List<PlaylistEntity> playlists = java.util.concurrent.CompletableFuture.supplyAsync(() -> db.playlistDao().listAll()).get();
            assertEquals(1, playlists.size());
            assertEquals(url, playlists.get(0).getServerUrl());
            assertEquals(1, channels);
        } finally {
            server.stop(0);
        }
    }
}
