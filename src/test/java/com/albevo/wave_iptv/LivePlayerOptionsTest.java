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
import app.epg.ObraFenPopupState;
import app.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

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
