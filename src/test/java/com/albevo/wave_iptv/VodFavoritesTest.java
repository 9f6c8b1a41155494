package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * VOD favourites are premium, from the splash screen: an unpaid user gets the paywall; behind the
 * paywall's trial, a tile's "Add favorite" row stores the film and the favourites entry lists it.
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
            AppDatabase db = AppDatabase.getInstance(app);
            String stored = "";
            for (int i = 0; i < 200 && stored.isEmpty(); i++) {
                VodStart.idle(100);
                Thread.sleep(20);
                stored = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
                    StringBuilder ids = new StringBuilder();
                    for (Object f : db.movieFavoriteDao().listByUser(1, 1)) ids.append(((MovieFavoriteEntity) f).getMovieId());
                    return ids.toString();
                }).get();
            }
            assertEquals("the favourite is not stored", "21", stored);

            // Another group is shown, then the favourites entry lists the favourite alone.
            VodStart.waitFor(films.findViewById(R.id.integrated_films_menu_recycler_view), "Desert Westerns", 50).performClick();
            VodStart.waitFor(grid, "Copper Canyon", 300);
            films.findViewById(R.id.menuFavorisClickable).performClick();
            assertNotNull("the favourite is not listed", VodStart.waitFor(grid, "Harbour Lights", 300));
            assertTrue("the favourites list is not open", films.favoritesMode);
            assertTrue("a film that is no favourite is listed", VodStart.find(grid, "Copper Canyon") == null);
        } finally {
            server.stop(0);
        }
    }
}
