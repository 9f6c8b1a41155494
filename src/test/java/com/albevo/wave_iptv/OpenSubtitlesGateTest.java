package com.albevo.wave_iptv;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** OpenSubtitles is premium: the player switches it off for an unpaid user who had it on. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class OpenSubtitlesGateTest {

    @Test
    public void playerTurnsOpenSubtitlesOffForAnUnpaidUser() {
        try {
            androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        } catch (IllegalStateException startedByAnEarlierTestOfThisJvm) {
        }
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("open_subtitles", Context.MODE_PRIVATE).edit().putBoolean("open_subtitles_enabled", true).commit();
        Intent intent = new Intent(app, VideoPlayerActivity.class)
                .putExtra("filmId", 7).putExtra("filmName", "Film")
                .putExtra("userId", 1L).putExtra("playlistId", 1L);
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).create();
        assertFalse(app.getSharedPreferences("open_subtitles", Context.MODE_PRIVATE).getBoolean("open_subtitles_enabled", true));
        controller.destroy();
    }
}
