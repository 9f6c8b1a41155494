/*
 * Opens Settings on Robolectric, goes to group management and clicks the fifth row of its list.
 * The test then checks that a dialog is showing and that no activity was started. Before Settings
 * is built, WorkManager is initialized with a synchronous executor if it is not already. The
 * shadow application is also told which binder to return when UpdateService is bound.
 */
package com.albevo.wave_iptv.ui.activities;

import com.albevo.wave_iptv.GroupManagementFragment;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.UpdateService;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Settings > group management > name rules: the rules are premium; unpaid, the tab shows the paywall and the rules screen stays shut. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NameRulesTest {

    @Test
    public void nameRulesTabAsksForPremium() throws Exception {
        // The isInitialized guard matters because WorkManager.initialize throws if it runs twice
        // in one process. SynchronousExecutor runs queued work inline.
        if (!WorkManager.isInitialized()) WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Settings binds UpdateService; Robolectric hands a bound connection only the binder it is given.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        // Maps UpdateService's component to the binder from service.onBind(null), so Settings'
        // bindService call delivers a connection.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), UpdateService.class), service.onBind(null));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Asserting non-null before selecting gives a clear failure if the menu item is missing.
        android.view.MenuItem item = settings.navView.getMenu().findItem(R.id.nav_group_management);
        assertNotNull(item);
        // The call returns true when the item is handled. The idle that follows commits the
        // fragment transaction, so the fragment can then be found by its tag.
        assertTrue(settings.onNavigationItemSelected(item));
        shadowOf(Looper.getMainLooper()).idle();
        GroupManagementFragment page = (GroupManagementFragment) settings.getSupportFragmentManager().findFragmentByTag("group_management");
        assertNotNull("the group management page did not open", page);
        // Position 4 is the fifth row, which this test treats as the name rules tab. Scrolling and
        // idling lets the list lay out and bind that row; without it,
        // findViewHolderForAdapterPosition can return null.
        page.recyclerView.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView.ViewHolder tab = page.recyclerView.findViewHolderForAdapterPosition(4);
        assertNotNull("no name rules tab", tab);
        assertTrue(tab.itemView.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertNotNull("no paywall", paywall);
        assertTrue(paywall.isShowing());
        // getNextStartedActivity is null when no activity intent was recorded, which shows the
        // rules screen was never launched.
        org.junit.Assert.assertNull("the rules screen opened without premium", shadowOf(settings).getNextStartedActivity());
        // The paywall is dismissed before the activity is destroyed.
        paywall.dismiss();
        controller.pause().stop().destroy();
    }
}
