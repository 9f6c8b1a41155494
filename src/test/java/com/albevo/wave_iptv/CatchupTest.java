package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.epg.EpgProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A past programme of an Xtream channel plays through the provider's timeshift URL. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CatchupTest {

    @Test
    public void pastProgrammePlaysTheTimeshiftUrl() {
        String playing = catchupOf("http://127.0.0.1:9/live/user/pass/42.ts");
        assertTrue(playing, playing.startsWith("http://127.0.0.1:9/"));
        assertTrue(playing, playing.contains("timeshift") && playing.contains("username=user") || playing.contains("/timeshift/user/pass/"));
        assertTrue(playing, playing.contains("42"));
    }

    /** A channel whose password has '&' ("p&w") plays the timeshift.php URL with the password encoded (p%26w), so it reads back as "p&w". */
    @Test
    public void pastProgrammeOfAPasswordWithAmpersandKeepsTheWholePassword() {
        String playing = catchupOf("http://127.0.0.1:9/live/user/p%26w/42.ts");
        assertTrue(playing, playing.contains("timeshift.php?username=user&password=p%26w&stream=42"));
        assertEquals(playing, "p&w", android.net.Uri.parse(playing).getQueryParameter("password"));
    }

    /** The player on channel 42 of [videoUrl]: what it plays for the catch-up of a programme that ended an hour ago. */
    private static String catchupOf(String videoUrl) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", videoUrl)
                .putExtra("channelName", "News").putExtra("actualChannelId", 42).putExtra("playlistId", 3L);
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();
        long end = System.currentTimeMillis() - 3_600_000L;
        player.playCatchup(new EpgProgram("1", "Evening news", "", end - 1_800_000L, end, false), player.currentChannelEntity);
        shadowOf(Looper.getMainLooper()).idle();
        return player.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void restartOnTheStoredCatchupChannelMovesOnFromAFailingUrl() throws Exception {
        java.util.List<String> asked = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        byte[] wav = LivePlayerOptionsTest.wav().array();
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> { // the provider has no timeshift.php: its path forms answer
            asked.add(exchange.getRequestURI().getPath());
            boolean missing = exchange.getRequestURI().getPath().endsWith("timeshift.php");
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : wav.length);
            if (!missing) exchange.getResponseBody().write(wav);
            exchange.close();
        });
        server.start();
        try {
            VideoPlayerActivity_TV player = LivePlayerOptionsTest.openStoredChannel("http://127.0.0.1:" + server.getAddress().getPort());
            player.playerView.hideController();
            LivePlayerOptionsTest.idle(1500); // the restart button ignores presses within 1.5 s of the last (and of boot)
            LivePlayerOptionsTest.press(player, android.view.KeyEvent.KEYCODE_DPAD_CENTER); // OK shows the controls; "restart" is action 4
            ((android.view.ViewGroup) player.playerView.findViewById(R.id.controls_container)).getChildAt(4).performClick();
            for (long end = System.currentTimeMillis() + 60000; !LivePlayerOptionsTest.playing(player).contains("/timeshift/") && System.currentTimeMillis() < end; ) LivePlayerOptionsTest.idle(50);
            String playing = LivePlayerOptionsTest.playing(player);
            assertTrue(asked.toString(), asked.contains("/streaming/timeshift.php"));
            assertTrue(playing, playing.contains("/timeshift/user/pass/") && playing.contains("8"));
            // The form that played is kept for the playlist, so its next catch-up starts with it.
            for (long end = System.currentTimeMillis() + 60000; app.util.CatchupUtils.loadCatchupPattern(player, player.getPlaylistId()) == null && System.currentTimeMillis() < end; ) LivePlayerOptionsTest.idle(50);
            assertEquals(app.util.TimeshiftPattern.PATH_STREAM_START_DURATION_HLS, app.util.CatchupUtils.loadCatchupPattern(player, player.getPlaylistId()));
        } finally {
            server.stop(0);
        }
    }
}
