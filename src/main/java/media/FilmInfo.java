package media;

import androidx.room.RoomDatabase;

import com.albevo.wave_iptv.dao.GroupLockDao;
import com.albevo.wave_iptv.entity.GroupLockEntity;

import dbutil.RoomSql;

import java.util.LinkedHashMap;

/**
 * The app's GroupLockDao (the name AppDatabase_Impl hands out, with kind 26), over the
 * {@code group_locks} table: one row per user, playlist and group.
 */
public final class FilmInfo implements GroupLockDao {

    private final RoomDatabase db;

    /** The DAO role AppDatabase_Impl asked for (26: group locks). */
    public final int kind;

    public FilmInfo(RoomDatabase db, int kind) {
        this.db = db;
        this.kind = kind;
    }

    @Override
    public void insertLock(GroupLockEntity lock) {
        RoomSql.insert(db, "INSERT OR REPLACE INTO `group_locks` (`userId`,`playlistId`,`groupId`,`isLocked`) VALUES (?,?,?,?)",
                lock.userId, lock.playlistId, lock.groupId, lock.isLocked);
    }

    @Override
    public void deleteLock(long userId, long groupId, long playlistId) {
        RoomSql.execute(db, "DELETE FROM group_locks WHERE userId = ? AND groupId = ? AND playlistId = ?",
                userId, groupId, playlistId);
    }

    /** The group's lock, or null when the group has no row. */
    @Override
    public Boolean isLocked(long userId, long groupId, long playlistId) {
        Long value = RoomSql.scalar(db, "SELECT isLocked FROM group_locks WHERE userId = ? AND groupId = ? AND playlistId = ?",
                userId, groupId, playlistId);
        return value == null ? null : value != 0;
    }

    /** Group id to lock state for every group of the playlist that has a row. */
    @Override
    public LinkedHashMap<Long, Boolean> mapLocks(long userId, long playlistId) {
        LinkedHashMap<Long, Boolean> locks = new LinkedHashMap<>();
        for (long[] row : RoomSql.query(db, c -> new long[] {c.getLong(0), c.getLong(1)},
                "SELECT groupId, isLocked FROM group_locks WHERE userId = ? AND playlistId = ? ORDER BY groupId",
                userId, playlistId)) {
            locks.put(row[0], row[1] != 0);
        }
        return locks;
    }
}
