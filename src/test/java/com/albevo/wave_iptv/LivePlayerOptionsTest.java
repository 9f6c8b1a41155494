package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.epg.ChannelPlayLauncher;
import app.epg.EpgProgram;
import app.epg.ObraFenPopupState;
import app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Collections;

/** The live player's premium options, and playing a channel in a chosen external player. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LivePlayerOptionsTest {

    private static final String URL = "http://127.0.0.1:9/live/user/pass/42.ts";

    @Test
    public void navigatorAndMultiScreenShowThePaywallToUnpaidUsers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", URL).putExtra("channelName", "News");
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();
        player.playerView.hideController();
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)); // OK
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup controls = player.playerView.findViewById(R.id.controls_container);
        assertTrue("OK shows no controls", controls.isShown());
        for (int action : new int[] {1, 3}) { // 1 channel navigator, 3 multi-screen
            controls.getChildAt(action).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull("no paywall for action " + action, dialog);
            assertTrue(dialog.isShowing());
            assertNotNull(dialog.findViewById(R.id.tvPaywallTitle));
            dialog.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("navigator opened", player.channelListVisible);
        assertFalse("multi-screen opened", player.multiScreenActive);
    }

    @Test
    public void dpadOnTheSeekBarSeeksTheCatchup() throws Exception {
        // 20 s of 8 kHz mono 16-bit silence as a WAV file, served for every URL
        ByteBuffer wav = ByteBuffer.allocate(44 + 320_000).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + 320_000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(320_000);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, wav.capacity());
            exchange.getResponseBody().write(wav.array());
            exchange.close();
        });
        server.start();
        try {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a D-pad device
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity_TV.class).putExtra("channelName", "News")
                    .putExtra("videoUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/live/user/pass/42.ts");
            VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().windowFocusChanged(true).get();
            long end = System.currentTimeMillis() - 3_600_000L;
            player.playCatchup(new EpgProgram("1", "Evening news", "", end - 1_800_000L, end, false), player.currentChannelEntity);
            player.player.pause(); // paused at the start, so only the seek moves the position
            for (long t0 = System.currentTimeMillis(); player.player.getDuration() <= 0 && System.currentTimeMillis() - t0 < 60_000; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            player.playerView.hideController();
            long before = player.player.getCurrentPosition();
            Object root = player.getWindow().getDecorView().getParent(); // its input stages move the focus on D-pad keys
            java.lang.reflect.Method press = root.getClass().getMethod("dispatchInputEvent", android.view.InputEvent.class);
            for (int key : new int[] {KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT,
                    KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT}) { // OK, up to the seek bar, 3 x right
                press.invoke(root, new KeyEvent(KeyEvent.ACTION_DOWN, key));
                press.invoke(root, new KeyEvent(KeyEvent.ACTION_UP, key));
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(R.id.exo_progress, player.getWindow().getDecorView().findFocus().getId());
            assertEquals("0:00:03", player.positionView.getText().toString()); // the scrubbed position
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the bar ends the scrub and seeks
            assertTrue("position " + player.player.getCurrentPosition(), player.player.getCurrentPosition() >= before + 2_500L);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void chosenExternalPlayerGetsTheStream() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpgFragment fragment = new EpgFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ComponentName external = new ComponentName("org.example.player", "org.example.player.PlayActivity");
        AppUtils.saveComponent(host, "pref_external_player_package", "pref_external_player_activity", external);
        ChaineTVEntity channel = new ChaineTVEntity();
        channel.channelId = 42;
        channel.playlistId = 3L;
        channel.name = "News";
        ObraFenPopupState state = new ObraFenPopupState(channel, 3L, 42, 7L, "Info", false, false, Collections.emptyList(), null);
        new ChannelPlayLauncher(URL, fragment, null, 1L, state, channel, new View(host), "42").invoke();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing was started", started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(URL, started.getDataString());
        assertEquals(external, started.getComponent());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}
