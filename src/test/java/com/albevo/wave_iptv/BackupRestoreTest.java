package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.SettingsFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Settings > preferences > backup now: unpaid, the paywall shows and nothing is written; behind
 * the trial a backup file is written where the restore looks for backups, and its time shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BackupRestoreTest {

    @Test
    public void backupNowWritesTheFileTheRestoreReads() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        flow.start();
        flow.openSettings();
        PreferencesFragment page = (PreferencesFragment) flow.page(R.id.nav_preferences, "preferences");
        String never = ((TextView) page.requireView().findViewById(R.id.tvBackupStatus)).getText().toString();
        assertTrue(page.requireView().findViewById(R.id.layoutBackupNow).performClick());
        idle(500);
        Dialog paywall = dialog();
        assertTrue("no paywall", paywall.isShowing() && paywall.findViewById(R.id.btnFreeAccess) != null);
        assertTrue("a backup was written without premium", app.util.AppUtils.listBackupFiles(flow.settings).isEmpty());
        flow.trialFrom(paywall);

        page = (PreferencesFragment) flow.page(R.id.nav_preferences, "preferences");
        page.requireView().findViewById(R.id.layoutBackupNow).performClick();
        idle(3000);
        assertEquals(1, app.util.AppUtils.listBackupFiles(flow.settings).size());
        String status = ((TextView) page.requireView().findViewById(R.id.tvBackupStatus)).getText().toString();
        assertNotEquals(never, status);
        assertFalse(status.isEmpty());
        flow.stop();
    }
}
