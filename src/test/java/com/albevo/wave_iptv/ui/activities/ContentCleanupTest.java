/*
 * Stores a user, an M3U playlist and two channels, then makes them the session's active user and
 * playlist. It opens PlaylistContentManagementActivity and waits for the fragment's channels row
 * to show "2". It then clicks that row's delete button, confirms with the dialog's positive
 * button, and waits until the channel table is empty. Database work runs through bg, and idle
 * advances the main looper by 100 ms and sleeps 20 ms, so posted UI work and background threads
 * both move on. Each wait is bounded by 60 seconds of wall-clock time.
 */
package com.albevo.wave_iptv.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.PlaylistContentManagementFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import app.contentmanagement.state.ContentType;
import app.session.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Content clean-up: the active playlist's channels are counted, and the confirmed delete removes them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ContentCleanupTest {

    @Test
    public void deletesTheActivePlaylistsChannels() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long userId = bg(() -> db.userDao().insertUser(new UserEntity("Anna", "avatar_1")));
        PlaylistEntity p = new PlaylistEntity();
        p.setName("List");
        p.setServerUrl("http://127.0.0.1:1/list.m3u");
        p.setType("M3U");
        p.setUserOwnerId(userId);
        long playlistId = bg(() -> db.playlistDao().insertPlaylist(p));
        for (int i = 1; i <= 2; i++) {
            ChaineTVEntity c = new ChaineTVEntity();
            // Explicit channel ids 1 and 2.
            c.channelId = i;
            // The DAO binds playlistId to the user column and position to the playlist column.
            c.playlistId = userId;
            c.position = playlistId;
            c.name = "Channel " + i;
            bg(() -> { db.chaineTVDao().insertOne(c); return null; });
        }
        SessionManager session = SessionManager.getInstance(app);
        // The looper is idled once after the session is created and before the active ids are
        // applied.
        idle();
        session.applyActiveUserId(userId);
        session.applyActivePlaylistId(playlistId);

        ActivityController<PlaylistContentManagementActivity> controller =
                Robolectric.buildActivity(PlaylistContentManagementActivity.class).setup();
        PlaylistContentManagementActivity activity = controller.get();
        PlaylistContentManagementFragment page = (PlaylistContentManagementFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.playlistContentManagementFragmentContainer);
        PlaylistContentManagementFragment.ContentRow channels = page.getContentRows().get(ContentType.CHANNELS);
        // contentEquals compares the CharSequence directly. The loop ends on "2" or after 60
        // seconds, and the assertion below then reports the last text.
        for (long end = System.currentTimeMillis() + 60000; !"2".contentEquals(channels.getCountText().getText()) && System.currentTimeMillis() < end; ) idle();
        assertEquals("2", channels.getCountText().getText().toString());

        channels.getDeleteButton().performClick();
        idle();
        // The latest dialog is the confirmation the delete click opened. It is cast to the
        // androidx AlertDialog to reach its buttons.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The count is read through bg on each turn until it reaches 0 or 60 seconds pass.
        for (long end = System.currentTimeMillis() + 60000; bg(() -> db.chaineTVDao().getCount()) > 0 && System.currentTimeMillis() < end; ) idle();
        assertEquals(0, (int) bg(() -> db.chaineTVDao().getCount()));
        // The activity's lifecycle is wound down so it does not outlive the test.
        controller.pause().stop().destroy();
    }

    /** Room refuses the main thread, as on a device. */
    private static <T> T bg(java.util.concurrent.Callable<T> work) throws Exception {
        // Each call makes a new executor. get() blocks until the work ends and rethrows its
        // failure wrapped in an ExecutionException.
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static void idle() throws InterruptedException {
        // idleFor advances the main looper's clock by 100 ms and runs what came due. The sleep
        // gives background threads time to progress.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(20);
    }
}
