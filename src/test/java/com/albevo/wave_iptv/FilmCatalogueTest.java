package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The film catalogue, from the splash screen: the films screen the onboarding opens shows the first
 * group's films, and the Series and Films entries of the menu switch the tiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FilmCatalogueTest {

    @Test
    public void filmsScreenOpensOnTheFirstGroupAndSwitchesToSeries() throws Exception {
        HttpServer server = VodStart.serve(null);
        try {
            FilmsActivity films = VodStart.films().get();
            View grid = films.findViewById(R.id.rvFilmThumbnails);
            assertNotNull("the first group's film is not shown", VodStart.waitFor(grid, "Harbour Lights", 600));

            films.findViewById(R.id.menuSeriesClickable).performClick();
            assertNotNull("the series are not shown", VodStart.waitFor(grid, "Glass Orchard", 300));
            assertNull("film tiles stay under the series", VodStart.find(grid, "Harbour Lights"));

            films.findViewById(R.id.menuFilmsClickable).performClick();
            assertNotNull("the films are not shown again", VodStart.waitFor(grid, "Harbour Lights", 300));
            assertNull("series tiles stay under the films", VodStart.find(grid, "Glass Orchard"));

            android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog(), chooser = null;
            films.findViewById(R.id.toolbarPlaylistSwitcher).performClick(); // the playlist switcher offers the user's playlist
            for (int i = 0; i < 50 && (chooser == null || chooser == before); i++, VodStart.idle(100)) chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue("no playlist chooser", chooser != null && chooser != before);
            assertEquals(1, ((app.dialog.AppDialog) chooser).controller.listView.getAdapter().getCount());
        } finally {
            server.stop(0);
        }
    }
}
