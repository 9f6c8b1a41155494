package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * From the splash screen: a film's and a series' tile options mark them watched, and then offer
 * "Unmark as watched", also once the screen has loaded them again from the database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VodWatchedMarkTest {

    @Test
    public void watchedMarkTurnsTheTileOptionForFilmsAndSeries() throws Exception {
        HttpServer server = VodStart.serve(null);
        try {
            FilmsActivity films = VodStart.films().get();
            View grid = films.findViewById(R.id.rvFilmThumbnails);
            String mark = films.getString(R.string.tooltip_mark_as_watched), unmark = films.getString(R.string.tooltip_unmark_as_watched);
            VodStart.waitFor(grid, "Harbour Lights", 600);
            VodStart.option(films, "Harbour Lights", mark).performClick();
            marked(films, "Harbour Lights");
            assertNotNull("the film's tile offers no unmark", VodStart.option(films, "Harbour Lights", unmark));

            films.findViewById(R.id.menuSeriesClickable).performClick();
            VodStart.waitFor(grid, "Glass Orchard", 300);
            VodStart.option(films, "Glass Orchard", mark).performClick();
            marked(films, "Glass Orchard");
            assertNotNull("the series' tile offers no unmark", VodStart.option(films, "Glass Orchard", unmark));

            // Both lists again, as the screen loads them from the database.
            films.findViewById(R.id.menuFilmsClickable).performClick();
            VodStart.waitFor(grid, "Harbour Lights", 300);
            assertNotNull("the stored film offers no unmark", VodStart.option(films, "Harbour Lights", unmark));
            films.findViewById(R.id.menuSeriesClickable).performClick();
            VodStart.waitFor(grid, "Glass Orchard", 300);
            assertNotNull("the stored series offers no unmark", VodStart.option(films, "Glass Orchard", unmark));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Settings' "watched badge" turned on (behind the trial): a film marked watched shows the badge on its tile, and no star;
     * a film and a series added to the favourites show their star.
     */
    @Test
    public void watchedBadgeOnShowsOnAWatchedFilmsTile() throws Exception {
        VodStart.moreFilms = "{\"num\":3,\"name\":\"Harbour Nights\",\"stream_id\":23,\"category_id\":\"5\",\"added\":\"1600000000\",\"container_extension\":\"mkv\"},";
        HttpServer server = VodStart.serve(null);
        try {
            org.robolectric.android.controller.ActivityController<FilmsActivity> screen = VodStart.films();
            FilmsActivity films = screen.get();
            View grid = films.findViewById(R.id.rvFilmThumbnails);
            VodStart.waitFor(grid, "Harbour Lights", 600);
            VodStart.preference(screen, R.id.layoutWatchedBadge);
            VodStart.option(films, "Harbour Lights", films.getString(R.string.tooltip_mark_as_watched)).performClick();
            marked(films, "Harbour Lights");
            VodStart.idle(500);
            assertEquals(View.VISIBLE, VodStart.waitFor(grid, "Harbour Lights", 50).findViewById(R.id.tvWatchedBadge).getVisibility());
            // The star marks the favourites, not the watched films: a film and a series added from their tiles' options.
            String add = films.getString(R.string.tooltip_add_favorite);
            VodStart.option(films, "Harbour Nights", add).performClick();
            assertEquals("the favourite film's star", View.VISIBLE, star(grid, "Harbour Nights", View.VISIBLE));
            assertEquals("the watched film's star", View.GONE, star(grid, "Harbour Lights", View.GONE));
            films.findViewById(R.id.menuSeriesClickable).performClick();
            VodStart.option(films, "Glass Orchard", add).performClick();
            assertEquals("the favourite series' star", View.VISIBLE, star(grid, "Glass Orchard", View.VISIBLE));
        } finally {
            VodStart.moreFilms = "";
            server.stop(0);
        }
    }

    /** The visibility of the star on title's tile, once it is want (up to 3 s) or then. */
    static int star(View grid, String title, int want) throws Exception {
        int shown = -1;
        for (int i = 0; i < 30 && shown != want; i++) shown = VodStart.waitFor(grid, title, 50).findViewById(R.id.ivFavoriteIcon).getVisibility();
        return shown;
    }

    /** Waits for the toast the screen shows once the mark is stored and its tiles are told. */
    static void marked(FilmsActivity films, String title) throws Exception {
        String toast = films.getString(R.string.toast_item_marked_as_watched, title);
        for (long end = System.currentTimeMillis() + 30000; !toast.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end; Thread.sleep(20)) VodStart.idle(100);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }
}
