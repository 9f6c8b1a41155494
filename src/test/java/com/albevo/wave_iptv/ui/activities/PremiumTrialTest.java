/*
 * Walks the trial presentation screen through three next clicks and checks that premium is
 * granted. The grant is checked three ways: in the view model, in managers.SubscriptionManager,
 * and through the expiry stored in app.session.SubscriptionManager's preferences. A second screen
 * then takes the same path. It must finish and show the already-used toast, because the first
 * grant is still recorded.
 */
package com.albevo.wave_iptv.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.managers.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The 14-day trial: the last page's start button grants it once; a second run is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PremiumTrialTest {

    @Test
    public void trialIsGrantedOnceForFourteenDays() {
        PremiumTrialPresentationActivity screen = Robolectric.buildActivity(PremiumTrialPresentationActivity.class).setup().get();
        assertFalse(SubscriptionManager.getInstance(screen).isUserPremium());
        // Three clicks move past the last page and press its start button. Idling after each click
        // runs the posted page changes.
        for (int page = 0; page < 3; page++) {
            screen.nextButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Boolean.TRUE, screen.viewModel.premiumState.getValue());
        assertTrue(SubscriptionManager.getInstance(screen).isUserPremium());
        // Reads the expiry in milliseconds under "freeAccessExpiryMillis", or 0 if nothing was
        // stored.
        long expiry = app.session.SubscriptionManager.getInstance(screen).prefs.getLong("freeAccessExpiryMillis", 0L);
        // Divides the remaining time by 86,400,000 ms per day and rounds it. For example, 14 days
        // minus 10 ms of test run time is 1,209,599,990 ms, which is 13.9999999 and rounds to 14.
        long days = Math.round((expiry - System.currentTimeMillis()) / 86_400_000.0);
        assertEquals(14L, days);

        PremiumTrialPresentationActivity again = Robolectric.buildActivity(PremiumTrialPresentationActivity.class).setup().get();
        for (int page = 0; page < 3; page++) {
            again.nextButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // isFinishing is true once the screen has called finish on itself.
        assertTrue("a second trial was not refused", again.isFinishing());
        assertEquals(again.getString(R.string.trial_already_used_message),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
