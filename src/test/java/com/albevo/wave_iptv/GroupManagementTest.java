/*
 * Drives the settings pages through a SettingsFlow, first without paying and then behind a trial
 * started from the paywall dialog. Helpers lay out a group list, select and move its first group
 * with OK and the D-pad, rename a row with a long press, and read the order both on screen and
 * from the groups table. The tests check that a moved order survives reopening the page, that
 * reset restores the playlist's order, and that the guide's group list shows the moves and
 * renames. Each test leaves singletons and a server behind, so reset stops them.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.SettingsFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Settings > group management, live tab: unpaid, OK on a group shows the paywall; behind the
 * trial, OK selects a group, D-pad down moves it, OK ends the move, a long press renames another,
 * and the guide's group list follows; the page opened again shows the moved order, and its
 * reset button brings back the playlist's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GroupManagementTest {

    static View row(RecyclerView list, int position) throws Exception {
        // The list is laid out first because findViewHolderForAdapterPosition finds no holder for
        // a row that has not been laid out, and the call would then throw.
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A long press on the group's row, the new name, OK. */
    static void rename(GroupListFragment list, int position, String name) throws Exception {
        row(list.recyclerView, position).performLongClick();
        idle(500);
        // The long press is expected to open an AlertDialog holding the name field.
        AlertDialog rename = (AlertDialog) dialog();
        find(rename.getWindow().getDecorView(), android.widget.EditText.class).setText(name);
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1500);
    }

    /** OK on the first group, D-pad down, OK. */
    static void moveFirstDown(GroupListFragment list) throws Exception {
        // Selects the group only when premium is active, so callers start the trial first; without
        // it the paywall opens and editing stays false.
        row(list.recyclerView, 0).performClick();
        idle(300);
        assertTrue("OK did not select the group", list.editing);
        View selected = row(list.recyclerView, 0);
        selected.requestFocus();
        // D-pad down on the selected row moves the group one place down, so the OK on row 1 lands
        // on the moved group and ends the move.
        selected.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        idle(1000);
        row(list.recyclerView, 1).performClick();
        idle(1000);
    }

    /** The first two rows shown, then the first two groups in the stored order. */
    static String order(GroupListFragment list) throws Exception {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 2; i++) s.append(((TextView) row(list.recyclerView, i).findViewById(R.id.tvGroupName)).getText()).append(';');
        android.database.Cursor c = off(() -> AppDatabase.getInstance(list.requireContext()).getOpenHelper().getReadableDatabase()
                .query("SELECT originalName FROM groups WHERE type = 'LIVE' ORDER BY displayOrder LIMIT 2"));
        // For example, after one move down: "Yak Sports;Zebra News; stored Yak Sports;Zebra
        // News;".
        for (s.append(" stored "); c.moveToNext(); ) s.append(c.getString(0)).append(';');
        c.close();
        return s.toString();
    }

    /** The trial, session and database singletons go, so the next test starts unpaid. */
    @After
    public void reset() throws Exception { new LiveEpgHomeTest().stopServer(); }

    @Test
    public void aMovedOrderStaysOnReopeningAndTheResetButtonBringsBackThePlaylists() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        flow.start();
        flow.openSettings();
        // Unpaid, OK on the first live group opens the paywall, and trialFrom starts the trial
        // from it.
        row(GuideSettingsGroupsTest.liveGroups(flow).recyclerView, 0).performClick();
        idle(300);
        flow.trialFrom(dialog());
        moveFirstDown(GuideSettingsGroupsTest.liveGroups(flow));
        // Reopening the page makes the list read the order back from storage.
        flow.page(R.id.nav_group_visibility, "group_visibility");
        GroupListFragment list = GuideSettingsGroupsTest.liveGroups(flow);
        assertEquals("Yak Sports;Zebra News; stored Yak Sports;Zebra News;", order(list));
        assertEquals(View.VISIBLE, list.resetOrderButton.getVisibility());
        // Reset puts Zebra News first again, as the playlist had it.
        list.resetOrderButton.performClick();
        idle(1500);
        assertEquals("Zebra News;Yak Sports; stored Zebra News;Yak Sports;", order(list));
        flow.stop();
    }

    @Test
    public void groupsAreMovedAndRenamedBehindTheTrial() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        flow.start();
        flow.openSettings();
        GroupManagementFragment page = (GroupManagementFragment) flow.page(R.id.nav_group_management, "group_management");
        // Position 2 is the tab whose first group is Zebra News, in the playlist's order.
        page.onPosition(2);
        idle(1500);
        GroupListFragment list = page.groupListFragment;
        assertEquals("Zebra News", ((TextView) row(list.recyclerView, 0).findViewById(R.id.tvGroupName)).getText().toString());
        row(list.recyclerView, 0).performClick();
        idle(300);
        Dialog paywall = dialog();
        assertTrue("no paywall", paywall.isShowing());
        assertFalse("editing was allowed without premium", list.editing);
        flow.trialFrom(paywall);

        // The page and its list are fetched again after the trial instead of reusing the earlier
        // references.
        page = (GroupManagementFragment) flow.page(R.id.nav_group_management, "group_management");
        page.onPosition(2);
        idle(1500);
        list = page.groupListFragment;
        moveFirstDown(list);
        assertFalse(list.editing);
        // Row 2 holds "Xeno Kids", which must no longer show in the guide.
        rename(list, 2, "Kids Corner");
        // The settings screen is paused and stopped so the guide can be launched from the films
        // screen.
        flow.settingsController.pause().stop();

        flow.films.findViewById(R.id.menuChainesClickable).performClick();
        Intent live = next(flow.films, 3000);
        ActivityController<MainActivity2> guide = Robolectric.buildActivity(MainActivity2.class, live).setup();
        idle(6000);
        EpgFragment epg = (EpgFragment) guide.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        StringBuilder names = new StringBuilder();
        for (Object g : ((app.epg.ChannelGroupAdapter) epg.recyclerViewChannelGroups.getAdapter()).getGroups()) {
            com.albevo.wave_iptv.entity.GroupEntity group = (com.albevo.wave_iptv.entity.GroupEntity) g;
            // A non-empty custom name is shown in place of the original name, as the guide shows
            // it.
            names.append(group.customName == null || group.customName.isEmpty() ? group.originalName : group.customName).append(';');
        }
        String shown = names.toString();
        // Yak Sports ahead of Zebra News shows that the moved order reached the guide.
        assertTrue(shown, shown.indexOf("Yak Sports") >= 0 && shown.indexOf("Yak Sports") < shown.indexOf("Zebra News"));
        assertTrue(shown, shown.contains("Kids Corner") && !shown.contains("Xeno Kids"));
        guide.pause().stop().destroy();
        flow.server.stop(0);
    }
}
