/*
 * Drives the app from the films screen into one series' details page and checks that each episode
 * row starts the player with its own episode id after the season list has been switched. VodStart
 * serves the test data and reaches the films screen. The test picks season 1, then season 2, then
 * season 1 again, so that rows rebuilt after each switch are the ones clicked. played() turns a
 * row click into the episode id of the player Intent it starts.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** From the splash screen: after a season switch on a series' page, each episode row plays its own episode. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SerieSeasonSwitchTest {

    @Test
    public void episodeRowPlaysItsOwnEpisodeAfterASeasonSwitch() throws Exception {
        // The server VodStart returns is stopped in the finally block, so a failed assertion does
        // not leave its port open for later tests.
        HttpServer server = VodStart.serve(null);
        try {
            FilmsActivity films = VodStart.films().get();
            View grid = films.findViewById(R.id.rvFilmThumbnails);
            VodStart.waitFor(grid, "Harbour Lights", 600);
            films.findViewById(R.id.menuSeriesClickable).performClick();
            VodStart.waitFor(grid, "Glass Orchard", 300);
            // Opens the series through the row's play option; the films screen then starts the
            // series page, whose Intent the next line builds the activity from.
            VodStart.option(films, "Glass Orchard", films.getString(R.string.btn_lire)).performClick();
            SerieDetailsActivity page = Robolectric.buildActivity(SerieDetailsActivity.class, VodStart.started(films, 50)).setup().get();
            View seasons = page.findViewById(R.id.rvSeasonEpisodes), episodes = page.findViewById(R.id.rvEpisodes);
            VodStart.waitFor(seasons, "Saison 1", 300).performClick();
            assertNotNull("season 1 is not listed", VodStart.waitFor(episodes, "Frost Warning", 100));
            // Switching to season 2 must replace the rows; an episode clicked here has to report
            // season 2's id, 903, not an id left over from season 1's rows.
            VodStart.waitFor(seasons, "Saison 2", 50).performClick();
            assertEquals("903", played(page, VodStart.waitFor(episodes, "Second Bloom", 100)));
            // Going back to season 1 checks the reverse switch: the "Frost Warning" row must play
            // 901 again.
            VodStart.waitFor(seasons, "Saison 1", 50).performClick();
            assertEquals("901", played(page, VodStart.waitFor(episodes, "Frost Warning", 100)));
        } finally {
            server.stop(0);
        }
    }

    /** The episode id of the player the row's click starts. */
    static String played(SerieDetailsActivity page, View row) throws Exception {
        // A null row means waitFor never found the episode text, so the test fails here with a
        // message rather than with a NullPointerException on the click.
        assertNotNull("the episode is not listed", row);
        // Pending started activities are cleared first, so the Intent read after the click is the
        // one this row started and not an earlier one.
        shadowOf(page).clearNextStartedActivities();
        row.performClick();
        Intent play = VodStart.started(page, 100);
        // When the click starts a screen that carries the player Intent inside EXTRA_INTENT, the
        // inner Intent is unwrapped so the checks below read the player's own extras.
        if (play.getParcelableExtra(Intent.EXTRA_INTENT) != null) play = play.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        return play.getStringExtra("episodeId");
    }
}
