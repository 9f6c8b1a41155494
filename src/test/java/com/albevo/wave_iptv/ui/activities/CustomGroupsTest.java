package com.albevo.wave_iptv.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.session.SessionManager;

/** Custom groups: the user creates a films group through the two create dialogs; it is stored for the playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CustomGroupsTest {

    private static <T> T db(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void createsACustomFilmsGroup() throws Exception {
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        long userId = db(() -> database.userDao().insertUser(new UserEntity("Me", "profil1")));
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.setName("Home");
        playlist.userOwnerId = userId;
        long playlistId = db(() -> database.playlistDao().insertPlaylist(playlist));
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the session's start-up values arrive first
        session.setActiveUserAndPlaylist(userId, playlistId);
        for (int i = 0; i < 3000 && session.getActivePlaylistId() != playlistId; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(playlistId, session.getActivePlaylistId());

        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomGroupManagementActivity.class)
                .putExtra("extra_entrypoint", "entry_films");
        ActivityController<CustomGroupManagementActivity> controller = Robolectric.buildActivity(CustomGroupManagementActivity.class, open).setup();
        CustomGroupManagementActivity screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        create(screen, "Kids films");
        GroupEntity created = null;
        for (int i = 0; i < 1000 && created == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            List<GroupEntity> groups = db(() -> database.groupDao().listByPlaylistUserAndType(playlistId, userId, "VOD"));
            for (GroupEntity g : groups) if ("Kids films".equals(g.getCustomName())) created = g;
        }
        assertNotNull("the custom group was not stored", created);
        controller.pause().stop().destroy();
    }

    /** The create button, then its two dialogs: the kind the screen was opened for, then the name. */
    public static void create(CustomGroupManagementActivity screen, String name) {
        assertTrue(screen.createGroupButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog kindDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        kindDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.dialogInputEditText)).setText(name);
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
