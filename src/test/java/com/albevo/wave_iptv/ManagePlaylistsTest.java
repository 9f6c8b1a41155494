/*
 * Drives the playlist management screen under Robolectric against the app's Room database and
 * session singletons. Each test inserts a profile and two playlists on a worker thread, makes the
 * first playlist active through SessionManager, then builds PlaylistManagementActivity and clicks
 * buttons inside its RecyclerView rows. The screen loads and saves off the main thread, so every
 * check polls: idle advances the main looper and sleeps, and an iteration cap makes a broken
 * screen fail instead of hang. The After method must run between tests so one test's rows and
 * session never reach the next.
 */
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

/** Manage playlists: the user's playlists are listed, "set active" makes another one active, "delete" removes one. */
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
        // Each insert runs through bg, and the row ids it returns are kept to activate, click and
        // look up those rows later.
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
        // Waits for three laid-out children, up to 1000 rounds of 100 ms looper time plus 20 ms
        // real sleep each, since the rows arrive only after the background load.
        for (int i = 0; i < 1000 && list.getChildCount() < 3; i++) idle();
        // Three items are the two inserted playlists plus the trailing footer, so position 1 is
        // expected to hold the playlist inserted second.
        assertEquals("two playlist rows and the add footer", 3, activity.adapter.getItemCount());
        View secondRow = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Second", ((android.widget.TextView) secondRow.findViewById(R.id.tvPlaylistName)).getText().toString());

        // The click must reach the session; the loop allows up to 2000 rounds because the save
        // runs off the main thread.
        secondRow.findViewById(R.id.btnSetActive).performClick();
        for (int i = 0; i < 2000 && session.getActivePlaylistId() != second; i++) idle();
        assertEquals(second, session.getActivePlaylistId());
        // The saving flag must fall back to false before the rows are checked and clicked again.
        for (int i = 0; i < 1000 && activity.isSaving; i++) idle();
        assertEquals(false, activity.isSaving);
        // The rows show the new active playlist at once, and the first row can be made active again.
        for (int i = 0; i < 200 && indicator(list, 0) != View.GONE; i++) idle();
        assertEquals(View.GONE, indicator(list, 0));
        // indicator returns -1 for a row that is not bound, which equals neither GONE nor VISIBLE,
        // so each loop keeps idling until the row is rebound with its new mark.
        for (int i = 0; i < 200 && indicator(list, 1) != View.VISIBLE; i++) idle();
        assertEquals(View.VISIBLE, indicator(list, 1));
        // Row 0 must be bound again before its button is fetched, since
        // findViewHolderForAdapterPosition returns null for an unbound row and the click would
        // throw.
        for (int i = 0; i < 200 && indicator(list, 0) != View.GONE; i++) idle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnSetActive).performClick();
        for (int i = 0; i < 2000 && session.getActivePlaylistId() != first; i++) idle();
        assertEquals(first, session.getActivePlaylistId());
        // Runs the activity through pause, stop and destroy so it does not outlive the singletons
        // the After method clears.
        controller.pause().stop().destroy();
    }

    @Test
    public void deletesAPlaylistWithItsChannels() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long userId = bg(() -> db.userDao().insertUser(new UserEntity("Anna", "avatar_1")));
        long first = bg(() -> db.playlistDao().insertPlaylist(playlist("First", userId)));
        long second = bg(() -> db.playlistDao().insertPlaylist(playlist("Second", userId)));
        // One channel is stored under the second playlist so the delete can be shown to remove its
        // channels as well.
        ChaineTVEntity channel = new ChaineTVEntity();
        channel.channelId = 1;
        // The DAO binds playlistId to the user column and position to the playlist column.
        channel.playlistId = userId;
        channel.position = second;
        channel.name = "Channel";
        // The block ends with return null so the insert fits Callable and can go through bg.
        bg(() -> { db.chaineTVDao().insertOne(channel); return null; });
        SessionManager session = SessionManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        idle();
        session.applyActiveUserId(userId);
        session.applyActivePlaylistId(first);

        ActivityController<PlaylistManagementActivity> controller =
                Robolectric.buildActivity(PlaylistManagementActivity.class).setup();
        PlaylistManagementActivity activity = controller.get();
        activity.layoutManager.smoothScrollEnabled = false;
        RecyclerView list = activity.playlistRecyclerView;
        for (int i = 0; i < 1000 && list.getChildCount() < 3; i++) idle();
        // Delete is clicked on position 1, the second playlist; nothing is removed until the
        // confirmation below is accepted.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btnDeletePlaylist).performClick();
        android.app.AlertDialog confirm = null;
        // The dialog may show only after a looper pass, so the latest AlertDialog is read again
        // after each idle, up to 500 rounds.
        for (int i = 0; i < 500 && confirm == null; i++) { idle(); confirm = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(); }
        assertNotNull("the delete is confirmed first", confirm);
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Each round queries findById again on a worker thread until the second playlist is gone.
        for (int i = 0; i < 1000 && bg(() -> db.playlistDao().findById(second)) != null; i++) idle();
        assertEquals(null, bg(() -> db.playlistDao().findById(second)));
        // countForPlaylist takes userId then the playlist id, the same swap used when the channel
        // was built; zero means its channels went with the playlist.
        assertEquals(0, (int) bg(() -> db.chaineTVDao().countForPlaylist(userId, second)));
        // Two items remain: the first playlist and the footer.
        for (int i = 0; i < 500 && activity.adapter.getItemCount() != 2; i++) idle();
        assertEquals("one playlist row and the add footer", 2, activity.adapter.getItemCount());
        controller.pause().stop().destroy();
    }

    /** The row's active mark, -1 while the row is laid out again or scrolled back into view. */
    private static int indicator(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Scrolling to the missing row brings it back into layout, so a later call can find it;
        // until then -1 is returned.
        if (row == null) list.scrollToPosition(position);
        return row == null ? -1 : row.itemView.findViewById(R.id.tvPlaylistActiveIndicator).getVisibility();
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
        // Blocks on get, so the caller sees the result, or the work's failure wrapped in an
        // ExecutionException, before going on.
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static void idle() throws InterruptedException {
        // The main looper's clock moves 100 ms and runs what falls due; the real 20 ms sleep lets
        // worker threads, which that fake clock does not drive, make progress.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(20);
    }
}
