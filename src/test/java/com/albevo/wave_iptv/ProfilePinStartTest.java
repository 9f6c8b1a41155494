/*
 * Checks that a PIN set from the settings screen locks the first profile when the app is started
 * again. The test opens the preferences page and takes the trial offered by the paywall, so that
 * the page reports premium as active. It then taps the first row of the profile lock list and
 * types 4321, and checks that the code is stored for user 1. After the settings flow stops, Splash
 * must route to profile selection. There, tapping the profile asks for a PIN, and a wrong PIN
 * starts no activity.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A PIN typed in the settings locks the profile: Splash then opens profile selection (own JVM: ProfilesTest unlocks the profile in its session). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ProfilePinStartTest {

    @Test
    public void aPinTypedInTheSettingsLocksTheProfileAtTheStart() throws Exception {
        SettingsFlow flow = new SettingsFlow();
        flow.start();
        flow.openSettings();
        PreferencesFragment page = (PreferencesFragment) flow.page(R.id.nav_preferences, "preferences");
        page.requireView().findViewById(R.id.layoutProfilePinManage).performClick();
        SettingsFlow.idle(500);
        android.app.Dialog paywall = SettingsFlow.dialog();
        assertTrue("no paywall", paywall.isShowing() && paywall.findViewById(R.id.btnFreeAccess) != null);
        flow.trialFrom(paywall);

        flow.page(R.id.nav_group_visibility, "group_visibility");
        flow.page(R.id.nav_preferences, "preferences");
        SettingsFlow.idle(2000);
        page = (PreferencesFragment) flow.settings.getSupportFragmentManager().findFragmentByTag("preferences");
        assertTrue(page.premiumActive);
        androidx.recyclerview.widget.RecyclerView locks = page.requireView().findViewById(R.id.rvProfileLocks);
        // The lock rows may not be bound yet, so this retries up to 20 rounds of idling and
        // layout, about 4 seconds of idle time, before row 0 is clicked.
        for (int i = 0; i < 20 && locks.findViewHolderForAdapterPosition(0) == null; i++) {
            SettingsFlow.idle(200);
            SettingsFlow.layout(locks);
        }
        locks.findViewHolderForAdapterPosition(0).itemView.performClick();
        SettingsFlow.idle(800);
        androidx.appcompat.app.AlertDialog create = (androidx.appcompat.app.AlertDialog) SettingsFlow.dialog();
        // A non-empty positive button shows the PIN creation dialog is fully built before the PIN
        // is typed into it.
        assertFalse(create.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString().isEmpty());
        GroupParentalLockTest.typePin(create, "4321");
        // The stored code is read away from the main thread for user 1, the profile whose lock row
        // was clicked.
        com.albevo.wave_iptv.entity.ParentalCodeEntity code = SettingsFlow.off(() -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).parentalCodeDao().findByUser(1L));
        assertEquals("4321", code.pinCode);
        flow.stop();

        // Once the flow is stopped, Splash alone decides the start screen, and its intent is
        // inspected rather than followed.
        Intent start = SettingsFlow.splash();
        assertEquals(ProfileSelectionActivity.class.getName(), start.getComponent().getClassName());
        ActivityController<ProfileSelectionActivity> controller = Robolectric.buildActivity(ProfileSelectionActivity.class, start).setup();
        ProfileSelectionActivity screen = controller.get();
        SettingsFlow.idle(1500);
        SettingsFlow.layout(screen.profilesRecyclerView);
        android.view.View tile = screen.profilesRecyclerView.findViewHolderForAdapterPosition(0).itemView;
        tile.findViewById(R.id.ivProfileAvatar).performClick();
        SettingsFlow.idle(800);
        android.app.Dialog ask = SettingsFlow.dialog();
        // Comparing against the creation dialog ensures this is a new PIN prompt and not the
        // leftover dialog from the settings.
        assertTrue("no PIN asked", ask != create && ask.isShowing());
        GroupParentalLockTest.typePin(ask, "1111");
        // A null next activity means the wrong PIN left the selection screen where it was.
        assertEquals("a wrong PIN opened the profile", null, shadowOf(screen).getNextStartedActivity());
        controller.pause().stop().destroy();
    }
}
