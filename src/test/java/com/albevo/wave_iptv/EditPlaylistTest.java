/*
 * Drives EditPlaylistActivity under Robolectric in two ways: directly, by storing a profile and
 * playlist in the Room database and opening the editor with a "playlist_id" extra, and through the
 * app's own screens, where SettingsFlow goes from the splash screen into Settings and the Manage
 * playlists list, whose row edit button starts the editor. Database reads and writes go through bg
 * on a worker thread, while idle moves the main looper forward in small steps so that asynchronous
 * loads and saves can land. Most waits poll a condition under a 60-second wall-clock cap. The
 * database and session singletons are reset after each test.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Edit a playlist: the stored values fill the form, and a renamed playlist and its typed EPG URL are saved; the manage and edit pages read with their words. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EditPlaylistTest {

    /** The app's singletons outlive a Robolectric test; the next test starts from its own data. */
    @org.junit.After
    public void forgetSingletons() {
        // Closing the shared database and clearing the session singleton keep the rows and active
        // profile of one test from reaching the next, since Robolectric keeps static state across
        // tests in the same class.
        AppDatabase.closeDatabase();
        app.session.SessionManager.instance = null;
    }

    @Test
    public void renamesAStoredPlaylist() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The fill gives the playlist an M3U type, a list URL and an EPG URL; storedPlaylist
        // itself supplies the name "Old name" and a new owner profile.
        long id = storedPlaylist(db, p -> {
            p.setServerUrl("http://127.0.0.1:1/list.m3u");
            p.setType("M3U");
            p.setEpgUrl("http://127.0.0.1:1/old.xml");
        });
        // openEditor returns only once the stored name has reached the form, so the field checks
        // below read loaded values rather than empty inputs.
        ActivityController<EditPlaylistActivity> controller = openEditor(id);
        EditPlaylistActivity activity = controller.get();
        assertEquals("Old name", String.valueOf(activity.playlistNameInput.getText()));
        assertEquals("http://127.0.0.1:1/list.m3u", String.valueOf(activity.m3uUrlInput.getText()));
        assertEquals("the stored EPG URL fills its field", "http://127.0.0.1:1/old.xml", String.valueOf(activity.epgUrlInput.getText()));

        // The EPG field is changed before saveRenamed presses Save, so a single save carries both
        // the new name and the new EPG URL.
        activity.epgUrlInput.setText("http://127.0.0.1:1/new.xml");
        saveRenamed(activity, db, id);
        // Each read goes through bg because Room refuses queries on the main thread.
        assertEquals("New name", bg(() -> db.playlistDao().findById(id).getName()));
        assertEquals("http://127.0.0.1:1/new.xml", bg(() -> db.playlistDao().findById(id).getEpgUrl()));
        // The activity finishes asynchronously after a save, so the loop keeps pumping the looper
        // until it does or 60 seconds pass.
        for (long end = System.currentTimeMillis() + 60000; !activity.isFinishing() && System.currentTimeMillis() < end; ) idle();
        assertTrue("the screen stays open after saving", activity.isFinishing());
        // The controller is taken through pause, stop and destroy inside the test, so the activity
        // is released before forgetSingletons closes the database.
        controller.pause().stop().destroy();
    }

    /** A stored playlist without a type (shown as Xtream): the form shows its server, user and password, and a rename keeps them. */
    @Test
    public void untypedPlaylistKeepsItsCredentials() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Setting the fields directly leaves the type unset, which is the case this test covers.
        long id = storedPlaylist(db, p -> {
            p.serverUrl = "http://127.0.0.1:1";
            p.username = "joe";
            p.password = "pw";
        });
        ActivityController<EditPlaylistActivity> controller = openEditor(id);
        EditPlaylistActivity activity = controller.get();
        // Joining the three fields with spaces checks them in one assertion; an empty field would
        // show up as a double space.
        assertEquals("http://127.0.0.1:1 joe pw", activity.serverUrlInput.getText() + " " + activity.usernameInput.getText() + " " + activity.passwordInput.getText());

        saveRenamed(activity, db, id);
        PlaylistEntity saved = bg(() -> db.playlistDao().findById(id));
        // Name, server, user and password are all read back from the stored row, so the save is
        // shown to replace only the name.
        assertEquals("New name http://127.0.0.1:1 joe pw", saved.getName() + " " + saved.serverUrl + " " + saved.username + " " + saved.password);
        controller.pause().stop().destroy();
    }

    /** Splash, Settings, Manage playlists, a row's edit button: the edit page reads with its words. */
    @Test
    public void editPageReadsWithItsWords() throws Exception {
        // flow.base is the prefix of the list URL that the expected page text ends with.
        SettingsFlow flow = new SettingsFlow();
        flow.start();
        PlaylistManagementActivity list = openManagement(flow).get();
        // Under Robolectric a click that starts an activity does not launch it, so the editor is
        // built below from the intent that SettingsFlow.next takes from the list screen.
        list.playlistRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnEditPlaylist).performClick();
        EditPlaylistActivity activity = Robolectric.buildActivity(EditPlaylistActivity.class, SettingsFlow.next(list, 3000)).setup().get();
        // The flow's playlist is named "list", and the wait ends once that name has loaded into
        // the form.
        for (long end = System.currentTimeMillis() + 60000; !"list".equals(String.valueOf(activity.playlistNameInput.getText())) && System.currentTimeMillis() < end; ) idle();
        // Collapsing each run of two or more spaces into one keeps the comparison independent of
        // how many empty pieces fall between words.
        String texts = SettingsFlow.texts(activity.findViewById(android.R.id.content)).replaceAll("  +", " ");
        // Only the two ends of the page are checked: first the title, the name, both type choices
        // and the list URL, and last the EPG sources label and the cancel and save buttons.
        assertTrue(texts, texts.startsWith(" " + activity.getString(R.string.edit_playlist_title) + " list "
                + activity.getString(R.string.edit_playlist_type_m3u) + " " + activity.getString(R.string.edit_playlist_type_xtream) + " " + flow.base + "/list.m3u"));
        assertTrue(texts, texts.endsWith(" " + activity.getString(R.string.edit_playlist_epg_sources) + " "
                + activity.getString(R.string.btn_annuler) + " " + activity.getString(R.string.btn_enregistrer)));
        flow.stop();
    }

    /** Splash, Settings, Manage playlists, a row's edit button: Save with the name cleared says so and stores nothing. */
    @Test
    public void emptyNameSaveShowsItsMessage() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        flow.start();
        // This test opens Settings itself and then calls manage, which does the same as
        // openManagement.
        flow.openSettings();
        PlaylistManagementActivity list = manage(flow).get();
        list.playlistRecyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnEditPlaylist).performClick();
        EditPlaylistActivity activity = Robolectric.buildActivity(EditPlaylistActivity.class, SettingsFlow.next(list, 3000)).setup().get();
        for (long end = System.currentTimeMillis() + 60000; !"list".equals(String.valueOf(activity.playlistNameInput.getText())) && System.currentTimeMillis() < end; ) idle();
        // With the name cleared, Save must refuse: the toast text, the stored name and the
        // still-open screen are each checked below.
        activity.playlistNameInput.setText("");
        activity.saveButton.performClick();
        SettingsFlow.idle(1000);
        assertEquals(activity.getString(R.string.error_nom_vide_edit), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The name is read back from the database on a worker thread and must still be "list".
        assertEquals("list", bg(() -> AppDatabase.getInstance(activity).playlistDao().findById(activity.playlistId).getName()));
        assertTrue("the screen stays", !activity.isFinishing());
        flow.stop();
    }

    /** Splash, Settings, the playlist page's "Manage playlists": the row and the footer read with their words, and each row action has its own icon. */
    @Test
    public void rowsAndFooterReadWithTheirWords() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        flow.start();
        ActivityController<PlaylistManagementActivity> controller = openManagement(flow);
        PlaylistManagementActivity activity = controller.get();
        RecyclerView list = activity.playlistRecyclerView;
        // The first row's text is compared whole: name, active marker, profile line, URL and an
        // expiry label ending in "N/A", with the double space before the colon part of the
        // expected text.
        String row = SettingsFlow.texts(list.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(" list " + activity.getString(R.string.ui_active) + " Profile: " + activity.getString(R.string.btn_profil_principal) + " " + flow.base + "/list.m3u "
                + activity.getString(R.string.ui_date_dexpiration) + "  : N/A", row);
        // Position 1 is the footer row for adding a playlist, after the one stored playlist.
        assertEquals(" " + activity.getString(R.string.ui_ajouter_une_playlist), SettingsFlow.texts(list.findViewHolderForAdapterPosition(1).itemView));
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        java.util.Set<Integer> icons = new java.util.HashSet<>();
        // Each action view's drawable is cast to GradientDrawable and its default color is
        // collected, so a set of size 3 means the three actions use three distinct colors.
        for (int id : new int[]{R.id.btnEditPlaylist, R.id.btnDeletePlaylist, R.id.btnSetActive}) {
            icons.add(((android.graphics.drawable.GradientDrawable) ((android.widget.ImageView) first.findViewById(id)).getDrawable()).getColor().getDefaultColor());
        }
        assertEquals("edit, delete and activate show one icon each", 3, icons.size());
        controller.pause().stop().destroy();
        flow.stop();
    }

    /** Splash, the films screen's Settings, the playlist page's connection section, its "Manage playlists" button. */
    static ActivityController<PlaylistManagementActivity> openManagement(SettingsFlow flow) throws Exception {
        flow.openSettings();
        return manage(flow);
    }

    /** In the open Settings: the playlist page's connection section, its "Manage playlists" button. */
    static ActivityController<PlaylistManagementActivity> manage(SettingsFlow flow) throws Exception {
        // The connection header is clicked before Manage playlists, as that button belongs to the
        // connection section.
        PlaylistSettingsFragment page = (PlaylistSettingsFragment) flow.page(R.id.nav_playlist_settings, "settings");
        page.connectionHeader.performClick();
        page.managePlaylistsButton.performClick();
        ActivityController<PlaylistManagementActivity> controller = Robolectric.buildActivity(PlaylistManagementActivity.class, SettingsFlow.next(flow.settings, 3000)).setup();
        PlaylistManagementActivity activity = controller.get();
        activity.layoutManager.smoothScrollEnabled = false;
        // The list is ready once it has at least two children, the playlist row and the footer;
        // SettingsFlow.layout then lays it out so that positions 0 and 1 can be looked up.
        for (long end = System.currentTimeMillis() + 60000; activity.playlistRecyclerView.getChildCount() < 2 && System.currentTimeMillis() < end; ) idle();
        SettingsFlow.layout(activity.playlistRecyclerView);
        return controller;
    }

    /** A new profile's playlist "Old name", the rest as [fill] sets it: its id. */
    private static long storedPlaylist(AppDatabase db, java.util.function.Consumer<PlaylistEntity> fill) throws Exception {
        // Each call inserts a new profile named "Anna", and the playlist is tied to it through
        // userOwnerId.
        long userId = bg(() -> db.userDao().insertUser(new UserEntity("Anna", "avatar_1")));
        PlaylistEntity p = new PlaylistEntity();
        p.setName("Old name");
        p.setUserOwnerId(userId);
        // fill runs after the name and owner are set, so it could replace them; the callers here
        // set only URLs, type and credentials.
        fill.accept(p);
        // The id returned by insertPlaylist is what openEditor passes as the "playlist_id" extra.
        return bg(() -> db.playlistDao().insertPlaylist(p));
    }

    /** The edit page of playlist [id], once its stored name shows. */
    private static ActivityController<EditPlaylistActivity> openEditor(long id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPlaylistActivity.class).putExtra("playlist_id", id);
        ActivityController<EditPlaylistActivity> controller = Robolectric.buildActivity(EditPlaylistActivity.class, intent).setup();
        EditPlaylistActivity activity = controller.get();
        // The loop ends when "Old name" shows or after 60 seconds; on a timeout the caller's
        // assertions fail with whatever the form holds.
        for (long end = System.currentTimeMillis() + 60000; !"Old name".equals(String.valueOf(activity.playlistNameInput.getText())) && System.currentTimeMillis() < end; ) idle();
        return controller;
    }

    /** Renames the page's playlist "New name", saves, and waits until that name is stored. */
    private static void saveRenamed(EditPlaylistActivity activity, AppDatabase db, long id) throws Exception {
        activity.playlistNameInput.setText("New name");
        activity.saveButton.performClick();
        // The stop condition reads the database rather than the form, so the loop ends only once
        // the save has reached storage.
        for (long end = System.currentTimeMillis() + 60000; !"New name".equals(bg(() -> db.playlistDao().findById(id).getName())) && System.currentTimeMillis() < end; ) idle();
    }

    /** Room refuses the main thread, as on a device. */
    private static <T> T bg(java.util.concurrent.Callable<T> work) throws Exception {
        // Each call submits to a fresh single-thread executor and blocks on get, so the caller
        // receives the result, or the work's exception wrapped in an ExecutionException.
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static void idle() throws InterruptedException {
        // One waiting step moves the main looper's clock 100 ms and runs the tasks due by then,
        // then sleeps 20 ms of real time so that worker threads can post their results; with that
        // sleep alone, a 60-second loop makes at most 3000 steps.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(20);
    }
}
