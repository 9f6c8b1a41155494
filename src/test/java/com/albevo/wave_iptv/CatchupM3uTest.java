package com.albevo.wave_iptv;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Catch-up from the start, on the user's own M3U: a class of its own, so that it runs in a new JVM
 * (surefire forks one a class) as the app runs in a new process, without the players, executors and
 * singletons that CatchupTest's other tests leave behind.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CatchupM3uTest {

    /** Splash -> onboarding with an M3U URL (its channel 302 with archive="1") and a slow XMLTV guide -> the guide at once, filled when the import ends -> OK on 302's programme now -> restart. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void restartOnAnM3uArchiveChannelPlaysItsTimeshiftUrl() throws Exception {
        java.util.List<String> asked = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        byte[] wav = LivePlayerOptionsTest.wav().array();
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMddHHmmss Z", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        String m3u = "#EXTM3U\n#EXTINF:-1 xui-id=\"302\" tvg-id=\"tundra.wx\" archive=\"1\" archive-duration=\"5\" group-title=\"Polar\",Tundra Weather\n"
                + host + "/live/kari/s3cret/302.ts\n";
        String xmltv = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv><channel id=\"tundra.wx\"><display-name>Tundra</display-name></channel>"
                + "<programme start=\"" + f.format(new java.util.Date(LiveGuide.sinceMidnight(now - 1_800_000L))) + "\" stop=\"" + f.format(new java.util.Date(now + 1_800_000L))
                + "\" channel=\"tundra.wx\"><title>Tundra Forecast</title></programme></tv>\n";
        java.util.concurrent.CountDownLatch guideBuilt = new java.util.concurrent.CountDownLatch(1);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // A slow guide import: the XMLTV file is served once the guide screen is built.
            if (path.equals("/guide.xml")) try { guideBuilt.await(60, java.util.concurrent.TimeUnit.SECONDS); } catch (InterruptedException e) { }
            asked.add(String.valueOf(ex.getRequestURI()));
            byte[] body = path.equals("/list.m3u") ? m3u.getBytes() : path.equals("/guide.xml") ? xmltv.getBytes()
                    : path.startsWith("/live/") || path.startsWith("/timeshift/") ? wav : new byte[0];
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 || head ? -1 : body.length);
            if (body.length > 0 && !head) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            System.setProperty("wave.functions.url", host + "/");
            androidx.work.impl.WorkManagerImpl.setDelegate(null);
            androidx.work.WorkManager.initialize(RuntimeEnvironment.getApplication(), new androidx.work.Configuration.Builder().setExecutor(new androidx.work.impl.utils.SynchronousExecutor()).build());
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK, true);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Intent next = null;
            for (int i = 0; i < 600 && next == null; i++) { LivePlayerOptionsTest.idle(100); next = shadowOf(splash).getNextStartedActivity(); }
            com.albevo.wave_iptv.onboarding.AppIntroActivity intro = Robolectric.buildActivity(com.albevo.wave_iptv.onboarding.AppIntroActivity.class, next).setup().get();
            LivePlayerOptionsTest.idle(500);
            intro.findViewById(com.github.appintro.R.id.next).performClick();
            LivePlayerOptionsTest.idle(300);
            intro.connectionMenuFragment.urlMethodCard.performClick();
            LivePlayerOptionsTest.idle(300);
            intro.connectionMenuFragment.urlInput.setText(host + "/list.m3u");
            intro.connectionMenuFragment.urlEpgInput.setText(host + "/guide.xml");
            intro.connectionMenuFragment.urlLoadButton.performClick();
            Intent main = null;
            for (int i = 0; i < 1500 && main == null; i++) {
                LivePlayerOptionsTest.idle(100);
                com.albevo.wave_iptv.onboarding.OnboardingEnd.dialogs();
                for (Intent s; (s = shadowOf(intro).getNextStartedActivity()) != null; ) if (s.getComponent().getClassName().endsWith("MainActivity2")) main = s;
            }
            // The user opens the guide at once, while the onboarding still imports the guide in the background: the guide is told when it ends.
            MainActivity2 home = Robolectric.buildActivity(MainActivity2.class, main).setup().windowFocusChanged(true).get();
            LiveEpgHomeTest.waitFor(() -> !LiveEpgHomeTest.guide(home).displayedChannels.isEmpty());
            // Before the import the row holds at most its "No program" gap (once the guide has read the day).
            assertNull("the guide had a programme before the import", programmeNow(home));
            guideBuilt.countDown();
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            LiveEpgHomeTest.waitFor(() -> programmeNow(home) != null);
            home.getWindow().getDecorView().requestLayout();
            LivePlayerOptionsTest.idle(300);
            VideoPlayerActivity_TV player = WatchChannelTest.play(home, "Tundra Forecast", 1);
            player.playerView.hideController();
            LivePlayerOptionsTest.idle(1500); // the restart button ignores presses within 1.5 s of boot
            LivePlayerOptionsTest.press(player, android.view.KeyEvent.KEYCODE_DPAD_CENTER); // OK shows the controls; "restart" is action 4
            ((android.view.ViewGroup) player.playerView.findViewById(R.id.controls_container)).getChildAt(4).performClick();
            for (long end = System.currentTimeMillis() + 60000; !LivePlayerOptionsTest.playing(player).contains("/timeshift/") && System.currentTimeMillis() < end; ) LivePlayerOptionsTest.idle(50);
            assertTrue(asked.toString(), asked.stream().anyMatch(u -> u.contains("timeshift") && u.contains("302")));
            assertTrue(LivePlayerOptionsTest.playing(player), LivePlayerOptionsTest.playing(player).startsWith(host + "/timeshift/kari/s3cret/"));
        } finally {
            server.stop(0);
        }
    }

    /** The programme on now in channel 302's row, null when the row shows none (or only its gap). */
    static Object programmeNow(MainActivity2 home) {
        ProgramGuideSchedule<?> now = LiveEpgHomeTest.guide(home).programScheduler.getCurrentProgram("302");
        return now == null ? null : now.getProgram();
    }
}
