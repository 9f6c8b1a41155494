package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.epg.ChannelPlayLauncher;
import app.epg.ObraFenPopupState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** The guide's play action opens the live TV player on the channel's stream. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WatchChannelTest {

    @Test
    public void playActionOpensTheTvPlayerOnTheStream() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EpgFragment fragment = new EpgFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        String url = "http://127.0.0.1:9/live/user/pass/42.ts";
        ChaineTVEntity channel = new ChaineTVEntity();
        channel.channelId = 42;
        channel.playlistId = 3L;
        channel.name = "News";
        channel.urlStream = url; // the stored stream URL
        ObraFenPopupState state = new ObraFenPopupState(channel, 3L, 42, 7L, "Info", false, false, Collections.emptyList(), null);
        new ChannelPlayLauncher(channel.tvgLogo, fragment, null, 1L, state, channel, new View(host), "42").invoke();

        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing was started", started);
        if (Intent.ACTION_CHOOSER.equals(started.getAction())) started = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(VideoPlayerActivity_TV.class.getName(), started.getComponent().getClassName());

        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url, player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("News", player.currentChannel.name);
        assertEquals(7L, player.currentGroupId);
    }
}
