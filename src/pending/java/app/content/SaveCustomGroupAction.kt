package app.content

import androidx.leanback.widget.i2_2
import com.albevo.wave_iptv.AppDatabase

class SaveCustomGroupAction(
    val dbHolder: i2_2,
    val playlistId: Long,
    val groupName: String,
    val replaceExisting: Boolean,
    val groupId: Long
) {
    /**
     * The save runs inside one database transaction, so its writes commit or fail together.
     */
    suspend operator fun invoke(): Any? {
        return (dbHolder.a_3 as AppDatabase).runInTransaction(
            SaveCustomGroupTransaction(dbHolder, playlistId, groupName, replaceExisting, groupId)
        )
    }
}
