package com.albevo.wave_iptv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.epg.VideoPlayerClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The player's favourites button is premium: an unpaid user gets the paywall, not the panel. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LiveFavoritesTest {

    @Test
    public void favouritesButtonShowsThePaywallToUnpaidUsers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", "http://127.0.0.1:9/live/user/pass/42.ts").putExtra("channelName", "News");
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();
        new VideoPlayerClickListener(player, 9).onClick(new View(player));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no paywall", dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.tvPaywallTitle));
        assertTrue(player.channelFavoritesManager == null || !player.channelFavoritesManager.panelVisible);
    }
}
