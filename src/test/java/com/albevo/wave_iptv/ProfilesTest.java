/*
 * Exercises profile handling end to end under Robolectric. It covers creating a profile with an
 * avatar, gating a profile behind its parental PIN, listing a profile created through the real
 * screens once its onboarding is left, and deleting a profile together with its playlist content.
 * Database reads and writes run on single-thread executors, off the main thread. The screens post
 * their results back to the main looper, so each wait loop alternates sleeping or idling with a
 * check and gives up after a bounded number of rounds. After each test the database and session
 * singletons are reset.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Profiles: a new one is saved with its avatar and opens its onboarding; one with a PIN opens only with that PIN. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ProfilesTest {

    /** The app's singletons outlive a Robolectric test; the next test starts from its own data. */
    @org.junit.After
    public void forgetSingletons() {
        AppDatabase.closeDatabase();
        app.session.SessionManager.instance = null;
    }

    @Test
    public void newProfileIsSavedWithItsAvatar() throws Exception {
        ActivityController<AddEditProfileActivity> controller =
                Robolectric.buildActivity(AddEditProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddEditProfileActivity.class)).setup();
        AddEditProfileActivity screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.nameInput.setText("Kids");
        screen.onSelected(R.drawable.profil8);
        screen.saveButton.performClick();
        UserEntity saved;
        Intent next = null;
        // Saving finishes asynchronously, so this polls up to 1000 rounds of 20 ms, about 20
        // seconds, for the next started activity.
        for (int i = 0; i < 1000 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        // The lookup runs on its own executor thread rather than on the main thread.
        saved = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> AppDatabase.getInstance(screen).userDao().findByName("Kids")).get();
        assertNotNull("the profile was not stored", saved);
        assertEquals("profil8", saved.getAvatar());
        assertNotNull("no onboarding for the new profile", next);
        assertEquals(AppIntroActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 makes a missing user_id extra fail instead of matching by accident.
        assertEquals(saved.getUserId(), next.getLongExtra("user_id", -1));
        controller.pause().stop().destroy();
    }

    @Test
    public void aProfileWithAPinOpensOnlyWithItsPin() throws Exception {
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        java.util.concurrent.ExecutorService io = java.util.concurrent.Executors.newSingleThreadExecutor();
        // insertUser returns the new row id, which links the parental code and later finds the
        // profile in the list.
        long kid = io.submit(() -> database.userDao().insertUser(new UserEntity("Kid", "profil2"))).get();
        com.albevo.wave_iptv.entity.ParentalCodeEntity code = new com.albevo.wave_iptv.entity.ParentalCodeEntity();
        code.userId = kid;
        code.pinCode = "4321";
        code.isActive = true;
        // The active code is saved before the screen is built, so the profile list is loaded with
        // the lock already in place.
        io.submit(() -> database.parentalCodeDao().saveCode(code)).get();
        ActivityController<ProfileSelectionActivity> controller = Robolectric.buildActivity(ProfileSelectionActivity.class).setup();
        ProfileSelectionActivity screen = controller.get();
        UserEntity profile = null;
        for (int i = 0; i < 1000 && profile == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // The adapter's list is copied before it is scanned, so the loop does not walk a list
            // that the loading code may be replacing.
            for (Object o : new java.util.ArrayList<>(screen.profileAdapter.profiles)) if (((UserEntity) o).getUserId() == kid) profile = (UserEntity) o;
        }
        assertNotNull("the profile is not listed", profile);
        final UserEntity kidProfile = profile;
        boolean[] opened = {false};
        // The unlock check is called directly; the one-element array lets the callback lambda
        // record whether the profile was opened.
        screen.ensurePinUnlocked(kidProfile, () -> opened[0] = true);
        androidx.appcompat.app.AlertDialog dialog = null;
        for (int i = 0; i < 1000 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing()) dialog = (androidx.appcompat.app.AlertDialog) latest;
        }
        assertNotNull("no PIN asked", dialog);
        android.widget.EditText pin = null;
        // A breadth-first walk from the dialog's decor view takes the first EditText it meets as
        // the PIN field.
        java.util.ArrayDeque<android.view.View> todo = new java.util.ArrayDeque<>();
        todo.add(dialog.getWindow().getDecorView());
        while (!todo.isEmpty() && pin == null) {
            android.view.View v = todo.poll();
            if (v instanceof android.widget.EditText) pin = (android.widget.EditText) v;
            else if (v instanceof android.view.ViewGroup) for (int c = 0; c < ((android.view.ViewGroup) v).getChildCount(); c++) todo.add(((android.view.ViewGroup) v).getChildAt(c));
        }
        pin.setText("1111");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong PIN gives nothing to wait for, so a fixed 25 rounds, about half a second, pass
        // before checking that nothing opened.
        for (int i = 0; i < 25; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertFalse("a wrong PIN opened the profile", opened[0]);
        // The same dialog and field are reused, so the test relies on the prompt staying open
        // after the wrong PIN.
        pin.setText("4321");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 1000 && !opened[0]; i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue("the right PIN did not open the profile", opened[0]);
        controller.pause().stop().destroy();
    }

    /** Splash, the films menu's Profile entry, the add tile (both pages read with their words): a new profile whose onboarding is left shows in the list at once. */
    @Test
    public void aNewProfileIsListedWhenItsScreenCloses() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        FilmsActivity films = flow.start();
        films.findViewById(R.id.menuProfileClickable).performClick();
        // The intent that the films screen started is used to build profile selection the way the
        // menu entry would.
        ProfileSelectionActivity selection = Robolectric.buildActivity(ProfileSelectionActivity.class, SettingsFlow.next(films, 3000)).setup().get();
        RecyclerView list = selection.profilesRecyclerView;
        // Waits up to 60 seconds for position 1 to be bound; that tile is the one whose avatar
        // opens the editor.
        for (long end = System.currentTimeMillis() + 60000; list.findViewHolderForAdapterPosition(1) == null && System.currentTimeMillis() < end; ) SettingsFlow.idle(100);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivProfileAvatar).performClick();
        Intent add = SettingsFlow.next(selection, 3000);
        AddEditProfileActivity editor = Robolectric.buildActivity(AddEditProfileActivity.class, add).setup().get();
        // Both pages read with their words: the selection's button, the editor's title, hint and buttons.
        assertTrue(SettingsFlow.texts(selection.manageProfilesButton), SettingsFlow.texts(selection.manageProfilesButton).contains("Gérer les playlists"));
        // The four labels are joined with "|" so that a single assertion shows every mismatched
        // word at once.
        assertEquals("Profil|Nom du profil|Enregistrer|Annuler", editor.titleView.getText() + "|" + editor.nameLayout.getHint() + "|" + editor.saveButton.getText() + "|" + editor.cancelButton.getText());
        for (long end = System.currentTimeMillis() + 60000; editor.avatarList.getChildCount() == 0 && System.currentTimeMillis() < end; ) SettingsFlow.idle(100);
        editor.nameInput.setText("Zoe");
        // The first avatar in the list is chosen, so the test does not depend on how many avatars
        // exist.
        editor.avatarList.getChildAt(0).performClick();
        editor.saveButton.performClick();
        Intent onboarding = SettingsFlow.next(editor, 10000);
        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, onboarding).setup().get();
        SettingsFlow.idle(500);
        // The user leaves the new profile's onboarding; Android hands each screen's result back.
        intro.onBackPressed();
        shadowOf(editor).receiveResult(onboarding, shadowOf(intro).getResultCode(), shadowOf(intro).getResultIntent());
        shadowOf(selection).receiveResult(add, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The list is read by its texts and polled up to 60 seconds for the new name after the
        // results are delivered.
        for (long end = System.currentTimeMillis() + 60000; !SettingsFlow.texts(list).contains("Zoe") && System.currentTimeMillis() < end; ) SettingsFlow.idle(100);
        assertTrue(SettingsFlow.texts(list), SettingsFlow.texts(list).contains("Zoe"));
        // The flow's server is stopped here because this test never destroys its activities
        // through a controller.
        flow.server.stop(0);
    }

    /** The delete icon of a profile whose playlist holds a film, a series and a channel, then "Supprimer": the profile and its content go. */
    @Test
    public void aProfileWithContentIsDeleted() throws Exception {
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        java.util.concurrent.ExecutorService io = java.util.concurrent.Executors.newSingleThreadExecutor();
        long kid = io.submit(() -> database.userDao().insertUser(new UserEntity("Kid", "profil2"))).get();
        // Raw SQL fills only the columns the test needs, through the writable database of the same
        // Room instance.
        androidx.sqlite.db.SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        io.submit(() -> {
            // Playlist 40 is owned by the new profile, and each content row below points at both
            // that profile and that playlist.
            db.execSQL("INSERT INTO playlists (playlistId, userOwnerId, name, isActive) VALUES (40, ?, 'Kid TV', 1)", new Object[]{kid});
            for (String table : new String[]{"films", "series", "chaines_tv"}) {
                // The same id of 1 in films, series and chaines_tv is allowed because each table
                // has its own keys.
                db.execSQL("INSERT INTO " + table + " (id, userId, playlistId, nom) VALUES (1, ?, 40, 'One')", new Object[]{kid});
            }
        }).get();
        ActivityController<ProfileSelectionActivity> controller = Robolectric.buildActivity(ProfileSelectionActivity.class).setup();
        ProfileSelectionActivity screen = controller.get();
        RecyclerView list = screen.profilesRecyclerView;
        int row = -1;
        for (long end = System.currentTimeMillis() + 60000; row < 0 && System.currentTimeMillis() < end; ) {
            SettingsFlow.idle(100);
            // A row counts as found only when the profile is in the adapter and its view holder is
            // bound, since the delete icon is clicked on that holder.
            for (int p = 0; p < screen.profileAdapter.profiles.size(); p++) {
                if (((UserEntity) screen.profileAdapter.profiles.get(p)).getUserId() == kid && list.findViewHolderForAdapterPosition(p) != null) row = p;
            }
        }
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.ivDeleteProfile).performClick();
        SettingsFlow.idle(300);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        boolean gone = false;
        for (long end = System.currentTimeMillis() + 20000; !gone && System.currentTimeMillis() < end; ) {
            SettingsFlow.idle(100);
            // Deletion is checked by name in the database, polled up to 20 seconds.
            gone = io.submit(() -> database.userDao().findByName("Kid") == null).get();
        }
        // An extra half second lets the list refresh before its texts are checked.
        SettingsFlow.idle(500);
        assertTrue("the profile was not deleted", gone);
        assertFalse(SettingsFlow.texts(list), SettingsFlow.texts(list).contains("Kid"));
        for (String table : new String[]{"films", "series", "chaines_tv"}) {
            // Each content table must hold no rows for the deleted user id; try-with-resources
            // closes every cursor.
            try (android.database.Cursor c = io.submit(() -> db.query("SELECT COUNT(*) FROM " + table + " WHERE userId = ?", new Object[]{kid})).get()) {
                c.moveToFirst();
                assertEquals(table, 0, c.getInt(0));
            }
        }
        controller.pause().stop().destroy();
    }
}
