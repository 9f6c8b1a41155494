/*
 * Robolectric tests of the channel-visibility page in Settings. The first test seeds a user, an
 * active playlist and one visible live group in Room, points the session at them, binds
 * UpdateService, opens the page from the navigation menu and polls until a "News" tab appears;
 * pressing the list's reset-order button must then show a paywall dialog. The second test uses
 * SettingsFlow to open the same page and checks the toggle-all label once the list has loaded.
 * After each test the shared singletons are reset through LiveEpgHomeTest's cleanup.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import app.epg.TimeRange;
import app.session.SessionManager;

/** Settings > channels: the active playlist's live groups are the tabs; unpaid, changing visibility asks for premium. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChannelVisibilityTest {

    /**
     * Runs the work on a new single-thread executor and blocks on get(), so Room calls run off the
     * calling thread; an exception thrown by the work comes back wrapped in an ExecutionException.
     */
    private static <T> T db(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Test
    public void liveGroupsAreTabsAndEditsAskForPremium() throws Exception {
        // Clearing the delegate first lets initialize run even when an earlier test in this JVM
        // already set WorkManager up; the SynchronousExecutor runs queued work inline.
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        AppDatabase database = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // The returned row id becomes the owner id of both the playlist and the group.
        long userId = db(() -> database.userDao().insertUser(new UserEntity("Me", "profil1")));
        PlaylistEntity playlist = new PlaylistEntity();
        playlist.setName("Home");
        playlist.userOwnerId = userId;
        playlist.setActive(true);
        long playlistId = db(() -> database.playlistDao().insertPlaylist(playlist));
        GroupEntity news = new GroupEntity();
        news.playlistId = playlistId;
        news.userId = userId;
        // A visible LIVE group whose custom name is "News" is the one the tab label check below
        // waits for.
        news.type = "LIVE";
        news.categoryId = "1";
        news.originalName = "News";
        news.customName = "News";
        news.accentColor = "";
        news.isVisible = true;
        db(() -> database.groupDao().insertGroup(news));
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        // Idling first lets queued start-up values land, so they do not overwrite the user and
        // playlist applied next.
        shadowOf(Looper.getMainLooper()).idle(); // the session's start-up values arrive first
        // What setActiveUserAndPlaylist applies once it has checked the owner (on the main thread here).
        session.applyActiveUserId(userId);
        session.applyActivePlaylistId(playlistId);

        // Settings binds UpdateService; Robolectric hands a bound connection only the binder it is given.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // Without this mapping the settings screen's bind call never gets a connected binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), UpdateService.class), service.onBind(null));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Asserting the return value fails early if the menu item is missing or the selection is
        // not handled.
        assertTrue(settings.onNavigationItemSelected(settings.navView.getMenu().findItem(R.id.nav_channel_visibility_management)));
        shadowOf(Looper.getMainLooper()).idle();
        ChannelVisibilityManagementFragment page = (ChannelVisibilityManagementFragment) settings.getSupportFragmentManager().findFragmentByTag("channel_visibility_management");
        assertNotNull("the channels page did not open", page);
        List<String> labels = new ArrayList<>();
        // Tabs fill in asynchronously from the database, so this polls up to 1000 times, sleeping
        // 20 ms and draining the main looper each pass (about 20 s at most); page.tabs is copied
        // before reading so a change to it during the loop does not disturb the iteration.
        for (int i = 0; i < 1000 && !labels.contains("News"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            labels.clear();
            for (TimeRange tab : new ArrayList<>(page.tabs)) labels.add(tab.label);
        }
        assertTrue("tabs: " + labels, labels.contains("News"));
        shadowOf(Looper.getMainLooper()).idle();
        // The list for the selected tab's group is a child fragment inside channelListContainer.
        ChannelVisibilityListFragment list = (ChannelVisibilityListFragment) page.getChildFragmentManager().findFragmentById(R.id.channelListContainer);
        assertNotNull("no channel list for the group", list);
        // performClick returns true only if a click listener is attached, so this also checks that
        // the button is wired.
        assertTrue(list.resetOrderButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The session has no premium, so the newest dialog is expected to be the paywall.
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertNotNull("no paywall", paywall);
        assertTrue(paywall.isShowing());
        paywall.dismiss();
        // Tearing the activity down keeps it from outliving the test.
        controller.pause().stop().destroy();
    }

    /** A group with every channel shown: the toggle-all button offers "Hide all". */
    @Test
    public void toggleAllOffersHideAllWhenNoChannelIsHidden() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        flow.start();
        flow.openSettings();
        ChannelVisibilityManagementFragment page = (ChannelVisibilityManagementFragment) flow.page(R.id.nav_channel_visibility_management, "channel_visibility_management");
        ChannelVisibilityListFragment list = (ChannelVisibilityListFragment) page.getChildFragmentManager().findFragmentById(R.id.channelListContainer);
        // The label is read only once items have loaded and the button is enabled.
        LiveEpgHomeTest.waitFor(() -> !list.items.isEmpty() && list.toggleAllButton.isEnabled());
        assertEquals("Hide all", list.toggleAllButton.getText().toString());
        flow.stop();
    }

    /** The trial, session and database singletons live on between the tests of one class. */
    @After
    public void reset() throws Exception {
        // The same cleanup LiveEpgHomeTest uses is reused here so each test starts fresh.
        new LiveEpgHomeTest().stopServer();
    }
}
