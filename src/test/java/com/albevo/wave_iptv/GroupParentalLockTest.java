/*
 * Drives the Settings screens end to end under Robolectric to check the per-group parental lock.
 * The lock button first meets the paywall. After the trial, it creates a PIN, and a long press
 * locks a group in the group_locks table. A later visit refuses a wrong PIN and opens on the right
 * one. Then the live guide must hide the locked group's channels until the same PIN is typed.
 * typePin stands in for the user in any PIN dialog, and locks reads the stored lock rows back
 * through the database.
 */
package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.SettingsFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Settings > group visibility: the parental lock is premium (paywall); behind the trial its button
 * has a PIN created, a long press locks a group (group_locks, lock icon), and on the next visit a
 * wrong PIN is refused and the right one unlocks the list; in the live guide the locked group asks
 * for the PIN and the right one shows its channels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GroupParentalLockTest {

    /**
     * Walks the dialog's view tree breadth first and sets every EditText it finds to the same pin,
     * so a PIN field and its confirmation both get it. It then presses the positive button and
     * idles 1500 so callers can check the outcome at once.
     */
    static void typePin(Dialog dialog, String pin) throws Exception {
        java.util.ArrayDeque<View> todo = new java.util.ArrayDeque<>();
        todo.add(dialog.getWindow().getDecorView());
        while (!todo.isEmpty()) {
            View v = todo.poll();
            if (v instanceof EditText) ((EditText) v).setText(pin);
            else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) todo.add(((ViewGroup) v).getChildAt(i));
        }
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1500);
    }

    /**
     * Returns each group_locks row as "groupId=isLocked;": a single row with group 12 locked reads
     * "12=1;", and an empty table gives "". Row order is whatever the query returns, as it has no
     * ORDER BY.
     */
    static String locks() throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        return off(() -> {
            StringBuilder sb = new StringBuilder();
            android.database.Cursor c = db.getOpenHelper().getReadableDatabase().query("SELECT groupId, isLocked FROM group_locks");
            while (c.moveToNext()) sb.append(c.getLong(0)).append('=').append(c.getInt(1)).append(';');
            c.close();
            return sb.toString();
        });
    }

    @Test
    public void parentalLockAsksForPremiumThenForThePin() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        flow.start();
        flow.openSettings();
        GroupVisibilityFragment page = (GroupVisibilityFragment) flow.page(R.id.nav_group_visibility, "group_visibility");
        GroupVisibilityListFragment list = page.listFragment;
        // performClick returns true only when a click listener is set, so this also proves the
        // button is wired.
        assertTrue(list.parentalButton.performClick());
        idle(300);
        Dialog paywall = dialog();
        assertTrue("no paywall", paywall.isShowing());
        assertFalse("the lock opened without premium", list.parentalUnlocked);
        flow.trialFrom(paywall);

        page = (GroupVisibilityFragment) flow.page(R.id.nav_group_visibility, "group_visibility");
        // The page is fetched again after the trial and moved to position 2, then idled so its
        // list fragment has loaded before it is read.
        page.onPosition(2);
        idle(1500);
        list = page.listFragment;
        list.parentalButton.performClick();
        idle(800);
        // First use after the trial, so this dialog creates the PIN rather than checking it.
        typePin(dialog(), "2468");
        assertTrue("the new PIN did not open the parental lock", list.parentalUnlocked);
        RecyclerView rows = list.recyclerView;
        layout(rows);
        // A long press on the first row is the gesture that locks its group; the row is laid out
        // again afterwards so the lock icon is bound.
        rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        idle(1500);
        layout(rows);
        assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivLockIndicator).getVisibility());
        String locked = locks();
        // Only the last row is checked, so the locked group must be the last one the query
        // returns.
        assertTrue(locked, locked.endsWith("=1;"));

        page = (GroupVisibilityFragment) flow.page(R.id.nav_group_visibility, "group_visibility");
        page.onPosition(2);
        idle(1500);
        list = page.listFragment;
        assertFalse(list.parentalUnlocked);
        list.parentalButton.performClick();
        idle(800);
        Dialog verify = dialog();
        // The same dialog object gets both tries, so the right PIN only works if a wrong one
        // leaves that dialog usable.
        typePin(verify, "1111");
        assertFalse("a wrong PIN opened the lock", list.parentalUnlocked);
        typePin(verify, "2468");
        assertTrue("the right PIN did not open the lock", list.parentalUnlocked);
        flow.settingsController.pause().stop();

        // The live guide: the locked group shows its placeholder, its row asks for the PIN, the
        // right one shows its channels.
        long lockedId = Long.parseLong(locked.substring(0, locked.indexOf('=')));
        flow.films.findViewById(R.id.menuChainesClickable).performClick();
        // The click on the films screen's channels entry started an intent; next() takes it so the
        // guide activity is built from it.
        ActivityController<MainActivity2> guide = Robolectric.buildActivity(MainActivity2.class, next(flow.films, 3000)).setup();
        idle(6000);
        EpgFragment epg = (EpgFragment) guide.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("the guide does not start on the locked group", lockedId, epg.selectedGroupId);
        // With the lock in place, the guide must show the placeholder and list no channels for its
        // selected group.
        assertTrue("the locked group's channels show", epg.lockedPlaceholderShown && epg.displayedChannels.isEmpty());
        RecyclerView groups = epg.recyclerViewChannelGroups;
        layout(groups);
        // The drawer row is found by group id, so the test does not depend on where the locked
        // group sits in the list.
        int row = ((app.epg.ChannelGroupAdapter) groups.getAdapter()).indexOfGroupId(lockedId);
        groups.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle(1000);
        Dialog pin = dialog();
        assertTrue("the guide opened a locked group without the PIN", pin.isShowing() && epg.displayedChannels.isEmpty());
        typePin(pin, "2468");
        idle(2000);
        StringBuilder names = new StringBuilder();
        for (Object c : epg.displayedChannels) names.append(((EpgFragment.SimpleChannel) c).getName()).append(';');
        assertEquals(lockedId, epg.selectedGroupId);
        // The locked group's channels, in display order, once the right PIN is accepted.
        assertEquals("FR| Alpha Info;FR| Bravo Journal;", names.toString());
        guide.pause().stop().destroy();
        flow.server.stop(0);
    }
}
