package storage

import androidx.room.RoomSQLiteQuery

/** Acquires a pooled Room query in the (argument count, sql) order the generated DAOs use. */
object RoomStatement {
    @JvmStatic
    fun acquire(argCount: Int, sql: String): RoomSQLiteQuery = RoomSQLiteQuery.acquire(sql, argCount)
}
