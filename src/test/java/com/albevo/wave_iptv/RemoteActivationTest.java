/*
 * Runs the splash screen against one local server that acts as both the activation functions host
 * and the playlist host. It checks that a pending job reported for this device leads to the intro
 * activity, one imported playlist with one channel, and exactly one success acknowledgement. The
 * acks list is shared between the handler threads and the test. While it is empty, the poll
 * endpoint keeps returning the job. The functions URL is passed in the wave.functions.url system
 * property, which is cleared in finally when the server stops.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A playlist sent to this device's MAC on the activation server is imported at start and acknowledged. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RemoteActivationTest {

    @Test
    public void pendingJobForThisMacIsImportedAndAcknowledged() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the delegate lets initialize run again in this JVM; the synchronous executor
        // runs work inline.
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(app, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Reports the leanback feature, so the app sees itself running on a TV device.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LEANBACK, true);
        // Synchronized because handler threads add to it while the test thread reads it.
        List<String> acks = Collections.synchronizedList(new ArrayList<>());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream req = new ByteArrayOutputStream();
            // The whole request body is read first, so the poll and acknowledgement branches can
            // inspect it.
            in.transferTo(req);
            String body;
            int port = server.getAddress().getPort();
            if (path.equals("/list.m3u")) {
                body = "#EXTM3U\n#EXTINF:-1 tvg-id=\"one.fr\" group-title=\"News\",One\nhttp://127.0.0.1:1/live/one.ts\n";
            } else if (path.equals("/fn/devicePollPendingActivationsByMac")) {
                // The job is returned only when the request mentions macAddress and no
                // acknowledgement has arrived yet. Later polls get an empty list, so the job is
                // not offered twice.
                body = req.toString("UTF-8").contains("macAddress") && acks.isEmpty()
                        ? "{\"jobs\":[{\"jobId\":\"job-7\",\"sourceType\":\"m3u\",\"playlist\":{\"name\":\"Sent\",\"m3uUrl\":\"http://127.0.0.1:" + port + "/list.m3u\"}}]}"
                        : "{\"jobs\":[]}";
            } else if (path.equals("/fn/deviceAckActivationJob")) {
                acks.add(req.toString("UTF-8"));
                body = "{}";
            } else {
                body = "";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            // An empty body becomes a 404 with no body; HEAD gets status 200 with headers only.
            ex.sendResponseHeaders(bytes.length == 0 ? 404 : 200, head || bytes.length == 0 ? -1 : bytes.length);
            if (!head && bytes.length > 0) ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        System.setProperty("wave.functions.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/fn/");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = null;
            // Polls up to 2000 times, idling 100 ms and sleeping 25 ms on each empty pass.
            for (int i = 0; i < 2000 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                next = shadowOf(splash).getNextStartedActivity();
                if (next == null) Thread.sleep(25);
            }
            assertNotNull("the splash screen started nothing", next);
            assertEquals(AppIntroActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("job-7", next.getStringExtra("remote_activation_job_id"));

            // The intro is built from the splash's own intent, so it receives
            // remote_activation_job_id.
            Robolectric.buildActivity(AppIntroActivity.class, next).setup();
            AppDatabase db = AppDatabase.getInstance(app);
            // Waits for the acknowledgement for up to 3000 passes.
            for (int i = 0; i < 3000 && acks.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // The DAO calls run on a common-pool thread through supplyAsync, so Room is not called
            // on the main thread.
            assertEquals(1, java.util.concurrent.CompletableFuture.supplyAsync(() -> db.playlistDao().listAll()).get().size());
            assertEquals(1, (int) java.util.concurrent.CompletableFuture.supplyAsync(() -> db.chaineTVDao().getCount()).get());
            assertEquals(1, acks.size());
            // The acknowledgement body must carry both the job id and the success result.
            assertTrue(acks.get(0), acks.get(0).contains("\"jobId\":\"job-7\"") && acks.get(0).contains("\"result\":\"success\""));
        } finally {
            System.clearProperty("wave.functions.url");
            server.stop(0);
        }
    }
}
