package com.albevo.wave_iptv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
        } finally {
            server.stop(0);
        }
    }
}
