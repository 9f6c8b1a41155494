package com.albevo.wave_iptv.tvhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** TV home: a film program picked on the launcher's home row opens the app at that film. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TvHomeChannelsTest {

    @Test
    public void homeProgramOpensTheSplashWithItsTarget() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long userId = bg(() -> db.userDao().insertUser(new UserEntity("Anna", "avatar_1")));
        PlaylistEntity p = new PlaylistEntity();
        p.setName("List");
        p.setServerUrl("http://127.0.0.1:1/list.m3u");
        p.setType("M3U_URL");
        p.setUserOwnerId(userId);
        long playlistId = bg(() -> db.playlistDao().insertPlaylist(p));

        Intent program = new Intent(app, TvHomeVodLauncherActivity.class)
                .putExtra("tv_home_destination", "film")
                .putExtra("tv_home_user_id", userId)
                .putExtra("tv_home_playlist_id", playlistId)
                .putExtra("tv_home_content_id", "42")
                .putExtra("tv_home_resume_position_ms", 65000L)
                .putExtra("tv_home_should_resume", true);
        ActivityController<TvHomeVodLauncherActivity> controller = Robolectric.buildActivity(TvHomeVodLauncherActivity.class, program).setup();
        TvHomeVodLauncherActivity launcher = controller.get();
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            next = shadowOf(launcher).getNextStartedActivity();
            if (next == null) Thread.sleep(20);
        }
        assertNotNull("the home program opened nothing", next);
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("film", next.getStringExtra("tv_home_destination"));
        assertEquals(playlistId, next.getLongExtra("tv_home_playlist_id", -1));
        assertEquals("42", next.getStringExtra("tv_home_content_id"));
        assertEquals(65000L, next.getLongExtra("tv_home_resume_position_ms", 0));
        assertTrue(launcher.isFinishing());
        controller.pause().stop().destroy();
    }

    /** Room refuses the main thread, as on a device. */
    private static <T> T bg(java.util.concurrent.Callable<T> work) throws Exception {
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
    }
}
