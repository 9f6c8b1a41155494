package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import app.epg.VideoPlayerClickListener;

import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Live favourites are premium: an unpaid user gets the paywall, not the panel. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class LiveFavoritesTest {

    @Test
    public void favouritesButtonShowsThePaywallToUnpaidUsers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity_TV.class)
                .putExtra("videoUrl", "http://127.0.0.1:9/live/user/pass/42.ts").putExtra("channelName", "News");
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, intent).setup().get();
        new VideoPlayerClickListener(player, 9).onClick(new View(player));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no paywall", dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.tvPaywallTitle));
        assertTrue(player.channelFavoritesManager == null || !player.channelFavoritesManager.panelVisible);
    }

    /** The guide tooltip's "Add favorite" is premium too: after the free trial, each channel pressed gets its own row. */
    @Test
    public void tooltipAddsEachPressedChannel() throws Exception {
        MainActivity2 home = LiveGuide.open("http://127.0.0.1:9");
        String add = home.getString(R.string.tooltip_add_favorite);
        LiveGuide.longPress(home, "7", "Evening News");
        LiveGuide.choose(home, add);
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertNotNull("no paywall", paywall.findViewById(R.id.tvPaywallTitle));
        paywall.findViewById(R.id.btnFreeAccess).performClick();
        LiveGuide.idle(300);
        Intent trial = shadowOf(home).getNextStartedActivity();
        PremiumTrialPresentationActivity presentation = Robolectric.buildActivity(PremiumTrialPresentationActivity.class, trial).setup().get();
        for (int page = 0; page < 3; page++) { presentation.nextButton.performClick(); LiveGuide.idle(300); }

        for (String[] pressed : new String[][] {{"7", "Evening News"}, {"8", "Quiz Night"}}) {
            LiveGuide.longPress(home, pressed[0], pressed[1]);
            LiveGuide.choose(home, add);
            LiveGuide.idle(800);
        }
        List<Integer> stored = LiveGuide.off(() -> {
            List<Integer> ids = new ArrayList<>();
            Cursor rows = AppDatabase.getInstance(home).getOpenHelper().getReadableDatabase().query("SELECT chaineId FROM chaine_favorites WHERE isDeleted = 0 ORDER BY chaineId");
            while (rows.moveToNext()) ids.add(rows.getInt(0));
            rows.close();
            return ids;
        });
        assertEquals(Arrays.asList(7, 8), stored);
    }
}
