package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Trending/popular (the hub page) is premium, from the splash screen with TMDB on this machine: unpaid,
 * the films screen shows the paywall; behind its trial, the page lists the playlist's trending film
 * as matched (no "Unavailable" badge) and its card opens that film's details.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ZalriRixTest {

    @Test
    public void trendingPageListsThePlaylistsTrendingFilmBehindTheTrial() throws Exception {
        HttpServer server = VodStart.serve(VodStart::tmdb);
        try {
            System.setProperty("wave.tmdb.url", VodStart.host + "/tmdb/3");
            FilmsActivity films = VodStart.films().get();
            VodStart.waitFor(films.findViewById(R.id.rvFilmThumbnails), "Harbour Lights", 600);
            films.findViewById(R.id.menuZalriRixClickable).performClick();
            VodStart.idle(500);
            Dialog paywall = ShadowDialog.getLatestDialog();
            assertTrue("no paywall", paywall != null && paywall.isShowing());
            TextView message = paywall.findViewById(R.id.tvPaywallMessage);
            assertTrue(message.getText().toString().contains(films.getString(R.string.ui_my_wave_vod)));
            VodStart.takeTrial(films, paywall);

            films.findViewById(R.id.menuZalriRixClickable).performClick();
            View page = null;
            for (int i = 0; i < 100 && page == null; i++) {
                VodStart.idle(100);
                for (androidx.fragment.app.Fragment f : films.getSupportFragmentManager().getFragments()) {
                    if (f instanceof ZalriRixFragment) page = f.getView();
                }
            }
            assertNotNull("the trending page is not shown", page);
            View card = VodStart.waitFor(page, "Harbour Lights", 600);
            assertNotNull("the trending film is not listed", card);
            assertNull("the playlist's film is marked unavailable", VodStart.find(card, films.getString(R.string.ui_my_wave_unavailable)));
            shadowOf(films).clearNextStartedActivities();
            card.performClick();
            android.content.Intent opened = VodStart.started(films, 50);
            assertEquals(FilmDetailsActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(21, opened.getIntExtra("filmId", 0));
        } finally {
            server.stop(0);
        }
    }
}
