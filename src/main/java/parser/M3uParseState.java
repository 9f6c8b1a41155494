/*
 * Reads and writes the manual EPG channel mappings with raw SQL through the RoomSql helpers: every
 * method runs one statement with bound arguments, every statement filters on userId, and each
 * query maps rows through readRow into new entities.
 */
package parser;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.albevo.wave_iptv.dao.EpgManualChannelMapDao;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;

import dbutil.RoomSql;

import java.util.ArrayList;

import static dbutil.RoomSql.getInt;
import static dbutil.RoomSql.getLong;
import static dbutil.RoomSql.getString;

/**
 * The app's EpgManualChannelMapDao (the name AppDatabase_Impl hands out, with kind 2), over the
 * {@code epg_manual_channel_map} table: a local channel mapped to a channel of an EPG source. The
 * mapping "type" is the row's {@code locked} flag (1: set by hand and kept by automatic matching).
 */
public final class M3uParseState implements EpgManualChannelMapDao {

    private final RoomDatabase db;

    /** The DAO role AppDatabase_Impl asked for (2: manual EPG channel mappings). */
    public final int kind;

    public M3uParseState(RoomDatabase db, int kind) {
        this.db = db;
        this.kind = kind;
    }

    @Override
    public long insertMapping(EpgManualChannelMapEntity m) {
        // An unset stamp of 0 becomes the current time; a nonzero one is kept as given.
        long updatedAt = m.updatedAt != 0 ? m.updatedAt : System.currentTimeMillis();
        // nullif binds a mapId of 0 as NULL, so a new entity is not written with key 0; with OR
        // REPLACE, a row clashing on a key or unique column is replaced. A null sourceChannelId is
        // stored as an empty string.
        long id = RoomSql.insert(db, "INSERT OR REPLACE INTO `epg_manual_channel_map` (`mapId`,`userId`,`playlistId`,"
                        + "`sourceId`,`sourceChannelId`,`localChannelId`,`locked`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)",
                m.mapId, m.userId, m.playlistId, m.sourceId, m.sourceChannelId == null ? "" : m.sourceChannelId,
                m.localChannelId, m.locked, updatedAt);
        // The id RoomSql.insert returns is written back, so the caller's entity carries its key
        // afterwards.
        m.mapId = id;
        return id;
    }

    @Override
    public void deleteForSource(long epgId, long userId) {
        RoomSql.execute(db, "DELETE FROM epg_manual_channel_map WHERE sourceId = ? AND userId = ?", epgId, userId);
    }

    @Override
    public void deleteForChannel(long chaineId, long userId) {
        RoomSql.execute(db, "DELETE FROM epg_manual_channel_map WHERE localChannelId = ? AND userId = ?", chaineId, userId);
    }

    @Override
    public void deleteForUser(long playlistId, long userId) {
        // Removes only the mappings of one playlist for this user, not all of the user's rows.
        RoomSql.execute(db, "DELETE FROM epg_manual_channel_map WHERE playlistId = ? AND userId = ?", playlistId, userId);
    }

    @Override
    public ArrayList<EpgManualChannelMapEntity> listForPlaylist(long playlistId, long userId) {
        return RoomSql.query(db, M3uParseState::readRow,
                "SELECT * FROM epg_manual_channel_map WHERE playlistId = ? AND userId = ? ORDER BY localChannelId",
                playlistId, userId);
    }

    @Override
    public ArrayList<EpgManualChannelMapEntity> listByType(int type, long playlistId, long userId) {
        // type is matched against the locked column, which readRow turns into a boolean: type 1
        // lists locked mappings, 0 the rest.
        return RoomSql.query(db, M3uParseState::readRow,
                "SELECT * FROM epg_manual_channel_map WHERE locked = ? AND playlistId = ? AND userId = ? ORDER BY localChannelId",
                type, playlistId, userId);
    }

    /** Points the channel's mappings at another EPG source, with the given type, and stamps them. */
    @Override
    public void updateMapping(long chaineId, long epgId, int type, long userId) {
        // No playlistId filter: every mapping of the local channel for this user, across
        // playlists, is moved and stamped with the same time.
        RoomSql.execute(db, "UPDATE epg_manual_channel_map SET sourceId = ?, locked = ?, updatedAt = ?"
                        + " WHERE localChannelId = ? AND userId = ?",
                epgId, type, System.currentTimeMillis(), chaineId, userId);
    }

    /**
     * Null numeric columns read as 0 and a null sourceChannelId as an empty string, matching what
     * insertMapping writes; any nonzero locked value reads as true.
     */
    private static EpgManualChannelMapEntity readRow(Cursor c) {
        EpgManualChannelMapEntity m = new EpgManualChannelMapEntity();
        m.mapId = orZero(getLong(c, "mapId"));
        m.userId = orZero(getLong(c, "userId"));
        m.playlistId = orZero(getLong(c, "playlistId"));
        m.sourceId = orZero(getLong(c, "sourceId"));
        String sourceChannelId = getString(c, "sourceChannelId");
        m.sourceChannelId = sourceChannelId == null ? "" : sourceChannelId;
        m.localChannelId = getInt(c, "localChannelId");
        m.locked = getInt(c, "locked") != 0;
        m.updatedAt = orZero(getLong(c, "updatedAt"));
        return m;
    }

    private static long orZero(Long value) {
        return value == null ? 0 : value;
    }

    // Added for EpgChannelMatcher / ChannelMappingTask (leaf-app).
    @Override
    public ArrayList<EpgManualChannelMapEntity> getForChannel(int localChannelId, long userId, long playlistId) {
        // Unlike updateMapping, this is limited to one playlist; rows come ordered by sourceId.
        return RoomSql.query(db, M3uParseState::readRow,
                "SELECT * FROM epg_manual_channel_map WHERE localChannelId = ? AND userId = ? AND playlistId = ?"
                        + " ORDER BY sourceId", localChannelId, userId, playlistId);
    }

    @Override
    public void deleteByChannel(long userId, long playlistId, int localChannelId, long sourceId) {
        // All four keys must match, so only the link between this channel and this one source is
        // removed.
        RoomSql.execute(db, "DELETE FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ?"
                + " AND localChannelId = ? AND sourceId = ?", userId, playlistId, localChannelId, sourceId);
    }
}
