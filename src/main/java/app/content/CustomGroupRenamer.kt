/*
 * Renames a custom group entry by passing group, playlist, user and new name to the entry DAO.
 */
package app.content

import app.customgroups.CustomGroupRepository as GroupRepository

class CustomGroupRenamer(
    val repository: GroupRepository,
    val groupId: Long,
    val userId: Long,
    val name: String,
    val playlistId: Long,
) {

    suspend fun rename() {
        repository.customGroupEntryDao.updateName(groupId, playlistId, userId, name)
    }
}
