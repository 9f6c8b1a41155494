/*
 * Runs the update check end to end against a local HTTP server that stands in for the release
 * endpoint and the download. The path goes from the settings page to its app version fragment,
 * where the check offers the newer release and its download starts the system installer. The
 * server's base address reaches the app through a system property that is cleared, and the server
 * stopped, in the finally block. Each wait advances the main looper in steps, so that background
 * work and the server get time to run.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** App update: settings -> "app version" -> check offers the newer release, and its package goes to the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AppUpdateCheckTest {

    @Test
    public void newerReleaseIsOfferedAndInstalled() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address, which is then read back
        // to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A tag far above any current version makes the release newer than the build. The asset's
        // download URL points back at the same local server.
        String release = "{\"tag_name\":\"v99.1.0\",\"name\":\"v99.1.0\",\"assets\":[{\"browser_download_url\":\""
                + base + "/dl/app-release.apk\",\"content_type\":\"application/vnd.android.package-archive\"}]}";
        // Contexts match by path prefix, so any request under "/repos/" gets the release JSON, and
        // any request under "/dl/" gets 4096 zero bytes.
        serve(server, "/repos/", release.getBytes(StandardCharsets.UTF_8));
        serve(server, "/dl/", new byte[4096]);
        server.start();
        // The update code takes its base URL from this property.
        System.setProperty("wave.releases.url", base);
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            UpdateService updates = Robolectric.buildService(UpdateService.class).create().get();
            // Registers the service's binder for the UpdateService component, so a bindService
            // call from the settings page connects to this instance.
            shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, UpdateService.class), updates.onBind(null));
            ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
            SettingsActivity settings = controller.get();
            idle();
            settings.onNavigationItemSelected(settings.navView.getMenu().findItem(R.id.nav_app_version));
            idle();
            AppVersionFragment page = (AppVersionFragment) settings.getSupportFragmentManager().findFragmentByTag("app_version");
            assertEquals(settings.getString(R.string.app_version_current, BuildConfig.VERSION_NAME), page.currentVersionText.getText().toString());
            page.checkUpdatesButton.performClick();
            String offer = settings.getString(R.string.app_version_update_available);
            // Polls for up to 60 seconds of wall time, idling between checks, until the status
            // text equals the offer string.
            for (long end = System.currentTimeMillis() + 60000; !offer.contentEquals(page.updateStatusText.getText()) && System.currentTimeMillis() < end; ) idle();
            assertEquals(offer, page.updateStatusText.getText().toString());
            // The source line shows the tag without its leading "v".
            assertEquals(settings.getString(R.string.app_version_source_github, "99.1.0"), page.githubVersionText.getText().toString());

            // The user has allowed this app to install packages; the download ends in the system installer.
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            page.downloadApkButton.performClick();
            Intent install = null;
            // Up to 3000 rounds of idling, each with 50 ms of real sleep, waiting for the download
            // to finish and the installer to start.
            for (int i = 0; i < 3000 && install == null; i++) {
                idle();
                install = shadowOf(settings).getNextStartedActivity();
            }
            assertNotNull("no installer was started", install);
            assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
            // When the installer starts, the status must read 100 percent.
            assertEquals(settings.getString(R.string.app_version_download_progress, 100), page.updateStatusText.getText().toString());
            // The installer is handed the package as served.
            try (java.io.InputStream apk = app.getContentResolver().openInputStream(install.getData())) {
                assertEquals(4096, apk.readAllBytes().length);
            }
            controller.pause().stop().destroy();
        } finally {
            System.clearProperty("wave.releases.url");
            server.stop(0);
        }
    }

    /**
     * Each request gets status 200 with the body's exact length declared before the body is
     * written.
     */
    private static void serve(HttpServer server, String path, byte[] body) {
        server.createContext(path, ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
    }

    /**
     * Advances the main looper by 100 ms of its clock, then sleeps 50 ms of real time so that the
     * server and the background threads can make progress.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(50);
    }
}
