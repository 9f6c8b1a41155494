package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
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

/** Settings > preferences > backup now: backups are premium; unpaid, the refusal shows and nothing is written. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BackupRestoreTest {

    @Test
    public void backupNowAsksForPremium() throws Exception {
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Settings binds UpdateService; Robolectric hands a bound connection only the binder it is given.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), UpdateService.class), service.onBind(null));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.onNavigationItemSelected(settings.navView.getMenu().findItem(R.id.nav_preferences)));
        shadowOf(Looper.getMainLooper()).idle();
        PreferencesFragment page = (PreferencesFragment) settings.getSupportFragmentManager().findFragmentByTag("preferences");
        assertNotNull("the preferences page did not open", page);
        assertTrue(page.requireView().findViewById(R.id.layoutBackupNow).performClick());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertNotNull("no premium refusal", refusal);
        assertTrue(refusal.isShowing());
        assertEquals(0L, settings.getSharedPreferences("IPTVPrefs", 0).getLong("backup_last_at", 0L));
        java.io.File[] backups = app.util.AppUtils.backupDirectory(settings).listFiles();
        assertFalse("a backup was written", backups != null && backups.length > 0);
        refusal.dismiss();
        controller.pause().stop().destroy();
    }
}
