/*
 * Drives the films screen against a local HTTP server from VodStart with its tmdb handler, with
 * the TMDB base URL pointed at that server through a system property. The test clicks the menu
 * entry for the hub once while unpaid to meet the paywall, takes the trial, then clicks again and
 * polls the fragment manager for a ZalriRixFragment with a view. The trending helper finds a card
 * by locating the Trending heading text and searching that heading's parent for the title. The
 * film and series checks both rely on the heading sharing a parent with its cards.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Trending/popular (the hub page) is premium, from the splash screen with TMDB on this machine: unpaid,
 * the films screen shows the paywall; behind its trial, the page lists the playlist's trending film
 * as matched (no "Unavailable" badge) and its card opens that film's details page; the Series tab
 * lists the playlist's trending series, whose card opens its page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ZalriRixTest {

    @Test
    public void trendingPageListsThePlaylistsTrendingFilmBehindTheTrial() throws Exception {
        // The server is stopped in the finally block, so a failed assertion still frees it.
        HttpServer server = VodStart.serve(VodStart::tmdb);
        try {
            // Set before the films screen is built, so that screen's TMDB requests go to the local
            // server.
            System.setProperty("wave.tmdb.url", VodStart.host + "/tmdb/3");
            FilmsActivity films = VodStart.films().get();
            // Waits for the film list to show the playlist's film, so the catalogue is loaded
            // before the menu entry is used.
            VodStart.waitFor(films.findViewById(R.id.rvFilmThumbnails), "Harbour Lights", 600);
            // First click while unpaid: only the paywall dialog may appear, not the hub.
            films.findViewById(R.id.menuZalriRixClickable).performClick();
            VodStart.idle(500);
            Dialog paywall = ShadowDialog.getLatestDialog();
            assertTrue("no paywall", paywall != null && paywall.isShowing());
            TextView message = paywall.findViewById(R.id.tvPaywallMessage);
            // The paywall message must contain the ui_my_wave_vod string.
            assertTrue(message.getText().toString().contains(films.getString(R.string.ui_my_wave_vod)));
            // After the trial, the same menu click below is expected to open the hub page instead
            // of the dialog.
            VodStart.takeTrial(films, paywall);

            films.findViewById(R.id.menuZalriRixClickable).performClick();
            View page = null;
            // Polls up to 100 times with a 100 ms idle each until an attached ZalriRixFragment has
            // a view; if none does, page stays null and the assertion below fails.
            for (int i = 0; i < 100 && page == null; i++) {
                VodStart.idle(100);
                for (androidx.fragment.app.Fragment f : films.getSupportFragmentManager().getFragments()) {
                    if (f instanceof ZalriRixFragment) page = f.getView();
                }
            }
            assertNotNull("the trending page is not shown", page);
            // The badge text comes from resources and is searched inside each card, so a matched
            // title must carry no such label.
            String unavailable = films.getString(R.string.ui_my_wave_unavailable);
            View card = trending(page, "Harbour Lights");
            assertNotNull("the trending film is not listed", card);
            assertNull("the playlist's film is marked unavailable", VodStart.find(card, unavailable));
            assertNotNull("the playlist's second trending film is not listed", trending(page, "Copper Canyon"));
            // Drops earlier recorded starts, so the intent read next comes from this click.
            shadowOf(films).clearNextStartedActivities();
            card.performClick();
            android.content.Intent opened = VodStart.started(films, 50);
            // The card must start details with filmId 21; a missing extra reads as 0 and fails.
            assertEquals(21, opened.getIntExtra("filmId", 0));
            // The recorded intent is replayed into a real details activity to check that it loads
            // that film and stays open.
            FilmDetailsActivity details = Robolectric.buildActivity(FilmDetailsActivity.class, opened).setup().get();
            assertNotNull("the film's page shows no title", VodStart.waitFor(details.findViewById(R.id.tvFilmTitle), "Harbour Lights", 100));
            assertFalse("the film's page closed", details.isFinishing());

            // The Series tab: the playlist's trending series (get_series' "tmdb") opens its page.
            page.findViewById(R.id.tabZalriRixSeries).performClick();
            // After the tab switch, trending looks for the heading again before searching for the
            // series card.
            card = trending(page, "Glass Orchard");
            assertNotNull("the trending series is not listed", card);
            assertNull("the playlist's series is marked unavailable", VodStart.find(card, unavailable));
            shadowOf(films).clearNextStartedActivities();
            card.performClick();
            // Builds the series page from the intent that the card click started.
            SerieDetailsActivity serie = Robolectric.buildActivity(SerieDetailsActivity.class, VodStart.started(films, 50)).setup().get();
            assertNotNull("the series' page shows no title", VodStart.waitFor(serie.findViewById(R.id.tvSerieName), "Glass Orchard", 100));
            assertFalse("the series' page closed", serie.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    /** The card titled title in the hub's Trending section, once it shows (up to 60 s). */
    static View trending(View page, String title) throws Exception {
        // 600 rounds; the 100 ms idle runs only while the heading is missing, so 600 × 100 ms
        // gives the 60 s limit, and once the heading shows, each round is a short waitFor on its
        // parent.
        for (int i = 0; i < 600; i++) {
            View heading = VodStart.find(page, page.getContext().getString(R.string.ui_my_wave_trending));
            // The title is searched only under the heading's parent, so a card with the same title
            // elsewhere on the page is not returned.
            View card = heading == null ? null : VodStart.waitFor((View) heading.getParent(), title, 1);
            if (card != null) return card;
            if (heading == null) VodStart.idle(100);
        }
        // Returning null lets each caller assert with its own message.
        return null;
    }
}
