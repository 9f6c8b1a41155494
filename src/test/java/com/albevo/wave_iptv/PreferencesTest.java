/*
 * Exercises Settings pages under Robolectric, mostly the preferences page. The first test binds
 * UpdateService, opens the text size, theme and language rows and checks what lands in
 * SharedPreferences, the theme row showing a dialog while unpaid. The other tests go through
 * SettingsFlow: one picks a guide card size behind the trial and reopens Settings to see it kept;
 * the last finds rows by title, checks the unpaid paywall, takes the trial, stores a startup
 * screen, opens the buffer dialog and the theme studio, and checks Splash's start intent. The
 * After method clears the trial and the view-model factory between tests.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Settings > preferences: the language is chosen from its dialog and stored; the theme choice is premium. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PreferencesTest {

    @After
    public void dropTheTrial() throws Exception {
        new LiveEpgHomeTest().stopServer(); // the trial and the singletons the next test would inherit
        // The view models' factory keeps the first test's Application: the theme studio would save into it.
        java.lang.reflect.Field factory = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("_instance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    @Test
    public void languageIsStoredAndThemeAsksForPremium() throws Exception {
        // WorkManager runs work inline through a SynchronousExecutor, installed after its delegate
        // is cleared.
        androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Settings binds UpdateService; Robolectric hands a bound connection only the binder it is given.
        UpdateService service = Robolectric.buildService(UpdateService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(), UpdateService.class), service.onBind(null));
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // true means the drawer item was handled; the idle that follows lets the fragment
        // transaction commit before findFragmentByTag.
        assertTrue(settings.onNavigationItemSelected(settings.navView.getMenu().findItem(R.id.nav_preferences)));
        shadowOf(Looper.getMainLooper()).idle();
        PreferencesFragment page = (PreferencesFragment) settings.getSupportFragmentManager().findFragmentByTag("preferences");
        assertNotNull("the preferences page did not open", page);

        // The text size row opens its page; a size chosen there is stored and checked.
        assertTrue(page.requireView().findViewById(R.id.layoutTextSize).performClick());
        // The looper pass commits the text size page so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        TextSizeSettingsFragment sizes = (TextSizeSettingsFragment) settings.getSupportFragmentManager().findFragmentByTag("text_size_settings");
        assertTrue(sizes.requireView().findViewById(R.id.layoutTextSizeLarge).performClick());
        // The choice is stored as "large" under ui_text_size in IPTVPrefs.
        assertEquals("large", settings.getSharedPreferences("IPTVPrefs", 0).getString("ui_text_size", null));
        assertEquals(View.VISIBLE, sizes.largeCheck.getVisibility());
        // Popping the back stack returns to the preferences page, whose rows are clicked next.
        settings.getSupportFragmentManager().popBackStackImmediate();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.requireView().findViewById(R.id.layoutThemeChoice).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Unpaid, the theme row must show a dialog; dismissing it keeps it from being mistaken for
        // the language dialog read next.
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertNotNull("the theme choice opened without premium", refusal);
        assertTrue(refusal.isShowing());
        refusal.dismiss();

        View language = page.requireView().findViewById(R.id.layoutLanguageSelector);
        assertTrue(language.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The list is reached through AppDialog's controller; item 2 is picked and the positive
        // button confirms it.
        shadowOf(((app.dialog.AppDialog) dialog).controller.listView).performItemClick(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The language goes to a different file than the text size: wave_iptv_prefs, key
        // selected_language, value "es".
        assertEquals("es", settings.getSharedPreferences("wave_iptv_prefs", 0).getString("selected_language", null));
        controller.pause().stop().destroy();
    }

    /** Behind the trial, the guide card size chosen in Settings is the row's value when Settings opens again. */
    @Test
    public void guideCardSizeRowKeepsItsChoiceOnReopen() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        flow.start();
        flow.openSettings();
        flow.premiumRow(R.id.layoutEpgListCardSize);
        // Item 3 is clicked in the list of the dialog SettingsFlow.dialog returns.
        shadowOf(((app.dialog.AppDialog) SettingsFlow.dialog()).controller.listView).performItemClick(3); // "large"
        // Settings is destroyed and opened again so the row's text must come from the stored
        // choice.
        flow.settingsController.pause().stop().destroy();
        flow.openSettings();
        android.widget.TextView size = flow.page(R.id.nav_preferences, "preferences").requireView().findViewById(R.id.tvEpgListCardSizeValue);
        // The expected text is the string for cardSizeLabel(3), the same index clicked.
        assertEquals(flow.settings.getString(app.logging.DebugLogger.cardSizeLabel(3)), size.getText().toString());
        flow.stop();
    }

    /** The row of a page whose title starts with this text. */
    static View titled(View v, String title) {
        // Depth-first: a TextView whose text starts with title yields its parent as the row;
        // otherwise children are searched in order and the first match wins, null when none
        // matches, e.g. "Player" matches a TextView reading "Player settings".
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().startsWith(title)) return (View) v.getParent();
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View r = titled(((android.view.ViewGroup) v).getChildAt(i), title);
            if (r != null) return r;
        }
        return null;
    }

    /** Unpaid, the Player section's buffer row (found by its title) shows one paywall naming the buffer. Behind the trial: the startup screen is chosen and Splash opens it; the buffer dialog is titled for the buffer; the theme studio opens. */
    @Test
    public void startupScreenBufferAndThemeStudioBehindTheTrial() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        flow.start();
        flow.openSettings();
        PreferencesFragment page = (PreferencesFragment) flow.page(R.id.nav_preferences, "preferences");
        String bufferTitle = flow.settings.getString(R.string.prefs_buffer_settings_title);
        // The Player section's header is clicked so its buffer row is laid out and shown.
        assertTrue(titled(page.requireView(), flow.settings.getString(R.string.prefs_section_player)).performClick());
        SettingsFlow.idle(300);
        View bufferRow = titled(page.requireView(), bufferTitle);
        // isShown, a non-zero height and taking focus are all required, so a collapsed or hidden
        // row fails here.
        assertTrue("the buffer row is not seen", bufferRow.isShown() && bufferRow.getHeight() > 0 && bufferRow.requestFocus());
        bufferRow.performClick();
        SettingsFlow.idle(500);
        java.util.List<Dialog> open = new java.util.ArrayList<>();
        // getShownDialogs also keeps dismissed dialogs, so only those still showing are counted;
        // exactly one must be.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) open.add(d);
        assertEquals(1, open.size());
        // The open dialog's texts must include the buffer title.
        assertTrue(SettingsFlow.texts(open.get(0).getWindow().getDecorView()).contains(bufferTitle));
        open.get(0).dismiss();

        page.requireView().findViewById(R.id.layoutStartupScreen).performClick();
        SettingsFlow.idle(500);
        Dialog paywall = ShadowDialog.getLatestDialog();
        // The paywall must be showing and hold btnFreeAccess; trialFrom then takes the trial from
        // it.
        assertTrue("no paywall", paywall.isShowing() && paywall.findViewById(R.id.btnFreeAccess) != null);
        flow.trialFrom(paywall);

        page = (PreferencesFragment) flow.page(R.id.nav_preferences, "preferences");
        page.requireView().findViewById(R.id.layoutStartupScreen).performClick();
        SettingsFlow.idle(500);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is picked and confirmed.
        shadowOf(((app.dialog.AppDialog) choices).controller.listView).performItemClick(1);
        choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The startup screen is stored as "epg" under startup_screen in IPTVPrefs.
        assertEquals("epg", flow.settings.getSharedPreferences("IPTVPrefs", 0).getString("startup_screen", null));

        page.requireView().findViewById(R.id.layoutBufferSettings).performClick();
        SettingsFlow.idle(500);
        // Behind the trial the buffer row opens the buffer dialog itself, recognised by its title
        // text.
        Dialog buffer = ShadowDialog.getLatestDialog();
        assertTrue(SettingsFlow.texts(buffer.getWindow().getDecorView()).contains(flow.settings.getString(R.string.prefs_buffer_settings_title)));
        buffer.dismiss();

        page.requireView().findViewById(R.id.layoutThemeStudio).performClick();
        SettingsFlow.idle(500);
        // The studio is only started as an intent, so it is built here from that intent.
        android.content.Intent studio = shadowOf(flow.settings).getNextStartedActivity();
        assertEquals(com.albevo.wave_iptv.theme.ThemeStudioActivity.class.getName(), studio.getComponent().getClassName());
        // The studio: the primary swatch becomes ocean blue, Apply stores it, a screen opened next
        // takes its accent colour.
        com.albevo.wave_iptv.theme.ThemeStudioActivity editor = Robolectric.buildActivity(com.albevo.wave_iptv.theme.ThemeStudioActivity.class, studio).setup().get();
        SettingsFlow.idle(500);
        // Before any choice the accent resolves to 0xFF26C6DA.
        assertEquals(0xFF26C6DA, app.theme.ThemeColors.resolveThemeColor(R.attr.waveColorAccent, editor));
        ((android.view.ViewGroup) editor.findViewById(R.id.containerThemeSwatches)).getChildAt(0).performClick();
        // Clicking the first swatch opens a dialog whose list holds the colour choices.
        SettingsFlow.idle(500);
        androidx.recyclerview.widget.RecyclerView swatches = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_recycler_view);
        // A RecyclerView returns no view holder for a row not laid out, so the list is laid out
        // before position 1 is looked up.
        SettingsFlow.layout(swatches);
        swatches.findViewHolderForAdapterPosition(1).itemView.performClick();
        SettingsFlow.idle(500);
        editor.findViewById(R.id.btnThemeApply).performClick();
        SettingsFlow.idle(500);
        // A second studio is built from the same intent so the accent is read after Apply,
        // expected as 0xFF1E88E5.
        com.albevo.wave_iptv.theme.ThemeStudioActivity next = Robolectric.buildActivity(com.albevo.wave_iptv.theme.ThemeStudioActivity.class, studio).setup().get();
        assertEquals(0xFF1E88E5, app.theme.ThemeColors.resolveThemeColor(R.attr.waveColorAccent, next));
        flow.stop();

        // After the flow stops, Splash's start intent must target MainActivity2 with navigateTo
        // set to the "epg" stored earlier.
        android.content.Intent start = SettingsFlow.splash();
        assertEquals(MainActivity2.class.getName(), start.getComponent().getClassName());
        assertEquals("epg", start.getStringExtra("navigateTo"));
    }
}
