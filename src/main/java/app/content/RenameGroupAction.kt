package app.content

import androidx.leanback.widget.i2_2
import com.albevo.wave_iptv.dao.GroupDao

class RenameGroupAction(
    groupName: String?,
    dbHolder: i2_2,
    groupId: Long
) {
    /**
     * A null name becomes empty, so the DAO always receives a non-null string.
     */
    val groupName = groupName.orEmpty()
    val dbHolder = dbHolder
    val groupId = groupId

    suspend operator fun invoke() {
        (dbHolder.b as GroupDao).renameGroup(groupId, groupName.ifBlank { "" })
    }
}
