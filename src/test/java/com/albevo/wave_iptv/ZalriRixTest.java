package com.albevo.wave_iptv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Trending/popular (My Wave) is premium: opened unpaid, FilmsActivity shows the paywall instead. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ZalriRixTest {

    @Test
    public void unpaidUserGetsThePaywall() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        ActivityController<FilmsActivity> controller = Robolectric.buildActivity(FilmsActivity.class,
                new Intent(app, FilmsActivity.class).putExtra("openZalriRix", true)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no paywall", dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(R.id.tvPaywallMessage);
        assertTrue(message.getText().toString().contains(app.getString(R.string.ui_my_wave_vod)));
        controller.pause().stop().destroy();
    }
}
