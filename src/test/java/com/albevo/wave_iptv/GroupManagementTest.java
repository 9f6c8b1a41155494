package com.albevo.wave_iptv;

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

/** Settings > group management: editing the group order is premium; unpaid, sorting shows the paywall and edits nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GroupManagementTest {

    @Test
    public void sortingGroupsAsksForPremium() throws Exception {
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Settings binds UpdateService; Robolectric hands a bound connection only the binder it is given.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), UpdateService.class), service.onBind(null));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.MenuItem item = settings.navView.getMenu().findItem(R.id.nav_group_management);
        assertNotNull(item);
        assertTrue(settings.onNavigationItemSelected(item));
        shadowOf(Looper.getMainLooper()).idle();
        GroupManagementFragment page = (GroupManagementFragment) settings.getSupportFragmentManager().findFragmentByTag("group_management");
        assertNotNull("the group management page did not open", page);
        GroupListFragment list = page.groupListFragment;
        assertNotNull(list);
        assertTrue(list.alphabeticalSortButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertNotNull("no paywall", paywall);
        assertTrue(paywall.isShowing());
        assertFalse("editing was allowed without premium", list.premiumChecked);
        assertFalse(list.editing);
        paywall.dismiss();
        controller.pause().stop().destroy();
    }
}
