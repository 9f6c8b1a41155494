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
            for (long end = System.currentTimeMillis() + 30000; (chooser == null || chooser == before) && System.currentTimeMillis() < end; VodStart.idle(100), Thread.sleep(20)) chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue("no playlist chooser", chooser != null && chooser != before);
            assertEquals(1, ((app.dialog.AppDialog) chooser).controller.listView.getAdapter().getCount());
        } finally {
            server.stop(0);
        }
    }

    /** A locked film group that may not be unlocked here, opened with no callback for the refusal: the screen shows its locked placeholder. */
    @Test
    public void aLockedGroupWithNoRefusalCallbackShowsItsPlaceholder() throws Exception {
        HttpServer server = VodStart.serve(null);
        try {
            FilmsActivity films = VodStart.films().get();
            com.albevo.wave_iptv.entity.GroupEntity group = new com.albevo.wave_iptv.entity.GroupEntity();
            group.originalName = "Noir Classics";
            new app.epg.GroupUnlockTask(films, null, group, true, app.session.EpgStore.getInstance(films), 1, 1, null, false, null).run();
            assertTrue(films.lockedPlaceholderShown);
            assertEquals(films.getString(R.string.text_group_locked_placeholder, films.getGroupDisplayName(group)), films.emptyText.getText().toString());
            assertEquals(View.VISIBLE, films.emptyText.getVisibility());
        } finally {
            server.stop(0);
        }
    }

    /** LEFT from the first tile, DOWN and RIGHT with the remote: the integrated group menu takes the keys. */
    @Test
    public void groupMenuIsKeyedWithTheRemote() throws Exception {
        HttpServer server = VodStart.serve(null);
        try {
            FilmsActivity films = groupList();
            View grid = films.findViewById(R.id.rvFilmThumbnails);
            View menu = films.findViewById(R.id.integrated_films_menu_recycler_view);
            LiveEpgHomeTest.key(films, android.view.KeyEvent.KEYCODE_DPAD_DOWN);
            assertFocus(films, menu, "Desert Westerns");
            assertNotNull("the grid does not show the focused group's film", VodStart.waitFor(grid, "Copper Canyon", 30));
            LiveEpgHomeTest.key(films, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
            assertFocus(films, grid, "Copper Canyon");
        } finally {
            server.stop(0);
        }
    }

    /** On a TV, UP from the group list's first row: the switch-playlist action, whose OK opens playlist management; RIGHT from it: the custom-groups action, whose OK gives its paywall. */
    @Test
    @Config(qualifiers = VodStart.TV)
    public void groupListActionsAreKeyedWithTheRemote() throws Exception {
        HttpServer server = VodStart.serve(null);
        try {
            VodStart.remote();
            FilmsActivity films = groupList();
            LiveEpgHomeTest.key(films, android.view.KeyEvent.KEYCODE_DPAD_UP);
            assertEquals("UP from the first row", R.id.group_action_switch_playlist, films.getWindow().getDecorView().findFocus().getId());
            org.robolectric.Shadows.shadowOf(films).clearNextStartedActivities();
            LiveEpgHomeTest.key(films, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
            android.content.Intent next = VodStart.started(films, 30);
            assertEquals(PlaylistManagementActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
            LiveEpgHomeTest.key(films, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
            assertEquals("RIGHT from the switch action", R.id.group_action_manage_custom_groups, films.getWindow().getDecorView().findFocus().getId());
            LiveEpgHomeTest.key(films, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
            android.app.Dialog paywall = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue("no paywall", paywall != null && paywall.isShowing() && paywall.findViewById(R.id.tvPaywallTitle) != null);
            assertNotNull("not the custom groups' paywall", VodStart.find(paywall.findViewById(R.id.tvPaywallMessage), films.getString(R.string.group_action_manage_custom_groups_label)));
        } finally {
            server.stop(0);
            new LiveEpgHomeTest().stopServer(); // the next test starts with its own session and database
        }
    }

    /**
     * On a TV by the remote: OK on a grid tile plays its film, and its options' "Voir les détails" open the film's page;
     * on the Series entry, OK on a series tile and its "Voir les détails" open the series' page.
     */
    @Test
    @Config(qualifiers = VodStart.TV)
    public void gridTilesPlayAndOpenTheirPagesByTheRemote() throws Exception {
        HttpServer server = VodStart.serve(null);
        try {
            VodStart.remote();
            FilmsActivity films = groupList();
            View grid = films.findViewById(R.id.rvFilmThumbnails);
            LiveEpgHomeTest.key(films, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
            assertFocus(films, grid, "Harbour Lights");
            org.robolectric.Shadows.shadowOf(films).clearNextStartedActivities();
            LiveEpgHomeTest.key(films, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
            android.content.Intent play = VodStart.started(films, 100);
            assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
            assertEquals("Harbour Lights", play.getStringExtra("filmName"));
            android.content.Intent page = detailsByKeys(films);
            assertEquals(FilmDetailsActivity.class.getName(), page.getComponent().getClassName());
            FilmDetailsActivity details = org.robolectric.Robolectric.buildActivity(FilmDetailsActivity.class, page).setup().get();
            assertNotNull("the film's page does not show it", VodStart.waitFor(details.findViewById(R.id.tvFilmTitle), "Harbour Lights", 100));

            films.findViewById(R.id.menuSeriesClickable).performClick();
            VodStart.waitFor(grid, "Glass Orchard", 300);
            LiveEpgHomeTest.key(films, android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
            assertFocus(films, grid, "Glass Orchard");
            LiveEpgHomeTest.key(films, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
            android.content.Intent serie = VodStart.started(films, 100);
            assertEquals(SerieDetailsActivity.class.getName(), serie.getComponent().getClassName());
            assertEquals("Glass Orchard", ((SerieEntity) serie.getParcelableExtra("selected_serie")).name);
            serie = detailsByKeys(films);
            assertEquals(SerieDetailsActivity.class.getName(), serie.getComponent().getClassName());
            assertEquals("Glass Orchard", ((SerieEntity) serie.getParcelableExtra("selected_serie")).name);
        } finally {
            server.stop(0);
            new LiveEpgHomeTest().stopServer(); // the next test starts with its own session and database
        }
    }

    /** Long OK on the focused tile, DOWN to "Voir les détails" in its options, OK: what that starts. */
    static android.content.Intent detailsByKeys(FilmsActivity films) throws Exception {
        org.robolectric.Shadows.shadowOf(films).clearNextStartedActivities();
        android.widget.PopupWindow before = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow(), popup = before;
        LiveEpgHomeTest.key(films.getWindow().getDecorView(), android.view.KeyEvent.KEYCODE_DPAD_CENTER, 700);
        for (int i = 0; i < 100 && (popup == before || !popup.isShowing()); i++) { // the popup follows the tile's favourite lookup
            VodStart.idle(100);
            popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        }
        View options = popup.getContentView();
        String details = films.getString(R.string.ui_voir_les_details);
        for (int i = 0; i < 10 && VodStart.find(options.findFocus(), details) == null; i++) LiveEpgHomeTest.key(options, android.view.KeyEvent.KEYCODE_DPAD_DOWN, 0);
        LiveEpgHomeTest.key(options, android.view.KeyEvent.KEYCODE_DPAD_CENTER, 0);
        return VodStart.started(films, 100);
    }

    /** Splash -> the films screen the onboarding opens, keyed by a D-pad: LEFT from the first tile puts the focus on the group list's first row. */
    static FilmsActivity groupList() throws Exception {
        new LiveEpgHomeTest().stopServer(); // a new process: no session, database or update repository of an earlier test
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a D-pad device
        FilmsActivity films = VodStart.films().windowFocusChanged(true).get();
        assertNotNull("the first group's film is not shown", VodStart.waitFor(films.findViewById(R.id.rvFilmThumbnails), "Harbour Lights", 600));
        VodStart.idle(1000); // the start settles (the group list load included): LEFT goes from the focus the screen gives
        LiveEpgHomeTest.key(films, android.view.KeyEvent.KEYCODE_DPAD_LEFT);
        assertFocus(films, films.findViewById(R.id.integrated_films_menu_recycler_view), "Noir Classics");
        return films;
    }

    /** The sort dialog's playlist order (order switch on: first to last) reorders the shown group, and the next load keeps it. */
    @Test
    public void playlistOrderSortsTheShownGroup() throws Exception {
        VodStart.moreFilms = "{\"num\":3,\"name\":\"Velvet Alibi\",\"stream_id\":24,\"category_id\":\"5\",\"added\":\"1600000000\",\"container_extension\":\"mkv\"},";
        HttpServer server = VodStart.serve(null);
        try {
            FilmsActivity films = VodStart.films().get();
            androidx.recyclerview.widget.RecyclerView grid = films.findViewById(R.id.rvFilmThumbnails);
            assertNotNull("the group is not shown", VodStart.waitFor(grid, "Velvet Alibi", 600));
            assertEquals("Harbour Lights", firstTile(grid));

            android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            films.findViewById(R.id.btnSort).performClick();
            android.app.Dialog sort = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue("no sort dialog", sort != null && sort != before);
            sort.findViewById(R.id.switchSortOrder).performClick();
            sort.findViewById(R.id.sortByPlaylistOrder).performClick();
            VodStart.idle(500);
            assertEquals("playlist order", "Velvet Alibi", firstTile(grid));

            films.findViewById(R.id.menuSeriesClickable).performClick();
            assertNotNull("the series are not shown", VodStart.waitFor(grid, "Glass Orchard", 300));
            films.findViewById(R.id.menuFilmsClickable).performClick();
            assertNotNull("the films are not shown again", VodStart.waitFor(grid, "Harbour Lights", 300));
            assertEquals("the next load's order", "Velvet Alibi", firstTile(grid));
        } finally {
            VodStart.moreFilms = "";
            server.stop(0);
        }
    }

    /**
     * Settings' "All group" on (behind the trial): the Series entry shows the "All" group, one section per series group with its
     * series, also once the screen is resumed; a series made a favourite, then removed, from its section tile's options
     * shows its star, then not.
     */
    @Test
    public void allGroupShowsOneSectionPerGroup() throws Exception {
        HttpServer server = VodStart.serve(null);
        try {
            org.robolectric.android.controller.ActivityController<FilmsActivity> screen = VodStart.films();
            FilmsActivity films = screen.get();
            androidx.recyclerview.widget.RecyclerView grid = films.findViewById(R.id.rvFilmThumbnails);
            VodStart.waitFor(grid, "Harbour Lights", 600);
            VodStart.preference(screen, R.id.layoutVodGroupAll);
            films.findViewById(R.id.menuSeriesClickable).performClick();
            VodStart.waitFor(grid, "Orbit Nine", 300);
            assertEquals("Slow Dramas: Glass Orchard | Space Sagas: Orbit Nine", sections(grid));
            screen.pause().resume(); // back on the screen (its focus restored into the sections)
            VodStart.idle(500);
            assertEquals("Slow Dramas: Glass Orchard | Space Sagas: Orbit Nine", sections(grid));
            VodStart.option(films, "Orbit Nine", films.getString(R.string.tooltip_add_favorite)).performClick();
            assertEquals("a series made a favourite from its section tile: its star", View.VISIBLE, VodWatchedMarkTest.star(grid, "Orbit Nine", View.VISIBLE));
            VodStart.option(films, "Orbit Nine", films.getString(R.string.tooltip_remove_favorite)).performClick();
            assertEquals("a series removed from the favourites: its star", View.GONE, VodWatchedMarkTest.star(grid, "Orbit Nine", View.GONE));
        } finally {
            server.stop(0);
        }
    }

    /**
     * On a TV with Settings' "All group" on (behind the trial), by the remote: LEFT to the group list's "All" row, RIGHT from
     * it enters the first section, RIGHT and LEFT go along it, DOWN to the next section, whose film OK plays, BACK returning
     * to it; the favourites' tiles in their section show their stars, also one removed and added again, past the first
     * tile of a row that runs past the screen; its options' "Voir les détails" open its page, a favourite added from them
     * shows its star, and removed in the favourites list leaves the others listed.
     */
    @Test
    @Config(qualifiers = VodStart.TV)
    public void allGroupSectionsAreKeyedWithTheRemote() throws Exception {
        VodStart.moreFilms = "{\"num\":3,\"name\":\"Harbour Nights\",\"stream_id\":23,\"category_id\":\"5\",\"added\":\"1600000000\",\"container_extension\":\"mkv\"},";
        for (int i = 1; i <= 10; i++) { // older films after them, so that Noir Classics' row runs past the screen
            VodStart.moreFilms += "{\"num\":" + (100 + i) + ",\"name\":\"Zephyr Reel " + i + "\",\"stream_id\":" + (100 + i) + ",\"category_id\":\"5\",\"added\":\"1500000000\"},";
        }
        new LiveEpgHomeTest().stopServer(); // a new process: unpaid, with no session or database of an earlier test
        HttpServer server = VodStart.serve(request -> request.startsWith("/movie/") ? VodStart.WAV_BODY : null);
        try {
            VodStart.remote();
            org.robolectric.android.controller.ActivityController<FilmsActivity> screen = VodStart.films().windowFocusChanged(true);
            FilmsActivity films = screen.get();
            androidx.recyclerview.widget.RecyclerView grid = films.findViewById(R.id.rvFilmThumbnails);
            VodStart.option(films, "Harbour Lights", films.getString(R.string.tooltip_add_favorite)).performClick();
            for (int row : new int[]{R.string.tooltip_add_favorite, R.string.tooltip_remove_favorite, R.string.tooltip_add_favorite}) {
                VodStart.option(films, "Harbour Nights", films.getString(row)).performClick();
            }
            VodStart.preference(screen, R.id.layoutVodGroupAll);
            VodStart.idle(1000);
            LiveEpgHomeTest.key(films, android.view.KeyEvent.KEYCODE_DPAD_LEFT); // the group list, reloaded with the "All" row on top, focused
            assertFocus(films, films.findViewById(R.id.integrated_films_menu_recycler_view), "All");
            VodStart.waitFor(grid, "Copper Canyon", 300); // the sections
            assertEquals("the favourite removed and added again: its star", View.VISIBLE, VodWatchedMarkTest.star(grid, "Harbour Nights", View.VISIBLE));
            int[] keys = {android.view.KeyEvent.KEYCODE_DPAD_RIGHT, android.view.KeyEvent.KEYCODE_DPAD_RIGHT, android.view.KeyEvent.KEYCODE_DPAD_LEFT, android.view.KeyEvent.KEYCODE_DPAD_DOWN};
            String[] tiles = {"Harbour Lights", "Harbour Nights", "Harbour Lights", "Copper Canyon"};
            for (int i = 0; i < keys.length; i++) {
                LiveEpgHomeTest.key(films, keys[i]);
                assertFocus(films, (View) VodStart.waitFor(grid, tiles[i], 30).getParent(), tiles[i]);
            }
            org.robolectric.Shadows.shadowOf(films).clearNextStartedActivities();
            LiveEpgHomeTest.key(films, android.view.KeyEvent.KEYCODE_DPAD_CENTER);
            android.content.Intent play = VodStart.started(films, 100);
            assertEquals("Copper Canyon", play.getStringExtra("filmName"));
            assertTrue(play.getStringExtra("videoUrl"), play.getStringExtra("videoUrl").endsWith("/vera/moss/22.mp4"));
            screen.pause();
            org.robolectric.android.controller.ActivityController<VideoPlayerActivity> playing = org.robolectric.Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();
            playing.get().getOnBackPressedDispatcher().onBackPressed();
            playing.pause().stop().destroy();
            screen.resume();
            assertFocus(films, (View) VodStart.waitFor(grid, "Copper Canyon", 30).getParent(), "Copper Canyon");
            assertEquals("the favourite's star", View.VISIBLE, VodWatchedMarkTest.star(grid, "Harbour Lights", View.VISIBLE));
            android.content.Intent page = detailsByKeys(films); // the section tile's "Voir les détails"
            assertEquals(FilmDetailsActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(22, page.getIntExtra("filmId", -1));
            VodStart.option(films, "Copper Canyon", films.getString(R.string.tooltip_add_favorite)).performClick();
            assertEquals("a favourite added from the section tile: its star", View.VISIBLE, VodWatchedMarkTest.star(grid, "Copper Canyon", View.VISIBLE));
            films.findViewById(R.id.menuFavorisClickable).performClick(); // the favourites list, after the sections
            VodStart.option(films, "Copper Canyon", films.getString(R.string.tooltip_remove_favorite)).performClick();
            assertTrue("the removed film stays listed", VodFavoritesTest.gone(grid, "Copper Canyon"));
            assertEquals("the other favourites are no longer shown", View.VISIBLE, grid.getVisibility());
            assertNotNull(VodStart.find(grid, "Harbour Nights"));
        } finally {
            VodStart.moreFilms = "";
            server.stop(0);
            new LiveEpgHomeTest().stopServer(); // the next test starts unpaid, with its own session and database
        }
    }

    /**
     * Behind the custom-groups action's trial, a tile's "Add to a group": with no custom group the picker's toast;
     * then "Sea Noir" made in the custom groups screen, and two films added to it from their tiles: the group list
     * shows it, and its row shows the two films.
     */
    @Test
    public void filmsAddedToACustomGroupAreListedUnderIt() throws Exception {
        new LiveEpgHomeTest().stopServer(); // a new process: unpaid, with no session or database of an earlier test
        HttpServer server = VodStart.serve(null);
        try {
            org.robolectric.android.controller.ActivityController<FilmsActivity> screen = VodStart.films();
            FilmsActivity films = screen.get();
            View grid = films.findViewById(R.id.rvFilmThumbnails);
            View groups = films.findViewById(R.id.integrated_films_menu_recycler_view);
            VodStart.waitFor(grid, "Harbour Lights", 600);
            View action = films.findViewById(R.id.group_action_manage_custom_groups);
            action.performClick();
            VodStart.takeTrial(films, org.robolectric.shadows.ShadowDialog.getLatestDialog());
            screen.pause().resume();

            VodStart.option(films, "Harbour Lights", films.getString(R.string.custom_groups_add_to_group)).performClick();
            assertEquals(films.getString(R.string.custom_groups_picker_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

            org.robolectric.Shadows.shadowOf(films).clearNextStartedActivities();
            action.performClick();
            screen.pause().stop();
            org.robolectric.android.controller.ActivityController<com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity> custom =
                    org.robolectric.Robolectric.buildActivity(com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity.class, VodStart.started(films, 30)).setup();
            com.albevo.wave_iptv.ui.activities.CustomGroupsTest.create(custom.get(), "Sea Noir");
            VodStart.waitFor(custom.get().getWindow().getDecorView(), "Sea Noir", 100);
            custom.pause().stop().destroy();
            screen.restart().resume();
            VodStart.idle(1000);

            addTo(films, "Harbour Lights", "Sea Noir");
            VodStart.waitFor(groups, "Desert Westerns", 50).performClick();
            addTo(films, "Copper Canyon", "Sea Noir");
            // The Series entry, then the Films entry: the group list again.
            films.findViewById(R.id.menuSeriesClickable).performClick();
            VodStart.waitFor(grid, "Glass Orchard", 300);
            films.findViewById(R.id.menuFilmsClickable).performClick();
            View row = VodStart.waitFor(groups, "Sea Noir", 300);
            assertNotNull("the custom group is not listed", row);
            row.performClick();
            assertTrue("the group does not show its two films", shows(grid, "Harbour Lights", "Glass Orchard") && VodStart.find(grid, "Copper Canyon") != null);
        } finally {
            server.stop(0);
            new LiveEpgHomeTest().stopServer(); // the next test starts unpaid, with its own session and database
        }
    }

    /**
     * Behind the History entry's trial, a film of the first group played part-way from its tile: the History entry
     * lists it alone; the Films entry shows the group shown before with its films and the Films indicator, which
     * stays on the next group picked; History again, then that group's row shows it.
     */
    @Test
    public void filmsEntryLeavesTheHistory() throws Exception {
        VodStart.moreFilms = "{\"num\":3,\"name\":\"Velvet Alibi\",\"stream_id\":24,\"category_id\":\"5\",\"container_extension\":\"mkv\"},";
        new LiveEpgHomeTest().stopServer(); // a new process: unpaid, with no session or database of an earlier test
        HttpServer server = VodStart.serve(request -> request.startsWith("/movie/") ? VodStart.HELD_WAV_BODY : null);
        try {
            org.robolectric.android.controller.ActivityController<FilmsActivity> screen = VodStart.films();
            FilmsActivity films = screen.get();
            View grid = films.findViewById(R.id.rvFilmThumbnails);
            View groups = films.findViewById(R.id.integrated_films_menu_recycler_view);
            VodStart.waitFor(grid, "Velvet Alibi", 600);
            View history = films.findViewById(R.id.menuHistoryClickable);
            history.performClick();
            VodStart.takeTrial(films, org.robolectric.shadows.ShadowDialog.getLatestDialog());
            screen.pause().resume();

            VodStart.option(films, "Harbour Lights", films.getString(R.string.btn_lire)).performClick();
            screen.pause();
            org.robolectric.android.controller.ActivityController<VideoPlayerActivity> playing =
                    org.robolectric.Robolectric.buildActivity(VideoPlayerActivity.class, VodStart.started(films, 100)).setup();
            // Held at the load step (131 s of 300): the film stays part-way until BACK.
            for (int i = 0; i < 600 && (playing.get().player == null || playing.get().player.getCurrentPosition() < 20_000); i++) VodStart.idle(100);
            playing.get().getOnBackPressedDispatcher().onBackPressed();
            playing.pause().stop().destroy();
            screen.resume();

            history.performClick();
            assertTrue("the history does not list the film played alone", shows(grid, "Harbour Lights", "Velvet Alibi"));
            films.findViewById(R.id.menuFilmsClickable).performClick();
            assertTrue("the Films entry does not show the group shown before", shows(grid, "Velvet Alibi", "Copper Canyon"));
            assertFilmsIndicator(films);
            VodStart.waitFor(groups, "Desert Westerns", 50).performClick();
            assertTrue("the group picked is not shown", shows(grid, "Copper Canyon", "Velvet Alibi"));
            assertFilmsIndicator(films);

            history.performClick();
            assertTrue("the history does not list the film played", shows(grid, "Harbour Lights", "Copper Canyon"));
            VodStart.waitFor(groups, "Desert Westerns", 50).performClick();
            assertTrue("the row of the group shown before does not show it", shows(grid, "Copper Canyon", "Harbour Lights"));
        } finally {
            VodStart.moreFilms = "";
            server.stop(0);
            new LiveEpgHomeTest().stopServer(); // the next test starts unpaid, with its own session and database
        }
    }

    /**
     * With Settings' "All group" on (behind its trial) and a provider group of its own named "All": History, then the row
     * of the group shown before shows that group with the Films indicator; History, then the "All" row shows one section
     * per group; the provider's "All" row shows its own film alone.
     */
    @Test
    public void aGroupPickedAfterTheHistoryLeavesIt() throws Exception {
        VodStart.moreCategories = ",{\"category_id\":\"7\",\"category_name\":\"All\"}";
        VodStart.moreFilms = "{\"num\":3,\"name\":\"Koala Alone\",\"stream_id\":25,\"category_id\":\"7\",\"container_extension\":\"mp4\"},";
        new LiveEpgHomeTest().stopServer(); // a new process: unpaid, with no session or database of an earlier test
        HttpServer server = VodStart.serve(null);
        try {
            org.robolectric.android.controller.ActivityController<FilmsActivity> screen = VodStart.films();
            FilmsActivity films = screen.get();
            androidx.recyclerview.widget.RecyclerView grid = films.findViewById(R.id.rvFilmThumbnails);
            android.view.ViewGroup groups = films.findViewById(R.id.integrated_films_menu_recycler_view);
            VodStart.waitFor(grid, "Harbour Lights", 600);
            VodStart.preference(screen, R.id.layoutVodGroupAll);
            films.findViewById(R.id.menuFilmsClickable).performClick(); // the group list again, with the "All" row
            View history = films.findViewById(R.id.menuHistoryClickable);
            history.performClick();
            VodStart.waitFor(groups, "Noir Classics", 50).performClick();
            assertTrue("the row of the group shown before does not show it", shows(grid, "Harbour Lights", "Copper Canyon"));
            assertFilmsIndicator(films);

            history.performClick();
            VodStart.waitFor(groups, "All", 50).performClick();
            VodStart.waitFor(grid, "Koala Alone", 300);
            assertEquals("Noir Classics: Harbour Lights | Desert Westerns: Copper Canyon | All: Koala Alone", sections(grid));
            groups.getChildAt(groups.getChildCount() - 1).performClick();
            assertTrue("the provider's group named All does not show its own film alone", shows(grid, "Koala Alone", "Harbour Lights"));
        } finally {
            VodStart.moreCategories = "";
            VodStart.moreFilms = "";
            server.stop(0);
            new LiveEpgHomeTest().stopServer(); // the next test starts unpaid, with its own session and database
        }
    }

    /** The side menu marks the Films entry, and no longer the History entry. */
    static void assertFilmsIndicator(FilmsActivity films) {
        assertEquals("the Films indicator", View.VISIBLE, films.findViewById(R.id.filmsIndicator).getVisibility());
        assertTrue("the History indicator stays", films.findViewById(R.id.historyIndicator).getVisibility() != View.VISIBLE);
    }

    /** Waits (up to 300 x 100 ms) for the grid to show one title and not another. */
    static boolean shows(View grid, String title, String not) throws Exception {
        for (int i = 0; i < 300 && (VodStart.find(grid, title) == null || VodStart.find(grid, not) != null); i++) {
            VodStart.idle(100);
            Thread.sleep(50); // real time for the background loads
        }
        return VodStart.find(grid, title) != null && VodStart.find(grid, not) == null;
    }

    static String sections(androidx.recyclerview.widget.RecyclerView grid) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            android.widget.TextView name = grid.getChildAt(i).findViewById(R.id.tvSectionGroupName);
            android.view.ViewGroup tiles = grid.getChildAt(i).findViewById(R.id.rvSectionItems);
            if (name == null || tiles == null) continue;
            shown.append(shown.length() > 0 ? " | " : "").append(name.getText()).append(":");
            for (int t = 0; t < tiles.getChildCount(); t++) shown.append(" ").append(((android.widget.TextView) tiles.getChildAt(t).findViewById(R.id.tvFilmName)).getText());
        }
        return shown.toString();
    }

    /** A tile's "Add to a group", then the group picked in the picker that opens. */
    static void addTo(FilmsActivity films, String title, String group) throws Exception {
        VodStart.option(films, title, films.getString(R.string.custom_groups_add_to_group)).performClick();
        android.widget.PopupWindow picker = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        VodStart.waitFor(picker.getContentView(), group, 30).performClick();
        VodStart.idle(500);
    }

    static String firstTile(androidx.recyclerview.widget.RecyclerView grid) {
        androidx.recyclerview.widget.RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        return first == null ? null : VodStart.find(first.itemView, "Velvet Alibi") != null ? "Velvet Alibi"
                : VodStart.find(first.itemView, "Harbour Lights") != null ? "Harbour Lights" : "another tile";
    }

    static void assertFocus(FilmsActivity films, View list, String text) {
        View focus = films.getWindow().getDecorView().findFocus();
        for (int i = 0; i < 20 && (focus == null || focus.getParent() != list || VodStart.find(focus, text) == null); i++) {
            VodStart.idle(100);
            focus = films.getWindow().getDecorView().findFocus();
        }
        org.junit.Assert.assertTrue("the focus is not on " + text + " but on " + focus,
                focus != null && focus.getParent() == list && VodStart.find(focus, text) != null);
    }
}
