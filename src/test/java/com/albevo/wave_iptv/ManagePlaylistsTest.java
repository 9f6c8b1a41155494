package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import app.session.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Manage playlists: the user's playlists are listed, and "set active" makes another one active. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ManagePlaylistsTest {

    /** The app's singletons outlive a Robolectric test; the next test starts from its own data. */
    @After
    public void forgetSingletons() {
        com.albevo.wave_iptv.AppDatabase.closeDatabase();
        app.session.SessionManager.instance = null;
    }

    @Test
    public void listsPlaylistsAndActivatesTheChosenOne() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long userId = bg(() -> db.userDao().insertUser(new UserEntity("Anna", "avatar_1")));
        long first = bg(() -> db.playlistDao().insertPlaylist(playlist("First", userId)));
        long second = bg(() -> db.playlistDao().insertPlaylist(playlist("Second", userId)));
        SessionManager session = SessionManager.getInstance(app);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the session's start-up values arrive first
        idle(); // lets the session's own start-up posts land before the profile is chosen
        session.applyActiveUserId(userId);
        session.applyActivePlaylistId(first);

        ActivityController<PlaylistManagementActivity> controller =
                Robolectric.buildActivity(PlaylistManagementActivity.class).setup();
        PlaylistManagementActivity activity = controller.get();
        // Under Robolectric's frame clock a smooth scroll towards the focused row never settles.
        activity.layoutManager.smoothScrollEnabled = false;
        RecyclerView list = activity.playlistRecyclerView;
        for (int i = 0; i < 1000 && list.getChildCount() < 3; i++) idle();
        assertEquals("two playlist rows and the add footer", 3, activity.adapter.getItemCount());
        View secondRow = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Second", ((android.widget.TextView) secondRow.findViewById(R.id.tvPlaylistName)).getText().toString());

        secondRow.findViewById(R.id.btnSetActive).performClick();
        for (int i = 0; i < 2000 && session.getActivePlaylistId() != second; i++) idle();
        assertEquals(second, session.getActivePlaylistId());
        for (int i = 0; i < 1000 && activity.isSaving; i++) idle();
        assertEquals(false, activity.isSaving);
        controller.pause().stop().destroy();
    }

    private static PlaylistEntity playlist(String name, long userId) {
        PlaylistEntity p = new PlaylistEntity();
        p.setName(name);
        p.setServerUrl("http://127.0.0.1:1/" + name + ".m3u");
        p.setType("m3u");
        p.setUserOwnerId(userId);
        return p;
    }

    /** Room refuses the main thread, as on a device. */
    private static <T> T bg(java.util.concurrent.Callable<T> work) throws Exception {
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(20);
    }
}
