package history

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import com.albevo.wave_iptv.entity.WatchHistoryEntity

/**
 * Updates a watch-history row found by its id. [kind] is the statement variant the DAO asked for;
 * only the full-row update (0) exists.
 */
class WatchHistoryUpdateAdapter(database: RoomDatabase, @JvmField val kind: Int) :
    EntityDeletionOrUpdateAdapter<WatchHistoryEntity>(database) {

    override fun createQuery(): String =
        "UPDATE OR ABORT `watch_history` SET `id` = ?,`userId` = ?,`playlistId` = ?,`contentType` = ?,`contentId` = ?,`watchedAt` = ?,`durationWatched` = ?,`totalDuration` = ?,`isFinished` = ?,`updatedAt` = ?,`isDeleted` = ?,`dirty` = ? WHERE `id` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: WatchHistoryEntity) {
        statement.bindLong(1, entity.id)
        WatchHistoryInsertAdapter.bindHistoryColumns(statement, entity, 2)
        statement.bindLong(13, entity.id)
    }
}
