/*
 * Exercises custom groups against the app's shared database on Robolectric. Rows are written
 * through the DAOs on a worker thread via db, and the session is pointed at the new user and
 * playlist. In the first test, create then drives the management screen through its dialogs. The
 * second test skips the UI and runs the bulk toggle coroutine directly, on a screen whose
 * repository is swapped for one over the same database. Loops that sleep and then idle the main
 * looper wait for work that finishes asynchronously, such as session changes and stores. After
 * each test, reset calls LiveEpgHomeTest's stopServer.
 */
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
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.LiveEpgHomeTest;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.customgroups.BulkFilterResult;
import app.customgroups.BulkToggleJobKt;
import app.customgroups.BulkToggleMode;
import app.customgroups.ContentKey;
import app.customgroups.CustomGroupRepository;
import app.session.SessionManager;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Custom groups: the user creates a films group through the two create dialogs; it is stored for the playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CustomGroupsTest {

    /**
     * Runs work on a new single-thread executor and blocks until it returns. This keeps DAO calls
     * off the main thread. Anything work throws reaches the caller wrapped in the
     * ExecutionException from get.
     */
    private static <T> T db(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** The screen's Create, the kind dialog's Next (the kind its entry point checks), [name], Save: the name dialog, which the save closes. */
    public static AlertDialog create(CustomGroupManagementActivity screen, String name) {
        // Drains pending main-thread work first, so the click starts from a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.createGroupButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns the most recently shown dialog, so the kind dialog has to be
        // read right after the idle that showed it. The name dialog below is read the same way.
        AlertDialog kindDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // No kind is picked by hand; the positive button accepts whatever the dialog already has
        // selected.
        kindDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.dialogInputEditText)).setText(name);
        // Returns right after the save click without idling, so a caller must pump the looper
        // before the stored group can be seen.
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return nameDialog;
    }

    @Test
    public void createsACustomFilmsGroup() throws Exception {
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // insertUser returns the new row id, which then becomes the playlist's owner and the
        // session's user.
        long userId = db(() -> database.userDao().insertUser(new UserEntity("Me", "profil1")));
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.setName("Home");
        playlist.userOwnerId = userId;
        long playlistId = db(() -> database.playlistDao().insertPlaylist(playlist));
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the session's start-up values arrive first
        session.setActiveUserAndPlaylist(userId, playlistId);
        // Waits up to 3000 rounds of 20 ms, about 60 s, for the active playlist to switch. Each
        // round idles the looper so posted session updates can run.
        for (int i = 0; i < 3000 && session.getActivePlaylistId() != playlistId; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails here if the session never took the new playlist, rather than later inside the
        // screen.
        assertEquals(playlistId, session.getActivePlaylistId());

        // "entry_films" makes the screen build a films group, and the group is then looked up
        // under type "VOD".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CustomGroupManagementActivity.class)
                .putExtra("extra_entrypoint", "entry_films");
        // setup runs create, start and resume, so the create button is attached and clickable.
        ActivityController<CustomGroupManagementActivity> controller = Robolectric.buildActivity(CustomGroupManagementActivity.class, open).setup();
        create(controller.get(), "Kids films");
        GroupEntity created = null;
        // Polls up to 1000 rounds of 20 ms. Each round idles the looper, then lists the VOD groups
        // of this playlist and user and keeps the one named "Kids films".
        for (int i = 0; i < 1000 && created == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            List<GroupEntity> groups = db(() -> database.groupDao().listByPlaylistUserAndType(playlistId, userId, "VOD"));
            for (GroupEntity g : groups) if ("Kids films".equals(g.getCustomName())) created = g;
        }
        assertNotNull("the custom group was not stored", created);
        controller.pause().stop().destroy();
    }

    /** Select all on a films group whose only film is already in the custom group: it leaves the group, and one change is counted. */
    @Test
    public void bulkToggleOfAFullySelectedGroupRemovesItsFilms() throws Exception {
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        long userId = db(() -> database.userDao().insertUser(new UserEntity("Me", "profil1")));
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.setName("Home");
        playlist.userOwnerId = userId;
        long playlistId = db(() -> database.playlistDao().insertPlaylist(playlist));
        // Source films group "Action". Its generated id becomes the film's groupId and is passed
        // to bulkToggle as the group being toggled.
        GroupEntity action = new GroupEntity();
        action.playlistId = playlistId;
        action.userId = userId;
        action.type = "VOD";
        action.categoryId = "7";
        action.originalName = "Action";
        action.customName = "Action";
        long actionId = db(() -> database.groupDao().insertGroup(action));
        FilmEntity film = new FilmEntity();
        // Id 41 is reused by the custom group entry and the ContentKey below, which is what makes
        // the film count as already selected.
        film.id = 41;
        film.name = "Heat";
        film.setUserId(userId);
        film.setPlaylistId(playlistId);
        film.groupId = actionId;
        db(() -> { database.filmDao().insert(film); return null; });
        CustomGroupRepository repository = new CustomGroupRepository(database);
        // addGroup returns an object whose id is the new custom group "Picks".
        long picksId = db(() -> repository.addGroup("VOD", "Picks", userId, playlistId, false, "").id);
        db(() -> repository.addGroupEntry(picksId, userId, playlistId, "VOD", 41));

        // Only built, not taken through its lifecycle. The repository is replaced so the toggle
        // reads and writes this test's rows.
        CustomGroupManagementActivity screen = Robolectric.buildActivity(CustomGroupManagementActivity.class).get();
        screen.repository = repository;
        // runBlocking runs the suspend bulkToggle on this thread, with done passed from Java as
        // its continuation. The key set holds the single film 41.
        BulkFilterResult result = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> BulkToggleJobKt.bulkToggle(
                userId, screen, actionId, picksId, "VOD", Collections.singleton(new ContentKey("VOD", 41, playlistId)), done));
        // Film 41 was already in Picks, so the toggle removes it: one change, and Picks is left
        // with 0 entries.
        assertEquals(BulkToggleMode.REMOVE, result.getAction());
        assertEquals(1, result.getChangedCount());
        assertEquals(0, (int) db(() -> database.customGroupEntryDao().countForGroup(picksId)));
    }

    /** The session and database singletons live on between the tests of one class. */
    @After
    public void reset() throws Exception {
        // Runs after every test in the class.
        new LiveEpgHomeTest().stopServer();
    }
}
