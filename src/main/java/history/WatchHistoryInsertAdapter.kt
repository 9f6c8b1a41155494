package history

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.albevo.wave_iptv.entity.WatchHistoryEntity

/**
 * Writes a watch-history row (insert or replace); an id of 0 lets SQLite assign one. [kind] is the
 * statement variant the DAO asked for; only the plain insert (0) exists.
 */
class WatchHistoryInsertAdapter(database: RoomDatabase, @JvmField val kind: Int) :
    EntityInsertionAdapter<WatchHistoryEntity>(database) {

    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `watch_history` (`id`,`userId`,`playlistId`,`contentType`,`contentId`,`watchedAt`,`durationWatched`,`totalDuration`,`isFinished`,`updatedAt`,`isDeleted`,`dirty`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: WatchHistoryEntity) {
        statement.bindLong(1, entity.id)
        bindHistoryColumns(statement, entity, 2)
    }

    companion object {
        /** Binds the eleven columns after the id, from [first] on, in table order. */
        @JvmStatic
        fun bindHistoryColumns(statement: SupportSQLiteStatement, entity: WatchHistoryEntity, first: Int) {
            statement.bindLong(first, entity.userId)
            statement.bindLong(first + 1, entity.playlistId)
            entity.contentType?.let { statement.bindString(first + 2, it) } ?: statement.bindNull(first + 2)
            entity.contentId?.let { statement.bindString(first + 3, it) } ?: statement.bindNull(first + 3)
            entity.watchedAt?.let { statement.bindLong(first + 4, it.time) } ?: statement.bindNull(first + 4)
            statement.bindLong(first + 5, entity.durationWatched)
            statement.bindLong(first + 6, entity.totalDuration)
            statement.bindLong(first + 7, if (entity.isFinished) 1L else 0L)
            statement.bindLong(first + 8, entity.updatedAt)
            statement.bindLong(first + 9, if (entity.isDeleted) 1L else 0L)
            statement.bindLong(first + 10, if (entity.dirty) 1L else 0L)
        }
    }
}
