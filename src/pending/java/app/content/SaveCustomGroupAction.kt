/*
 * When invoked, saves a custom group by running SaveCustomGroupTransaction in a database
 * transaction and returns that transaction's result.
 */
package app.content

import app.customgroups.CustomGroupRepository
import com.albevo.wave_iptv.AppDatabase

class SaveCustomGroupAction(
    val dbHolder: CustomGroupRepository,
    val playlistId: Long,
    val groupName: String,
    val replaceExisting: Boolean,
    val groupId: Long
) {
    suspend operator fun invoke(): Any? {
        // The cast throws ClassCastException if database is not an AppDatabase.
        return (dbHolder.database as AppDatabase).runInTransaction(
            SaveCustomGroupTransaction(dbHolder, playlistId, groupName, replaceExisting, groupId)
        )
    }
}
