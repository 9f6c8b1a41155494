/*
 * Reads and writes playlist rows with SQL run through RoomSql helpers, turning each cursor row
 * into a PlaylistEntity in readRow. Queries return lists, single rows or counts, and the two
 * observe methods wrap a query in LiveData that Room's invalidation tracker reruns whenever the
 * playlists table changes. An insert writes the generated id back onto the entity it was given.
 * Three writes go through prepared statements from FavoritesReminderSql, each executed by run
 * inside a transaction.
 */
package com.albevo.wave_iptv.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;

import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.utils.Converters;

import app.database2.FavoritesReminderSql;
import dbutil.RoomSql;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static dbutil.RoomSql.getInt;
import static dbutil.RoomSql.getLong;
import static dbutil.RoomSql.getString;

/**
 * Room implementation of {@link PlaylistDao} over the {@code playlists} table. Dates are stored
 * as epoch millis (Converters). A user's playlists come in display order.
 */
public final class PlaylistDao_Impl implements PlaylistDao {

    /**
     * Ties on displayOrder are broken by playlistId, so two playlists with the same order always
     * come back in the same sequence.
     */
    private static final String BY_USER = "SELECT * FROM playlists WHERE userOwnerId = ? ORDER BY displayOrder, playlistId";

    private final RoomDatabase db;

    public PlaylistDao_Impl(RoomDatabase db) {
        this.db = db;
    }

    @Override
    public ArrayList<PlaylistEntity> listByUser(long userId) {
        return RoomSql.query(db, PlaylistDao_Impl::readRow, BY_USER, userId);
    }

    @Override
    public LiveData<List<PlaylistEntity>> observeByUser(long userId) {
        // Passing only "playlists" means changes to other tables never rerun the query; the false
        // flag runs the query outside a transaction.
        return db.getInvalidationTracker().createLiveData(new String[] {"playlists"}, false,
                () -> listByUser(userId));
    }

    @Override
    public PlaylistEntity findById(long playlistId) {
        return RoomSql.first(db, PlaylistDao_Impl::readRow, "SELECT * FROM playlists WHERE playlistId = ?", playlistId);
    }

    /** The user's active playlist, or null. */
    @Override
    public PlaylistEntity findActive(long userId) {
        // If several rows are marked active, the one with the lowest displayOrder wins.
        return RoomSql.first(db, PlaylistDao_Impl::readRow,
                "SELECT * FROM playlists WHERE userOwnerId = ? AND isActive = 1 ORDER BY displayOrder LIMIT 1", userId);
    }

    @Override
    public LiveData<PlaylistEntity> observePlaylist(long playlistId) {
        return db.getInvalidationTracker().createLiveData(new String[] {"playlists"}, false,
                () -> findById(playlistId));
    }

    @Override
    public void deletePlaylist(long playlistId) {
        // The statement's own SQL decides what is deleted; run binds playlistId as its only
        // argument.
        run(new FavoritesReminderSql(db, 9), playlistId);
    }

    @Override
    public void deleteByIds(List playlistIds) {
        // An empty list returns without touching the database.
        if (playlistIds.isEmpty()) return;
        // One placeholder is built per id, so three ids bind to three markers, in list order.
        RoomSql.execute(db, "DELETE FROM playlists WHERE playlistId IN (" + RoomSql.placeholders(playlistIds.size()) + ")",
                playlistIds.toArray());
    }

    @Override
    public long insertPlaylist(PlaylistEntity p) {
        // nullif(?, 0): a new playlist (id 0) gets its id from SQLite.
        long id = RoomSql.insert(db, "INSERT OR REPLACE INTO `playlists` (`playlistId`,`userOwnerId`,`name`,`type`,"
                        + "`serverUrl`,`username`,`password`,`isActive`,`displayOrder`,`addedDate`,`lastUpdateDate`,`epgUrl`)"
                        + " VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)",
                p.playlistId, p.userOwnerId, p.name, p.type, p.serverUrl, p.username, p.password, p.isActive,
                p.displayOrder, Converters.dateToTimestamp(p.addedDate), Converters.dateToTimestamp(p.lastUpdateDate),
                p.epgUrl);
        // Only a new entity is changed: playlistId 0 with a returned id of 42 leaves the entity
        // holding 42, while an entity that already had an id keeps it.
        if (p.playlistId == 0) p.playlistId = id;
        return id;
    }

    @Override
    public void updatePlaylist(PlaylistEntity p) {
        // Bound values follow the SET list in order, with playlistId last for the WHERE clause; a
        // missing row updates nothing.
        RoomSql.execute(db, "UPDATE OR ABORT `playlists` SET `userOwnerId` = ?,`name` = ?,`type` = ?,`serverUrl` = ?,"
                        + "`username` = ?,`password` = ?,`isActive` = ?,`displayOrder` = ?,`addedDate` = ?,`lastUpdateDate` = ?,"
                        + "`epgUrl` = ? WHERE `playlistId` = ?",
                p.userOwnerId, p.name, p.type, p.serverUrl, p.username, p.password, p.isActive, p.displayOrder,
                Converters.dateToTimestamp(p.addedDate), Converters.dateToTimestamp(p.lastUpdateDate), p.epgUrl,
                p.playlistId);
    }

    /** Makes the playlist the user's active one; the user's other playlists become inactive. */
    @Override
    public void updateUser(long userId, long playlistId) {
        // Argument order is playlistId then userId, which must match the statement's placeholders.
        run(new FavoritesReminderSql(db, 8), playlistId, userId);
    }

    @Override
    public void updateLastSync(long id, Date dateTime) {
        // The timestamp is bound before the id, matching that statement's placeholder order.
        run(new FavoritesReminderSql(db, 11), Converters.dateToTimestamp(dateTime), id);
    }

    @Override
    public int countAll() {
        return RoomSql.count(db, "SELECT COUNT(*) FROM playlists");
    }

    @Override
    public int countForUser(long userId) {
        return RoomSql.count(db, "SELECT COUNT(*) FROM playlists WHERE userOwnerId = ?", userId);
    }

    @Override
    public ArrayList<PlaylistEntity> listAll() {
        return RoomSql.query(db, PlaylistDao_Impl::readRow, "SELECT * FROM playlists ORDER BY userOwnerId, displayOrder, playlistId");
    }

    /** The user's playlist count, which is also the display order of the next playlist added. */
    @Override
    public int countForPlaylist(long userId) {
        return countForUser(userId);
    }

    /**
     * The statement is released in finally, so a failed bind or execute still returns it to
     * FavoritesReminderSql.
     */
    private void run(FavoritesReminderSql sql, Object... args) {
        RoomSql.inTransaction(db, () -> {
            androidx.sqlite.db.SupportSQLiteStatement statement = sql.acquire();
            try {
                RoomSql.bind(statement, args);
                statement.executeUpdateDelete();
            } finally {
                sql.release(statement);
            }
        });
    }

    private static PlaylistEntity readRow(Cursor c) {
        PlaylistEntity p = new PlaylistEntity();
        Long id = getLong(c, "playlistId");
        // A NULL id or owner becomes 0, the same value insertPlaylist treats as not yet saved.
        p.playlistId = id == null ? 0 : id;
        Long owner = getLong(c, "userOwnerId");
        p.userOwnerId = owner == null ? 0 : owner;
        p.name = getString(c, "name");
        p.type = getString(c, "type");
        p.serverUrl = getString(c, "serverUrl");
        p.username = getString(c, "username");
        p.password = getString(c, "password");
        // Any non-zero stored value reads as active.
        p.isActive = getInt(c, "isActive") != 0;
        p.displayOrder = getInt(c, "displayOrder");
        p.addedDate = Converters.fromTimestamp(getLong(c, "addedDate"));
        p.lastUpdateDate = Converters.fromTimestamp(getLong(c, "lastUpdateDate"));
        p.epgUrl = getString(c, "epgUrl");
        return p;
    }
}
