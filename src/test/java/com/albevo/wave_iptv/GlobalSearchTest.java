package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.utils.SynchronousExecutor;

import app.epg.ItemBuffer;
import app.epg.MediaTab;
import app.epg.SearchHit;
import app.util.ContentType;
import app.session.SessionManager;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Global search: a submitted title finds the matching film, series or channel of the active playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GlobalSearchTest {

    @Test
    public void submittedQueryListsTheMatchingFilm() throws Exception {
        long[] ids = activePlaylist((db, user, playlist) -> {
            for (String name : new String[] {"Matrix Reloaded", "Amelie"}) {
                FilmEntity film = new FilmEntity();
                film.id = name.length(); film.name = name;
                film.setUserId(user); film.setPlaylistId(playlist);
                db.filmDao().insert(film);
            }
            SerieEntity serie = new SerieEntity();
            serie.id = 77; serie.userId = user; serie.playlistId = playlist;
            serie.setNom("Matrix Stories"); serie.setDateSortie(""); serie.setActeurs(""); serie.setRealisateur("");
            db.serieDao().insert(serie);
        });

        ActivityController<GlobalSearchActivity> controller = Robolectric.buildActivity(GlobalSearchActivity.class).setup();
        GlobalSearchActivity search = controller.get();
        // The first search on a fresh playlist starts its search index; the user searches again
        // once the index has the films and is no longer busy with the playlist's other kinds.
        submit(search, "matrix");
        for (int i = 0; i < 1200 && (!search.contentIndex.isIndexed(ids[1], ContentType.FILMS)
                || !search.contentIndex.isIndexed(ids[1], ContentType.SERIES)
                || search.contentIndex.isPending(ids[1], null)); i++) Thread.sleep(50);
        submit(search, "matrix");
        ItemBuffer movies = search.sectionResults.get(MediaTab.MOVIES);
        assertEquals(1, movies.buffer.size());
        assertEquals("Matrix Reloaded", ((SearchHit) movies.buffer.get(0)).title);
        // A series row shows the series' title.
        assertEquals("Matrix Stories", ((SearchHit) search.sectionResults.get(MediaTab.SERIES).buffer.get(0)).title);
        controller.pause().stop().destroy();
    }

    /** Movies filter, 25 matching films (pages of 20): scrolled to the end, the list shows all 25, the short last page too. */
    @Test
    public void moviesFilterListsTheLastShortPageToo() throws Exception {
        long[] ids = activePlaylist((db, user, playlist) -> {
            for (int n = 1; n <= 25; n++) {
                FilmEntity film = new FilmEntity();
                film.id = n; film.name = "Matrix " + n;
                film.setUserId(user); film.setPlaylistId(playlist);
                db.filmDao().insert(film);
            }
        });
        ActivityController<GlobalSearchActivity> controller = Robolectric.buildActivity(GlobalSearchActivity.class).setup();
        GlobalSearchActivity search = controller.get();
        // The first search builds the films' index; then the Movies filter searches again.
        submit(search, "matrix");
        for (int i = 0; i < 1200 && (!search.contentIndex.isIndexed(ids[1], ContentType.FILMS) || search.contentIndex.isPending(ids[1], null)); i++) Thread.sleep(50);
        search.findViewById(R.id.filterMovies).performClick();
        submit(search, "matrix");
        // The user scrolls to the end of the list; the next page loads.
        for (int i = 0; i < 10 && search.resultAdapter.items.size() < 25; i++) {
            search.resultsList.scrollToPosition(search.resultAdapter.getItemCount() - 1);
            VodStart.idle(500);
        }
        java.util.Set<String> titles = new java.util.TreeSet<>();
        for (Object hit : search.resultAdapter.items) titles.add(((SearchHit) hit).title);
        assertEquals(25, titles.size());
        controller.pause().stop().destroy();
    }

    /** A channel found by name opens the live player on that channel's stream, under its name. */
    @Test
    public void channelResultOpensThePlayerOnItsStream() throws Exception {
        LiveGuide.seed("http://127.0.0.1:9");
        LiveGuide.off(() -> { AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getWritableDatabase().execSQL("UPDATE chaines_tv SET logoUrl = 'http://127.0.0.1:9/itv.png' WHERE id = 8"); return null; });
        ActivityController<GlobalSearchActivity> controller = Robolectric.buildActivity(GlobalSearchActivity.class).setup();
        GlobalSearchActivity search = controller.get();
        for (int i = 0; i < 20 && LiveGuide.find(search.resultsList, "ITV") == null; i++) {
            submit(search, "itv");
            Thread.sleep(500);
        }
        android.view.View result = LiveGuide.find(search.resultsList, "ITV");
        while (!result.hasOnClickListeners()) result = (android.view.View) result.getParent();
        result.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoPlayerActivity_TV.class.getName(), started.getComponent().getClassName());
        VideoPlayerActivity_TV player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1:9/live/u/p/8.ts", player.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals("ITV", player.currentChannel.name);
        assertEquals("http://127.0.0.1:9/itv.png", player.currentChannel.logoUrl);
        controller.pause().stop().destroy();
    }

    /** Guide -> search, Programmes filter: the programme on now opens the live player on its channel's stream. */
    @Test
    public void programmeOnNowOpensThePlayerOnItsChannelsStream() throws Exception {
        MainActivity2 home = LiveEpgHomeTest.openGuide(true);
        LiveEpgHomeTest.guide(home).requireView().findViewById(R.id.menuSearchClickable).performClick();
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class, VodStart.started(home, 50)).setup().get();
        search.findViewById(R.id.filterPrograms).performClick();
        android.view.View hit = null;
        for (int i = 0; i < 30 && hit == null; i++) {
            search.searchView.setQuery("Aurora Live", true);
            hit = VodStart.waitFor(search.resultsList, "Aurora Live Now", 30);
        }
        hit.performClick();
        ActivityController<VideoPlayerActivity_TV> player = Robolectric.buildActivity(VideoPlayerActivity_TV.class, VodStart.started(search, 100)).setup().windowFocusChanged(true);
        assertEquals(LiveEpgHomeTest.host + "/live/joe/pw/101.ts", player.get().player.getCurrentMediaItem().localConfiguration.uri.toString());
        player.pause().stop().destroy();
    }

    /** Guide -> search, Channels filter: a new user's first search after the onboarding finds the channel. */
    @Test
    public void firstChannelSearchAfterTheOnboardingFindsTheChannel() throws Exception {
        assertNotNull("the first search found nothing", VodStart.waitFor(search(R.id.filterEPG, "Fjord").resultsList, "Fjord Weather", 100));
    }

    /** In a zone west of UTC (WatchChannelTest.westOfUtc), guide -> search, Channels filter: the channel's card shows its programme on now. */
    @Test
    public void channelCardShowsItsProgrammeOnNow() throws Exception {
        java.util.TimeZone zone = WatchChannelTest.westOfUtc();
        try {
            android.view.View card = VodStart.waitFor(search(R.id.filterEPG, "Aurora").resultsList, "Aurora News 24", 100);
            VodStart.waitFor(card, "Aurora Live Now", 30);
            assertEquals("Aurora Live Now", ((android.widget.TextView) card.findViewById(R.id.tvCurrentProgramTitle)).getText().toString());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** Splash -> onboarding by URL -> guide menu -> Search, the [filter] chosen, the query submitted. */
    private static GlobalSearchActivity search(int filter, String query) throws Exception {
        return search(LiveEpgHomeTest.openGuide(true), filter, query);
    }

    /** The guide [home]'s menu -> Search, the [filter] chosen, the query submitted. */
    private static GlobalSearchActivity search(MainActivity2 home, int filter, String query) throws Exception {
        LiveEpgHomeTest.guide(home).requireView().findViewById(R.id.menuSearchClickable).performClick();
        GlobalSearchActivity search = Robolectric.buildActivity(GlobalSearchActivity.class, VodStart.started(home, 50)).setup().get();
        search.findViewById(filter).performClick();
        search.searchView.setQuery(query, true);
        return search;
    }

    /** Guide -> search, Series filter: a series of the M3U shows its name on its card. */
    @Test
    public void seriesCardShowsTheSeriesName() throws Exception {
        LiveEpgHomeTest.m3uSeries = "Kelp Saga S01 E01";
        assertNotNull("no series card shows the name", VodStart.waitFor(search(R.id.filterSeries, "Kelp").resultsList, "Kelp Saga S01 E01", 100));
    }

    /** Splash -> onboarding by URL -> the server adds a film -> guide menu -> Settings -> the playlist's page -> films and channels updated -> the first Search, Movies: the film's card. */
    @Test
    public void aFilmAddedByAnUpdateFromSettingsIsFound() throws Exception {
        MainActivity2 home = LiveEpgHomeTest.openGuide(true);
        LiveEpgHomeTest.m3uFilm = "Narwhal Dream (2025)";
        org.robolectric.android.controller.ServiceController<UpdateService> updates = LiveEpgHomeTest.updateFromSettings(home, true, page -> page.autoUpdateFilmsCheckBox.setChecked(true));
        LiveEpgHomeTest.waitFor(() -> home.getString(R.string.update_completed_success_state).equals(updates.get().getCurrentStatus()));
        // Once the update has ended and the films' index is built, the user's first search.
        long playlist = SessionManager.getInstance(home).getActivePlaylistId();
        app.util.SearchIndexManager index = app.util.SearchIndexManager.getInstance(home);
        LiveEpgHomeTest.waitFor(() -> index.isIndexed(playlist, ContentType.FILMS) && !index.isPending(playlist, null));
        assertTrue("the films' index is not built after the update", index.isIndexed(playlist, ContentType.FILMS));
        android.view.View card = VodStart.waitFor(search(home, R.id.filterMovies, "Narwhal").resultsList, "Narwhal Dream", 100);
        assertNotNull("the new film is not found", card);
        assertEquals("Narwhal Dream (2025)", ((android.widget.TextView) card.findViewById(R.id.tvSearchResultTitle)).getText().toString());
    }

    /** The recent keywords: a long press on one, then its delete tooltip, takes its row off the list. */
    @Test
    public void deletingARecentKeywordTakesItsRowOff() throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        com.albevo.wave_iptv.adapter.KeywordsAdapter adapter = new com.albevo.wave_iptv.adapter.KeywordsAdapter(activity);
        androidx.recyclerview.widget.RecyclerView list = new androidx.recyclerview.widget.RecyclerView(activity);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.setKeywords(java.util.Arrays.asList("Quokka", "Wombat"));
        shadowOf(Looper.getMainLooper()).idle();
        ((android.view.View) LiveGuide.find(list, "Quokka").getParent()).performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1000);
        assertEquals(null, LiveGuide.find(list, "Quokka"));
        assertNotNull(LiveGuide.find(list, "Wombat"));
    }

    /** Films ranked for "Dune" of 2021: the "Dune" released in 1984 is left out by its release date. */
    @Test
    public void filmRankingLeavesOutAFilmReleasedInAnotherYear() throws Exception {
        long[] ids = activePlaylist((db, user, playlist) -> {
            String[][] films = {{"Dune", "1984-12-14"}, {"Dune", "2021-09-15"}};
            for (int n = 0; n < films.length; n++) {
                FilmEntity film = new FilmEntity();
                film.id = n + 1; film.name = films[n][0]; film.setDateSortie(films[n][1]);
                film.setUserId(user); film.setPlaylistId(playlist);
                db.filmDao().insert(film);
            }
        });
        java.util.List<?>[] ranked = new java.util.List<?>[1];
        Thread search = new Thread(() -> ranked[0] = (java.util.List<?>) new app.content.SearchResultsSupplier(
                new app.content.SearchHelper(RuntimeEnvironment.getApplication()), 1, null, "Dune", "2021", ids[1], System.currentTimeMillis()).get());
        search.start();
        search.join();
        assertEquals(1, ranked[0].size());
        assertEquals("2021-09-15", ((FilmEntity) ranked[0].get(0)).getDateSortie());
    }

    @After
    public void reset() throws Exception {
        new LiveEpgHomeTest().stopServer(); // the server and the singletons the next test would inherit
        app.util.SearchIndexManager.instance = null; // on the closed database
    }

    interface Content { void store(AppDatabase db, long userId, long playlistId); }

    /** A new profile's active M3U playlist "P" with what [content] stores in it: its user and playlist ids, once the session has them. */
    static long[] activePlaylist(Content content) throws Exception {
        try {
            androidx.work.impl.WorkManagerImpl.setDelegate(null); WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        } catch (IllegalStateException startedByAnEarlierTestOfThisJvm) {
        }
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        long[] ids = new long[2];
        Thread insert = new Thread(() -> {
            ids[0] = db.userDao().insertUser(new UserEntity("Me", "avatar_1"));
            PlaylistEntity playlist = new PlaylistEntity();
            playlist.userOwnerId = ids[0]; playlist.name = "P"; playlist.type = "m3u"; playlist.isActive = true;
            ids[1] = db.playlistDao().insertPlaylist(playlist);
            content.store(db, ids[0], ids[1]);
        });
        insert.start();
        insert.join();
        SessionManager session = SessionManager.getInstance(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        session.setActiveUserAndPlaylist(ids[0], ids[1]);
        // The session applies it on its own executor.
        for (int i = 0; i < 1000 && session.getActiveUserId() != ids[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ids;
    }

    private static void submit(GlobalSearchActivity search, String query) throws InterruptedException {
        search.searchView.setQuery(query, true);
        for (int i = 0; i < 4000 && search.searchInProgress; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
    }
}
