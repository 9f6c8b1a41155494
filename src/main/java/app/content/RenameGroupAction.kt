/*
 * Renames one group through the repository's groupDao when invoked. A null or blank name is stored
 * as an empty string.
 */
package app.content

import app.customgroups.CustomGroupRepository
import com.albevo.wave_iptv.dao.GroupDao

class RenameGroupAction(
    groupName: String?,
    dbHolder: CustomGroupRepository,
    groupId: Long
) {
    val groupName = groupName.orEmpty()
    val dbHolder = dbHolder
    val groupId = groupId

    suspend operator fun invoke() {
        (dbHolder.groupDao as GroupDao).renameGroup(groupId, groupName.ifBlank { "" })
    }
}
