package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * VOD favourites are premium, from the splash screen: an unpaid user gets the paywall; behind the
 * paywall's trial, a tile's "Add favorite" row stores the film and the favourites entry lists it;
 * the tile then offers "Remove favorite", which removes it from the list at once; a series favourite is
 * stored and listed, and its tile there removes it the same way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VodFavoritesTest {

    @Test
    public void favouriteAddedFromATileIsListedBehindTheTrial() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        HttpServer server = VodStart.serve(null);
        try {
            System.setProperty("wave.tmdb.url", VodStart.host + "/tmdb/3");
            org.robolectric.android.controller.ActivityController<FilmsActivity> screen = VodStart.films();
            FilmsActivity films = screen.get();
            View grid = films.findViewById(R.id.rvFilmThumbnails);
            VodStart.waitFor(grid, "Harbour Lights", 600);
            films.findViewById(R.id.menuFavorisClickable).performClick();
            VodStart.idle(500);
            Dialog paywall = ShadowDialog.getLatestDialog();
            assertTrue("no paywall", paywall != null && paywall.isShowing() && paywall.findViewById(R.id.tvPaywallTitle) != null);
            assertFalse("the favourites list opened", films.favoritesMode);
            VodStart.takeTrial(films, paywall);
            // Back from the trial's pages to the films screen.
            screen.pause().resume();

            VodStart.option(films, "Harbour Lights", app.getString(R.string.tooltip_add_favorite)).performClick();
            assertEquals("the favourite is not stored", "21", stored("", false));

            // Another group is shown, then the favourites entry lists the favourite alone.
            VodStart.waitFor(films.findViewById(R.id.integrated_films_menu_recycler_view), "Desert Westerns", 50).performClick();
            VodStart.waitFor(grid, "Copper Canyon", 300);
            films.findViewById(R.id.menuFavorisClickable).performClick();
            assertNotNull("the favourite is not listed", VodStart.waitFor(grid, "Harbour Lights", 300));
            assertTrue("the favourites list is not open", films.favoritesMode);
            assertTrue("a film that is no favourite is listed", VodStart.find(grid, "Copper Canyon") == null);
            String header = ((android.widget.TextView) films.findViewById(R.id.tvCategoryPosition)).getText().toString();
            assertEquals("the favourites header", app.getString(R.string.category_indicator_favorites) + " (1/1)", header);

            // Its tile now offers the removal, which takes it out.
            View remove = VodStart.option(films, "Harbour Lights", app.getString(R.string.tooltip_remove_favorite));
            assertNotNull("the tile offers no removal", remove);
            remove.performClick();
            assertEquals("the favourite is not removed", "", stored("21", false));
            assertTrue("the removed film stays listed", gone(grid, "Harbour Lights"));

            // A series favourite is stored under its own id and listed among the series favourites.
            films.findViewById(R.id.menuSeriesClickable).performClick();
            VodStart.option(films, "Glass Orchard", app.getString(R.string.tooltip_add_favorite)).performClick();
            assertEquals("the series favourite is not stored", "31", stored("", true));
            films.findViewById(R.id.menuFavorisClickable).performClick();
            assertNotNull("the series favourite is not listed", VodStart.waitFor(grid, "Glass Orchard", 300));
            // Its tile there offers the removal too, which takes it out of the list at once.
            View removeSerie = VodStart.option(films, "Glass Orchard", app.getString(R.string.tooltip_remove_favorite));
            assertNotNull("the series tile offers no removal", removeSerie);
            removeSerie.performClick();
            assertEquals("the series favourite is not removed", "", stored("31", true));
            assertTrue("the removed series stays listed", gone(grid, "Glass Orchard"));

            // The film's details page: its button adds the favourite and then offers the removal.
            FilmDetailsActivity details = VodStart.details(films, "Harbour Lights");
            android.widget.TextView button = details.findViewById(R.id.btnFavorite);
            VodStart.waitFor(details.getWindow().getDecorView(), app.getString(R.string.btn_ajouter_aux_favoris), 100).performClick();
            assertEquals("the details page did not store the favourite", "21", stored("", false));
            VodStart.idle(1000);
            assertEquals(app.getString(R.string.btn_retirer_des_favoris), button.getText().toString());
        } finally {
            server.stop(0);
        }
    }

    /** Waits (up to 5 s) for the tile with title to leave the grid. */
    static boolean gone(View grid, String title) throws Exception {
        for (int i = 0; i < 50 && VodStart.find(grid, title) != null; i++) VodStart.idle(100);
        return VodStart.find(grid, title) == null;
    }

    /** The stored (not deleted) film or series favourite ids of user 1 on playlist 1, once they differ from before. */
    static String stored(String before, boolean series) throws Exception {
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        String ids = before;
        for (int i = 0; i < 200 && ids.equals(before); i++) {
            VodStart.idle(100);
            Thread.sleep(20);
            ids = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
                StringBuilder found = new StringBuilder();
                for (Object f : series ? db.serieFavoriteDao().listByUser(1, 1) : db.movieFavoriteDao().listByUser(1, 1)) {
                    if (f instanceof MovieFavoriteEntity && !((MovieFavoriteEntity) f).isDeleted) found.append(((MovieFavoriteEntity) f).getMovieId());
                    if (f instanceof SerieFavoriteEntity && !((SerieFavoriteEntity) f).isDeleted) found.append(((SerieFavoriteEntity) f).getSerieId());
                }
                return found.toString();
            }).get();
        }
        return ids;
    }
}
