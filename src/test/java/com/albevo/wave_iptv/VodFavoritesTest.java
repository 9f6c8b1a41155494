package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import app.session.SessionManager;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** VOD favourites are premium: an unpaid user gets the paywall, no favourites list and no stored favourite. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class VodFavoritesTest {

    @Test
    public void unpaidUserIsRefusedTheFavourites() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AppDatabase db = AppDatabase.getInstance(app);
        long[] ids = new long[2];
        Thread setup = new Thread(() -> {
            ids[0] = db.userDao().insertUser(new UserEntity("Anna", "avatar1"));
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.name = "Home"; playlist.serverUrl = "http://127.0.0.1:1/list.m3u"; playlist.type = "m3u";
            playlist.userOwnerId = ids[0]; playlist.isActive = true;
            ids[1] = db.playlistDao().insertPlaylist(playlist);
            GroupEntity group = db.groupDao().getOrCreateGroup(ids[1], "7", "Action", "VOD", ids[0]);
            FilmEntity film = new FilmEntity();
            film.id = 42; film.userId = ids[0]; film.playlistId = ids[1]; film.groupId = group.id;
            film.name = "Blue Harbour"; film.setGroupTitle("Action");
            db.filmDao().insert(film);
        });
        setup.start();
        setup.join();
        SessionManager session = SessionManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        session.setActiveUserAndPlaylist(ids[0], ids[1]);
        for (int i = 0; i < 1000 && session.getActivePlaylistId() != ids[1]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        ActivityController<FilmsActivity> controller = Robolectric.buildActivity(FilmsActivity.class,
                new Intent(app, FilmsActivity.class).putExtra("initialContentType", "films")).setup();
        FilmsActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The user opens "Favoris" in the side menu.
        activity.findViewById(R.id.menuFavorisClickable).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog paywall = ShadowDialog.getLatestDialog();
        assertNotNull("no paywall", paywall);
        assertTrue("the paywall is not showing", paywall.isShowing());
        assertNotNull("not the premium paywall", paywall.findViewById(R.id.tvPaywallTitle));
        assertFalse("the favourites list opened", activity.favoritesMode);
        assertTrue("the favourites list is marked", activity.favorisIndicator == null
                || activity.favorisIndicator.getVisibility() != View.VISIBLE);

        // The film's "add to favourites" option calls the favourites manager: refused with a toast.
        FavoritesManager.getInstance(activity).addFilmFavorite(42);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.toast_favorites_premium_feature), ShadowToast.getTextOfLatestToast());
        int[] stored = new int[1];
        Thread read = new Thread(() -> stored[0] = db.movieFavoriteDao().listByUser(ids[0], ids[1]).size());
        read.start();
        read.join();
        assertEquals("a favourite was stored", 0, stored[0]);
        controller.pause().stop().destroy();
    }

    /** From the splash screen, behind the trial: a tile's "Add favorite" row stores the film, and the favourites entry lists it. */
    @Test
    public void favouriteAddedFromATileIsListedBehindTheTrial() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.sun.net.httpserver.HttpServer server = VodStart.serve(null);
        try {
            System.setProperty("wave.tmdb.url", VodStart.host + "/tmdb/3");
            FilmsActivity films = VodStart.films().get();
            View grid = films.findViewById(R.id.rvFilmThumbnails);
            VodStart.waitFor(grid, "Harbour Lights", 600);
            films.findViewById(R.id.menuFavorisClickable).performClick();
            VodStart.idle(500);
            VodStart.takeTrial(films, ShadowDialog.getLatestDialog());

            assertTrue(VodStart.waitFor(grid, "Harbour Lights", 50).performLongClick());
            VodStart.idle(500);
            android.widget.PopupWindow options = shadowOf(app).getLatestPopupWindow();
            VodStart.waitFor(options.getContentView(), app.getString(R.string.tooltip_add_favorite), 20).performClick();
            VodStart.idle(1000);
            AppDatabase db = AppDatabase.getInstance(app);
            String stored = java.util.concurrent.CompletableFuture.supplyAsync(() -> {
                StringBuilder ids = new StringBuilder();
                for (Object f : db.movieFavoriteDao().listByUser(1, 1)) ids.append(((com.albevo.wave_iptv.entity.MovieFavoriteEntity) f).getMovieId());
                return ids.toString();
            }).get();
            assertEquals("the favourite is not stored", "21", stored);

            // Another group is shown, then the favourites entry lists the favourite alone.
            VodStart.waitFor(films.findViewById(R.id.integrated_films_menu_recycler_view), "Desert Westerns", 50).performClick();
            VodStart.waitFor(grid, "Copper Canyon", 100);
            films.findViewById(R.id.menuFavorisClickable).performClick();
            assertTrue("the favourite is not listed", VodStart.waitFor(grid, "Harbour Lights", 100) != null);
            assertTrue("the favourites list is not open", films.favoritesMode);
            assertTrue("a film that is no favourite is listed", VodStart.find(grid, "Copper Canyon") == null);
        } finally {
            server.stop(0);
        }
    }
}
