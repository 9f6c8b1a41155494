/*
 * Creates a custom group as a Callable, so the caller can run it inside a database transaction. It
 * normalizes the type, rejects blank or duplicate names, and builds the entity with the next
 * display order before inserting it. When the insert returns no positive id, it falls back to
 * updating the same-named group.
 */
package app.content

import app.customgroups.CustomGroupRepository
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.entity.GroupEntity
import java.util.Date
import java.util.Locale
import java.util.concurrent.Callable

class CreateCustomGroupTask(
    private val repository: CustomGroupRepository,
    private val rawType: String,
    private val groupName: String,
    private val userId: Long,
    private val playlistId: Long,
    private val allPlaylists: Boolean,
    private val accentColor: String
) : Callable<GroupEntity> {
    override fun call(): GroupEntity {
        val type = CustomGroupRepository.normalizeType(rawType)
        val name = groupName.trim()
        require(name.isNotBlank()) { "Group name is required" }
        // A group with the same name for this user, playlist, type and scope aborts creation with
        // CreditsStateException.
        if (repository.findGroupNamed(userId, playlistId, type, name, allPlaylists, null) != null) {
            throw CreditsStateException()
        }
        // The order is looked up before building the entity, so the new group sorts after the
        // existing ones.
        val nextOrder = repository.nextGroupOrder(userId, playlistId, type, null)
        val group = GroupEntity().apply {
            this.playlistId = this@CreateCustomGroupTask.playlistId
            // The category is derived from the normalized type, for example a type of MOVIES gives
            // custom:movies.
            categoryId = "custom:" + type.lowercase(Locale.ROOT)
            originalName = name
            customName = name
            this.type = type
            order = nextOrder
            addedOn = Date()
            isVisible = true
            this.userId = this@CreateCustomGroupTask.userId
            isCustom = true
            this.accentColor = this@CreateCustomGroupTask.accentColor
            isAllPlaylists = allPlaylists
        }
        val groupDao = repository.groupDao as GroupDao
        val insertedId = groupDao.insertGroup(group)
        if (insertedId <= 0L) {
            // The insert did not create a row: reuse the existing group with the same name.
            return (repository.groupDao as GroupDao).listByPlaylistUserAndType(playlistId, userId, type)
                .firstOrNull { (it.customName ?: it.originalName).equals(name, ignoreCase = true) }
                ?.apply {
                    // The matched group takes the requested accent color and is marked custom, and
                    // then the change is written back.
                    this.accentColor = this@CreateCustomGroupTask.accentColor
                    if (!isCustom) {
                        isCustom = true
                    }
                    groupDao.updateGroup(this)
                }
                ?: throw IllegalStateException("Impossible de créer ou récupérer le groupe personnalisé $groupName")
        }
        // The entity was built without an id, so it takes the id returned by the insert.
        return group.apply { id = insertedId }
    }
}
