/*
 * Opens the subscription screen with extras that ask it to restore purchases at once and to close
 * if the restore succeeds. The test then polls the latest toast, up to 1000 rounds of 20 ms, for
 * the billing-unavailable message. After that it checks the spinner is gone, the screen is still
 * open and premium was not granted.
 */
package com.albevo.wave_iptv.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.managers.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Billing: the paywall's restore opens the subscription screen; the store is unavailable, so it says so, stays open and grants nothing. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RestorePurchasesTest {

    @Test
    public void unavailableBillingIsShownAndGrantsNothing() throws Exception {
        // Both extras are booleans read by full key name. The close extra only matters if a
        // restore succeeds, which this test shows does not happen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class)
                .putExtra("com.albevo.wave_iptv.ui.activities.extra.AUTO_RESTORE_PURCHASES", true)
                .putExtra("com.albevo.wave_iptv.ui.activities.extra.CLOSE_ON_RESTORE_SUCCESS", true);
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        String unavailable = screen.getString(R.string.error_service_facturation_indisponible);
        // Each round sleeps, then idles the main looper so the billing callback's posted UI work
        // can run.
        for (int i = 0; i < 1000 && !unavailable.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast());
        // GONE confirms the loading state was cleared on failure, not left visible.
        assertEquals("restore still spinning", View.GONE, screen.loadingProgressBar.getVisibility());
        assertFalse(screen.isFinishing());
        // The check uses managers.SubscriptionManager, the same manager the trial test reads.
        assertFalse(SubscriptionManager.getInstance(screen).isUserPremium());
    }
}
