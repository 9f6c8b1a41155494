package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Edit a playlist: the stored values fill the form, and a renamed playlist and its typed EPG URL are saved. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EditPlaylistTest {

    @Test
    public void renamesAStoredPlaylist() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long userId = bg(() -> db.userDao().insertUser(new UserEntity("Anna", "avatar_1")));
        PlaylistEntity p = new PlaylistEntity();
        p.setName("Old name");
        p.setServerUrl("http://127.0.0.1:1/list.m3u");
        p.setType("M3U");
        p.setEpgUrl("http://127.0.0.1:1/old.xml");
        p.setUserOwnerId(userId);
        long id = bg(() -> db.playlistDao().insertPlaylist(p));

        Intent intent = new Intent(app, EditPlaylistActivity.class).putExtra("playlist_id", id);
        ActivityController<EditPlaylistActivity> controller = Robolectric.buildActivity(EditPlaylistActivity.class, intent).setup();
        EditPlaylistActivity activity = controller.get();
        for (long end = System.currentTimeMillis() + 60000; !"Old name".equals(String.valueOf(activity.playlistNameInput.getText())) && System.currentTimeMillis() < end; ) idle();
        assertEquals("Old name", String.valueOf(activity.playlistNameInput.getText()));
        assertEquals("http://127.0.0.1:1/list.m3u", String.valueOf(activity.m3uUrlInput.getText()));
        assertEquals("the stored EPG URL fills its field", "http://127.0.0.1:1/old.xml", String.valueOf(activity.epgUrlInput.getText()));

        activity.playlistNameInput.setText("New name");
        activity.epgUrlInput.setText("http://127.0.0.1:1/new.xml");
        activity.saveButton.performClick();
        for (long end = System.currentTimeMillis() + 60000; !"New name".equals(bg(() -> db.playlistDao().findById(id).getName())) && System.currentTimeMillis() < end; ) idle();
        assertEquals("New name", bg(() -> db.playlistDao().findById(id).getName()));
        assertEquals("http://127.0.0.1:1/new.xml", bg(() -> db.playlistDao().findById(id).getEpgUrl()));
        for (long end = System.currentTimeMillis() + 60000; !activity.isFinishing() && System.currentTimeMillis() < end; ) idle();
        assertTrue("the screen stays open after saving", activity.isFinishing());
        controller.pause().stop().destroy();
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
