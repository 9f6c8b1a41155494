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

/** Settings > group visibility: the parental lock is premium; unpaid, the paywall shows and the lock holds. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GroupParentalLockTest {

    @Test
    public void parentalLockAsksForPremium() throws Exception {
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Settings binds UpdateService; Robolectric hands a bound connection only the binder it is given.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), UpdateService.class), service.onBind(null));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.MenuItem item = settings.navView.getMenu().findItem(R.id.nav_group_visibility);
        assertNotNull(item);
        assertTrue(settings.onNavigationItemSelected(item));
        shadowOf(Looper.getMainLooper()).idle();
        GroupVisibilityFragment page = (GroupVisibilityFragment) settings.getSupportFragmentManager().findFragmentByTag("group_visibility");
        assertNotNull("the group visibility page did not open", page);
        GroupVisibilityListFragment list = page.listFragment;
        assertNotNull(list);
        assertTrue(list.parentalButton.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertNotNull("no paywall", paywall);
        assertTrue(paywall.isShowing());
        assertFalse("the lock opened without premium", list.dataLoadFailed);
        paywall.dismiss();
        controller.pause().stop().destroy();
    }
}
