/*
 * Tests Room DAOs against an in-memory database that is rebuilt before each test and closed after
 * it, so no rows carry over between tests. Each test builds its DAO directly on that database,
 * inserts rows, makes the calls the app would make, and reads the results back through DAO queries
 * or a raw cursor.
 */
package app.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.PlaylistDao_Impl;
import com.albevo.wave_iptv.dao.ReminderDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.ReminderEntity;
import com.albevo.wave_iptv.dao.ReminderDao_Impl;

import dbutil.TestRoomDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.threeten.bp.LocalDateTime;

import java.util.Collections;

/** The DAO classes that AppDatabase_Impl hands out, over the app's own tables. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DaoLayerTest {

    private TestRoomDb db;

    @Before
    public void open() {
        // allowMainThreadQueries lets the test thread run DAO calls synchronously; without it Room
        // refuses queries on the main thread.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TestRoomDb.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    /**
     * Every film belongs to user 1 and playlist 2, and lookups are scoped by film id, user and
     * playlist together.
     */
    private static FilmEntity film(int id, String name) {
        // Built the way the M3U parser builds a film.
        FilmEntity film = new FilmEntity();
        film.setUserId(1);
        film.setPlaylistId(2);
        film.setId(id);
        film.setNom(name);
        // The stream address embeds the id, which lets existsByUrl find film 8 by its address
        // later.
        film.setUrlStream("http://host/movie/" + id + ".mp4");
        return film;
    }

    @Test
    public void filmProgressIsSavedAndReadBack() {
        FilmDao dao = new FilmDaoImpl(db);
        dao.insertAll(java.util.Arrays.asList(film(7, "Alpha"), film(8, "Beta")));

        // What the player saves at the end of a film (SaveProgressTask).
        dao.updateProgress(1, 2, 7, 5400_000L);
        // The duration stays above the saved progress, 5500000 against 5400000.
        dao.updateDuration(1, 2, 7, 5500_000L);
        dao.markWatched(7, 1, 2);

        FilmEntity read = dao.findFilm(7, 1, 2);
        assertEquals("Alpha", read.getNom());
        assertEquals("Alpha", read.name);
        assertEquals("http://host/movie/7.mp4", read.streamUrl);
        assertEquals(5400_000L, read.getFilmProgress());
        assertEquals(5500_000L, read.getFilmDuration());
        assertTrue(read.watched);
        assertFalse(dao.findFilm(8, 1, 2).watched);
        // The same film id under playlist 3 finds no row, so the result is null.
        assertNull(dao.findFilm(7, 1, 3));
        // Only film 7 was marked watched, so one of the two films counts as watched.
        assertEquals(1, dao.countWatched(1, 2));
        assertEquals(2, dao.countAll(1, 2));
        assertTrue(dao.existsByUrl("http://host/movie/8.mp4"));

        // deleteByIds takes long ids while films are built with int ids; removing film 8 leaves a
        // count of 1.
        dao.deleteByIds(Collections.singletonList(8L), 1, 2);
        assertEquals(1, dao.countAll(1, 2));
    }

    @Test
    public void clearedFavoritesStayAsDirtyDeletedRowsForTheSync() {
        FilmDao dao = new FilmDaoImpl(db);
        dao.insert(film(7, "Alpha"));
        dao.setFavorite(7, 1, 2);
        assertEquals(1, dao.findFavorites(1, 2).size());
        assertEquals(1, dao.countFavorites(1, 2));

        // Clearing hides the favorite from findFavorites but keeps the row, which the raw query
        // below reads without the DAO's filters: both isDeleted and dirty must be 1.
        dao.clearFavorites(1, 2);
        assertEquals(0, dao.findFavorites(1, 2).size());
        // try-with-resources closes the cursor before the database is closed in close.
        try (Cursor c = db.query("SELECT isDeleted, dirty FROM movie_favorites WHERE movieId = 7", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertEquals(1, c.getInt(1));
        }
    }

    @Test
    public void activatingAPlaylistDeactivatesTheUsersOthers() {
        PlaylistDao dao = new PlaylistDao_Impl(db);
        PlaylistEntity first = new PlaylistEntity();
        first.userOwnerId = 4;
        first.name = "A";
        first.isActive = true;
        PlaylistEntity second = new PlaylistEntity();
        second.userOwnerId = 4;
        second.name = "B";
        // insertPlaylist returns the generated row id, which the later lookups use.
        long firstId = dao.insertPlaylist(first);
        long secondId = dao.insertPlaylist(second);
        assertEquals(2, dao.countForPlaylist(4));

        // The first playlist was inserted active, yet activating the second for user 4 must clear
        // it.
        dao.updateUser(4, secondId);

        assertEquals(secondId, dao.findActive(4).playlistId);
        assertFalse(dao.findById(firstId).isActive);
        assertEquals(secondId, dao.getActivePlaylistForUser(4).playlistId);
    }

    @Test
    public void notifiedRemindersAreNoLongerDue() {
        ReminderDao dao = new ReminderDao_Impl(db);
        ReminderEntity reminder = new ReminderEntity();
        reminder.userId = 3;
        reminder.title = "News";
        reminder.isActive = true;
        reminder.scheduledAt = LocalDateTime.of(2026, 12, 13, 20, 0);
        dao.insertReminder(reminder);
        // The generated id is written back into the entity, and markNotified needs it.
        assertTrue(reminder.id > 0);

        // The bound is inclusive: a minute before the scheduled time finds nothing, the exact time
        // finds the reminder.
        assertEquals(0, dao.listBefore(3, LocalDateTime.of(2026, 12, 13, 19, 59)).size());
        assertEquals(1, dao.listBefore(3, LocalDateTime.of(2026, 12, 13, 20, 0)).size());
        assertEquals(reminder.scheduledAt, dao.listForUser(3).get(0).scheduledAt);

        dao.markNotified(3, reminder.id);
        // Once notified, the reminder is excluded even with a later bound.
        assertEquals(0, dao.listBefore(3, LocalDateTime.of(2026, 12, 14, 0, 0)).size());
    }
}
