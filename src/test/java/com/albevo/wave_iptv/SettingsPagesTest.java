/*
 * Exercises the Settings screen in three ways. The first test selects drawer entries directly and
 * checks which page fragment fills the settings container. The second unlocks cloud sync through
 * the paywall's trial and checks that a manual pull with no functions backend ends in the generic
 * error status. The third uses SettingsFlow to go from Splash to Settings and checks the visible
 * text of the playlist pages. Each direct Settings start first registers UpdateService's binder,
 * because the screen binds that service when it is set up.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Settings pages: the drawer opens on the playlist page, and its entries swap the page shown. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SettingsPagesTest {

    @Test
    public void drawerEntriesOpenTheirPages() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The settings screen binds UpdateService; Robolectric hands over the binder the service gives.
        UpdateService updates = Robolectric.buildService(UpdateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, UpdateService.class), updates.onBind(null));
        // Built with no Intent, so Settings opens on its default page.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        idle();
        // Before any drawer selection, the container holds the playlist page.
        assertTrue(page(settings) instanceof PlaylistGeneralFragment);

        open(settings, R.id.nav_preferences);
        assertTrue(page(settings) instanceof PreferencesFragment);
        assertEquals(settings.getString(R.string.menu_preferences), settings.toolbarTitle.getText().toString());
        open(settings, R.id.nav_version);
        assertTrue(page(settings) instanceof InfoHelpFragment);
        open(settings, R.id.nav_playlist_settings);
        assertTrue(page(settings) instanceof PlaylistSettingsFragment);
        // The drawer's checked item follows the last page selected.
        assertEquals(R.id.nav_playlist_settings, settings.navView.getCheckedItem().getItemId());

        // The subscription entry opens its own screen instead of a page.
        settings.onNavigationItemSelected(settings.navView.getMenu().findItem(R.id.nav_subscription));
        // Reads the started Intent right after the selection, with no idle, because this entry
        // starts its own activity at once.
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    /** Settings, cloud sync behind the paywall's trial: "Sync now" with no linked session ends with a status, not a crash. */
    @Test
    public void syncNowWithoutALinkedSessionShowsAStatus() throws Exception {
        // A user is stored and made active first, so cloud sync has a user to sync for while
        // having no linked session.
        android.app.Application ctx = RuntimeEnvironment.getApplication();
        com.albevo.wave_iptv.entity.UserEntity user = new com.albevo.wave_iptv.entity.UserEntity("Anna", "avatar_1");
        // The insert runs on another thread because Room rejects queries on the main thread by
        // default. get() waits for it and returns the new row id.
        long userId = java.util.concurrent.Executors.newSingleThreadExecutor().submit(() ->
                AppDatabase.getInstance(ctx).userDao().insertUser(user)).get();
        idle();
        app.session.SessionManager.getInstance(ctx).applyActiveUserId(userId);
        UpdateService updates = Robolectric.buildService(UpdateService.class).create().get();
        shadowOf(ctx).setComponentNameAndServiceForBindService(new android.content.ComponentName(ctx, UpdateService.class), updates.onBind(null));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // With no premium access, the first selection of cloud sync shows the paywall dialog
        // instead of the page.
        open(settings, R.id.nav_cloud_sync);
        android.app.Dialog paywall = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        paywall.findViewById(R.id.btnFreeAccess).performClick();
        idle();
        android.content.Intent trialIntent = shadowOf(settings).getNextStartedActivity();
        com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity trial =
                Robolectric.buildActivity(com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity.class, trialIntent).setup().get();
        for (int page = 0; page < 3; page++) {
            trial.nextButton.performClick();
            idle();
        }
        // Selecting the entry again after the trial steps shows the sync page itself.
        open(settings, R.id.nav_cloud_sync);
        com.albevo.wave_iptv.ui.fragments.CloudSyncFragment sync = (com.albevo.wave_iptv.ui.fragments.CloudSyncFragment) page(settings);
        sync.manualPullButton.performClick();
        // No functions backend here: the pull fails and the page says so.
        String failed = settings.getString(R.string.cloud_sync_error_generic);
        // Polls for up to 60 seconds of real time; each idle() advances the looper 100 ms and
        // sleeps 20 ms. contentEquals compares the String with the TextView's CharSequence.
        for (long end = System.currentTimeMillis() + 60000; !failed.contentEquals(sync.statusMessageText.getText()) && System.currentTimeMillis() < end; ) idle();
        assertEquals(failed, sync.statusMessageText.getText().toString());
    }

    /** Splash to Settings: the playlist pages read with their words, none of "Aucun" or "Ok", and nothing of an update shows while none runs. */
    @Test
    public void playlistPagesReadWithTheirWords() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        flow.start();
        SettingsActivity settings = flow.openSettings();
        // SettingsFlow.texts prefixes each visible TextView's text with a space, so a string
        // missing from this text is hidden or absent.
        String general = SettingsFlow.texts(flow.page(R.id.nav_playlist_general, "general").getView());
        assertTrue(general, general.contains(settings.getString(R.string.btn_mettre_a_jour_le_contenu)));
        assertTrue(general, !general.contains(settings.getString(R.string.btn_arreter_la_mise_a_jour)) && !general.contains("Aucun"));

        PlaylistSettingsFragment page = (PlaylistSettingsFragment) flow.page(R.id.nav_playlist_settings, "settings");
        // The sections fold: each header opens its own and closes the others.
        String texts = SettingsFlow.texts(page.getView());
        // Clicking each header in turn and appending the page's text after each click collects
        // every section's contents, even though only one section is open at a time.
        for (android.view.ViewGroup header : new android.view.ViewGroup[]{page.connectionHeader, page.updateHeader, page.optionsHeader}) {
            header.performClick();
            SettingsFlow.idle(500);
            texts += SettingsFlow.texts(page.getView());
        }
        for (int id : new int[]{R.string.playlist_settings_section_connection, R.string.ui_gerer_playlists, R.string.playlist_settings_manage_users,
                R.string.playlist_settings_manage_content, R.string.playlist_settings_section_update, R.string.ui_mettre_a_jour_maintenant,
                R.string.ui_options, R.string.playlist_settings_auto_update_active_only, R.string.playlist_settings_update_on_startup}) {
            assertTrue(settings.getString(id) + " is not in" + texts, texts.contains(settings.getString(id)));
        }
        assertTrue(texts, !texts.contains(settings.getString(R.string.btn_arreter_la_mise_a_jour)));

        String test = SettingsFlow.texts(flow.page(R.id.nav_connection_test, "connection_test").getView());
        // Empty TextViews still add a space, so runs of spaces are collapsed before comparing. The
        // page must then read exactly its start label.
        assertEquals(" " + settings.getString(R.string.connection_test_start), test.replaceAll("  +", " "));
        flow.stop();
    }

    /**
     * Selects the drawer entry through the activity's listener and then idles once, so the
     * fragment transaction has run before page() reads the container.
     */
    private static void open(SettingsActivity settings, int itemId) throws InterruptedException {
        settings.onNavigationItemSelected(settings.navView.getMenu().findItem(itemId));
        idle();
    }

    private static Fragment page(SettingsActivity settings) {
        return settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /**
     * Advances the main looper 100 ms and sleeps 20 ms of real time, so background threads can
     * post their results before the next step.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Thread.sleep(20);
    }
}
