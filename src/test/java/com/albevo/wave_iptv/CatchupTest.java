package com.albevo.wave_iptv;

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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", "http://127.0.0.1:9/live/user/pass/42.ts")
                .putExtra("channelName", "News").putExtra("actualChannelId", 42).putExtra("playlistId", 3L);
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();
        long end = System.currentTimeMillis() - 3_600_000L;
        EpgProgram past = new EpgProgram("1", "Evening news", "", end - 1_800_000L, end, false);
        player.playCatchup(past, player.currentChannelEntity);
        shadowOf(Looper.getMainLooper()).idle();
        String playing = player.player.getCurrentMediaItem().localConfiguration.uri.toString();
        assertTrue(playing, playing.startsWith("http://127.0.0.1:9/"));
        assertTrue(playing, playing.contains("timeshift") && playing.contains("username=user") || playing.contains("/timeshift/user/pass/"));
        assertTrue(playing, playing.contains("42"));
    }
}
