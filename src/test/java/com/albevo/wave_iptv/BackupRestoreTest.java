package com.albevo.wave_iptv;

import static com.albevo.wave_iptv.SettingsFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Settings > preferences > backup now: unpaid, the paywall shows and nothing is written; behind
 * the trial a backup file is written where the restore looks for backups, and its time shows.
 * The restore (the connection slide's, as Manage playlists' "Add a playlist" opens it) gives each setting back its type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BackupRestoreTest {

    @After
    public void stopServer() throws Exception {
        new WatchChannelTest().stopServer();
    }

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

    /**
     * "Add to history after" 30 s (a Long), backup now, then its restore: a channel plays from the guide and the delay is still
     * 30 s. The restore is the connection slide's, behind the trial (Preferences' own restore row asks for an access code's premium).
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
    public void aRestoredBackupKeepsTheHistoryDelayAndTheGuidePlays() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        MainActivity2 home = flow.openSettingsFromGuide();
        flow.premiumRow(R.id.layoutHistoryThreshold); // behind the trial
        shadowOf(((app.dialog.AppDialog) dialog()).controller.listView).performItemClick(2); // "30s"
        flow.page(R.id.nav_preferences, "preferences").requireView().findViewById(R.id.layoutBackupNow).performClick();
        idle(3000);
        PlaylistManagementActivity manage = EditPlaylistTest.manage(flow).get();
        manage.playlistRecyclerView.findViewHolderForAdapterPosition(manage.adapter.getItemCount() - 1).itemView.findViewById(R.id.btnAddPlaylistFooter).performClick();
        AppIntroActivity intro = org.robolectric.Robolectric.buildActivity(AppIntroActivity.class, next(manage, 2000)).setup().get();
        idle(500);
        intro.connectionMenuFragment.restoreBackupButton.performClick();
        Intent picker = next(intro, 2000);
        shadowOf(intro).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(app.util.AppUtils.listBackupFiles(intro).get(0).uri));
        Intent restart = next(intro, 5000);
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName()); // restored
        flow.settingsController.pause().stop().destroy();
        LiveEpgHomeTest.homeController.restart().resume();
        VideoPlayerActivity_TV player = WatchChannelTest.playAurora(home);
        assertEquals("Aurora News 24", player.currentChannel.name);
        assertEquals(30_000L, player.getMinWatchDurationMs());
    }

    /** A backup over 8 KB whose setting holds accented words gives them back unchanged. */
    @Test
    public void aLargeBackupRestoresItsAccentedTextUnchanged() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        String label = "é".repeat(6000); // 12,000 bytes from an odd offset: an é straddles the 8 KB boundary
        java.io.File file = new java.io.File(context.getCacheDir(), "wave_backup_accents.json");
        java.nio.file.Files.write(file.toPath(), ("{\"version\":1,\"settings\":{\"display_name\":\"" + label
                + "\"},\"types\":{\"display_name\":\"String\"}}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        app.util.AppUtils.restoreBackup(context, android.net.Uri.fromFile(file));
        assertEquals(label, app.util.AppUtils.prefs(context).getString("display_name", null));
    }
}
