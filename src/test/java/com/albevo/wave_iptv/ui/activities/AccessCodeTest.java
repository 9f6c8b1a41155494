/*
 * Opens SubscriptionActivity, clicks redeem once before and once after typing a code, and polls
 * until the redeem status view is visible. The status must then hold some text, and
 * SubscriptionManager must not report the user as premium.
 */
package com.albevo.wave_iptv.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.albevo.wave_iptv.managers.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An access code typed on the subscription screen is refused by the licence stand-in: no premium. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AccessCodeTest {

    @Test
    public void refusedAccessCodeShowsAnErrorAndGrantsNothing() throws Exception {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.fireRedeemButton.performClick();
        screen.fireCodeInput.setText("ABCD-1234-EFGH");
        screen.fireRedeemButton.performClick();
        // The looper is idled between 20 ms sleeps for at most 1000 turns, about 20 seconds, so
        // work posted back from other threads can show the status.
        for (int i = 0; i < 1000 && screen.fireRedeemStatusView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, screen.fireRedeemStatusView.getVisibility());
        assertTrue(screen.fireRedeemStatusView.getText().length() > 0);
        // Read after the status is shown, so a premium grant made during the redeem would be seen.
        assertFalse(SubscriptionManager.getInstance(screen).isUserPremium());
    }
}
