/*
 * Lists one user's groups of a type in a playlist, normalizing the type string through the
 * repository before the DAO query.
 */
package app.content

import app.customgroups.CustomGroupRepository as GroupRepository

class GroupLookup(
    private val database: GroupRepository,
    private val userId: Long,
    private val playlistId: Long,
    private val type: String,
) {
    suspend operator fun invoke() =
        database.groupDao.listForUserByType(userId, playlistId, GroupRepository.normalizeType(type))
}
