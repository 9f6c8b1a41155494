package app.customgroups

import app.content.CustomGroupContent
import app.content.CustomGroupSummary
import app.epg.PendingIdQueue
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity
import com.albevo.wave_iptv.entity.GroupEntity
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Custom-group repository (callers read its fields database, groupDao and customGroupEntryDao and
 * call the checks normalizeType, findGroupNamed and nextGroupOrder). Custom groups are GroupEntity
 * rows with isCustom set; their content is CustomGroupEntryEntity rows (group id, playlist id,
 * content type, content id).
 */
class CustomGroupRepository(database: AppDatabase) {

    /** The database; multi-step writes run in its transactions. */
    @JvmField
    val database: AppDatabase = database

    /** Group rows (custom and playlist groups). */
    @JvmField
    val groupDao: GroupDao = database.groupDao()

    /** Entries of the custom groups. */
    @JvmField
    val customGroupEntryDao: CustomGroupEntryDao = database.customGroupEntryDao()

    /** Custom groups of [userId] and [type] visible from [playlistId] (its own or all-playlist ones). */
    private fun customGroups(userId: Long, playlistId: Long, type: String): List<GroupEntity> {
        return groupDao.listForUserByType(userId, playlistId, normalizeType(type))
    }

    /**
     * The custom group with [name] (case-insensitive, custom name then original name) in the same
     * scope, other than [excludeId]; null when the name is free.
     */
    fun findGroupNamed(userId: Long, playlistId: Long, type: String, name: String, allPlaylists: Boolean, excludeId: Long?): GroupEntity? {
        val wanted = name.trim()
        return customGroups(userId, playlistId, type).firstOrNull { group ->
            group.id != excludeId &&
                (allPlaylists || group.isAllPlaylists || group.playlistId == playlistId) &&
                (group.customName ?: group.originalName ?: "").trim().equals(wanted, ignoreCase = true)
        }
    }

    /** The order for a new (or moved) custom group: one past the highest, [excludeId] left out. */
    fun nextGroupOrder(userId: Long, playlistId: Long, type: String, excludeId: Long?): Int =
        customGroups(userId, playlistId, type)
            .filter { it.id != excludeId }
            .maxOfOrNull { it.order + 1 } ?: 0

    /** Custom groups of one type with their entry counts and the number of playlists they draw on. */
    fun loadCustomGroupSummaries(userId: Long, playlistId: Long, type: String): List<CustomGroupSummary> =
        customGroups(userId, playlistId, type).map { group ->
            val entries = customGroupEntryDao.listForGroup(group.id)
            CustomGroupSummary(group, entries.size, entries.map { it.playlistId }.distinct().size)
        }

    /** The playlist's own (non-custom) groups of one type, in their order. */
    fun loadPlaylistGroups(userId: Long, playlistId: Long, type: String): List<GroupEntity> {
        return groupDao.listByType(playlistId, normalizeType(type)).filter { !it.isCustom }
    }

    /**
     * The content of a custom group in entry order: channels, films and series looked up by id;
     * entries whose content no longer exists are left out.
     */
    fun loadGroupContent(groupId: Long, playlistId: Long): List<CustomGroupContent> {
        val group = groupDao.findById(groupId) ?: return emptyList()
        val userId = group.userId ?: 0L
        val result = ArrayList<CustomGroupContent>()
        for (entry in customGroupEntryDao.listForGroup(groupId).sortedBy { it.position }) {
            if (!group.isAllPlaylists && playlistId > 0L && entry.playlistId != playlistId) continue
            val groupName = group.customName ?: group.originalName
            when (normalizeType(entry.contentType)) {
                "LIVE" -> {
                    val channel = database.chaineTVDao().listById(entry.contentId)
                        .filterIsInstance<ChaineTVEntity>().firstOrNull() ?: continue
                    result.add(CustomGroupContent(entry.contentId, entry.playlistId, null,
                        channel.getDisplayName(), null, null, "LIVE", channel, groupName))
                }
                "VOD" -> {
                    val film = database.filmDao().findByIds(userId, arrayListOf(entry.contentId))
                        .firstOrNull() ?: continue
                    result.add(CustomGroupContent(entry.contentId, entry.playlistId, null,
                        film.name ?: film.title ?: "", null, null, "VOD", film, groupName))
                }
                else -> {
                    val serie = database.serieDao().findSeriesByIds(listOf(entry.contentId.toString()), userId, entry.playlistId)
                        .filterIsInstance<SerieEntity>().firstOrNull() ?: continue
                    result.add(CustomGroupContent(entry.contentId, entry.playlistId, null,
                        serie.name ?: "", null, serie.cover, "SERIE", serie, groupName))
                }
            }
        }
        return result
    }

    /** Adds the content to [group] when it is not in it, removes it when it is. */
    fun toggleExclusion(userId: Long, playlistId: Long, group: GroupEntity, type: String, contentId: Long): ExclusionToggle {
        val normalized = normalizeType(type)
        val existing = customGroupEntryDao.listForGroup(group.id).firstOrNull {
            it.contentId == contentId && it.playlistId == playlistId && normalizeType(it.contentType) == normalized
        }
        return database.runInTransaction<ExclusionToggle> {
            if (existing != null) {
                customGroupEntryDao.removeEntry(existing.id.toInt(), group.id)
                ExclusionToggle.Removed
            } else {
                customGroupEntryDao.insertEntry(CustomGroupEntryEntity().apply {
                    groupId = group.id
                    this.userId = userId
                    this.playlistId = playlistId
                    contentType = normalized
                    this.contentId = contentId
                    addedAt = Date()
                    position = customGroupEntryDao.countForGroup(group.id)
                })
                ExclusionToggle.Added
            }
        }
    }

    /** Removes one content entry (by playlist, type and id) from the custom group [groupId]. */
    fun updateGroupEntry(groupId: Long, playlistId: Long, type: String, contentId: Long) {
        val normalized = normalizeType(type)
        customGroupEntryDao.listForGroup(groupId)
            .filter { it.contentId == contentId && it.playlistId == playlistId && normalizeType(it.contentType) == normalized }
            .forEach { customGroupEntryDao.removeEntry(it.id.toInt(), groupId) }
    }

    /** Renames a custom group; a name already taken in its scope throws CreditsStateException. */
    @JvmOverloads
    suspend fun renameGroup(groupId: Long, name: String, scheduleRefresh: Boolean = true): GroupEntity? = withContext(Dispatchers.IO) {
        val group = groupDao.findById(groupId) ?: return@withContext null
        val trimmed = name.trim()
        require(trimmed.isNotEmpty()) { "Group name is required" }
        if (findGroupNamed(group.userId ?: 0L, group.playlistId, group.type ?: "VOD", trimmed, group.isAllPlaylists, groupId) != null) {
            throw app.content.CreditsStateException()
        }
        group.customName = trimmed
        groupDao.updateGroup(group)
        PendingIdQueue.queueId(groupId)
        group
    }

    /** Changes a custom group's name and scope (all playlists or [playlistId] only). */
    suspend fun updateGroup(groupId: Long, name: String, allPlaylists: Boolean, playlistId: Long): GroupEntity = withContext(Dispatchers.IO) {
        val group = groupDao.findById(groupId) ?: throw IllegalArgumentException("Unknown group $groupId")
        val trimmed = name.trim()
        require(trimmed.isNotEmpty()) { "Group name is required" }
        val type = normalizeType(group.type ?: "VOD")
        val owner = if (playlistId > 0L) playlistId else group.playlistId
        if (findGroupNamed(group.userId ?: 0L, owner, type, trimmed, allPlaylists, groupId) != null) {
            throw app.content.CreditsStateException()
        }
        database.runInTransaction<GroupEntity> {
            if (owner != group.playlistId) group.order = nextGroupOrder(group.userId ?: 0L, owner, type, groupId)
            group.customName = trimmed
            group.isAllPlaylists = allPlaylists
            group.playlistId = owner
            group.type = type
            groupDao.updateGroup(group)
            group
        }.also { PendingIdQueue.queueId(groupId) }
    }

    /** Creates a custom group of [type] (or, when [isEdit], renames [groupId]) with [accentColor]. */
    fun addGroup(type: String, name: String, userId: Long, playlistId: Long, isEdit: Boolean, accentColor: String): GroupEntity {
        val normalized = normalizeType(type)
        val trimmed = name.trim()
        require(trimmed.isNotEmpty()) { "Group name is required" }
        if (findGroupNamed(userId, playlistId, normalized, trimmed, false, null) != null) {
            throw app.content.CreditsStateException()
        }
        return database.runInTransaction<GroupEntity> {
            val group = GroupEntity().apply {
                this.playlistId = playlistId
                categoryId = "custom:" + normalized.lowercase(Locale.ROOT)
                originalName = trimmed
                customName = trimmed
                this.type = normalized
                order = nextGroupOrder(userId, playlistId, normalized, null)
                addedOn = Date()
                isVisible = true
                this.userId = userId
                isCustom = true
                this.accentColor = accentColor
                isAllPlaylists = isEdit
            }
            group.id = groupDao.insertGroup(group)
            group
        }
    }

    /** Adds content ids to a custom group; returns how many were new. */
    fun addGroupEntry(groupId: Long, userId: Long, playlistId: Long, type: String, contentId: Long): Int {
        val normalized = normalizeType(type)
        val present = customGroupEntryDao.listForGroup(groupId).any {
            it.contentId == contentId && it.playlistId == playlistId && normalizeType(it.contentType) == normalized
        }
        if (present) return 0
        customGroupEntryDao.insertEntry(CustomGroupEntryEntity().apply {
            this.groupId = groupId
            this.userId = userId
            this.playlistId = playlistId
            contentType = normalized
            this.contentId = contentId
            addedAt = Date()
            position = customGroupEntryDao.countForGroup(groupId)
        })
        return 1
    }

    /** Deletes a custom group with its entries. */
    fun deleteGroup(groupId: Long) {
        database.runInTransaction {
            customGroupEntryDao.deleteForGroup(groupId)
            groupDao.deleteById(groupId)
        }
    }

    /** Sets or, with null, clears the accent colour ("#RRGGBB") of a group. */
    fun setAccentColor(groupId: Long, hex: String?): GroupEntity? {
        val group = groupDao.findById(groupId) ?: return null
        group.accentColor = hex
        groupDao.updateGroup(group)
        return group
    }

    /**
     * Content of one type for the custom group grid, by name: [userId]'s rows, of one playlist
     * when [playlistId] is given, of one playlist group when [groupId] is given, whose name is like
     * any of [patterns] (each matched anywhere in the name; all rows when empty); hidden channels
     * are left out. At most [limit] rows, by name.
     */
    fun findContent(userId: Long, type: String, playlistId: Long?, groupId: Long?, patterns: List<String>, limit: Int): List<CustomGroupContent> {
        val normalized = normalizeType(type)
        val table = when (normalized) {
            "LIVE" -> "chaines_tv"
            "SERIE" -> "series"
            else -> "films"
        }
        val title = if (normalized == "LIVE") "CASE WHEN t.customName != '' THEN t.customName ELSE t.nom END" else "t.nom"
        val sql = StringBuilder("SELECT t.id, t.playlistId, p.name, $title, t.groupe, t.logoUrl FROM $table t ")
            .append("LEFT JOIN playlists p ON p.playlistId = t.playlistId WHERE t.userId = ?")
        val args = ArrayList<Any>()
        args.add(userId)
        if (playlistId != null) {
            sql.append(" AND t.playlistId = ?")
            args.add(playlistId)
        }
        if (groupId != null) {
            sql.append(" AND t.groupId = ?")
            args.add(groupId)
        }
        if (normalized == "LIVE") sql.append(" AND t.isHidden = 0")
        if (patterns.isNotEmpty()) {
            sql.append(patterns.joinToString(" OR ", " AND (", ")") { "$title LIKE ?" })
            patterns.forEach { args.add("%$it%") }
        }
        sql.append(" ORDER BY $title COLLATE NOCASE LIMIT ?")
        args.add(limit)
        val result = ArrayList<CustomGroupContent>()
        database.query(androidx.sqlite.db.SimpleSQLiteQuery(sql.toString(), args.toTypedArray())).use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                val rowPlaylistId = cursor.getLong(1)
                result.add(CustomGroupContent(id, rowPlaylistId, cursor.getString(2), cursor.getString(3) ?: "",
                    null, cursor.getString(5), normalized, ContentKey(normalized, id, rowPlaylistId), cursor.getString(4)))
            }
        }
        return result
    }

    companion object {
        /**
         * Normalises a content type to LIVE, VOD or SERIE: case and spaces ignored, film/movie
         * spellings give VOD, series/show spellings give SERIE, blank gives LIVE; any other value
         * is kept upper-cased.
         */
        @JvmStatic
        fun normalizeType(type: String?): String {
            val t = (type ?: "").trim().uppercase(Locale.ROOT)
            return when (t) {
                "", "LIVE", "TV", "CHANNEL", "CHANNELS", "CHAINE", "CHAINES" -> "LIVE"
                "VOD", "MOVIE", "MOVIES", "FILM", "FILMS" -> "VOD"
                "SERIE", "SERIES", "SHOW", "SHOWS" -> "SERIE"
                else -> t
            }
        }

        /**
         * The display name of group [groupId] (custom name, then original name), remembered in
         * [cache] per id, misses included; [fallback] when the group is unknown or has no name.
         */
        @JvmStatic
        fun resolveGroupName(database: AppDatabase, groupId: Long?, fallback: String?, cache: MutableMap<Long, String?>): String? {
            if (groupId == null) return fallback
            val name = if (cache.containsKey(groupId)) {
                cache[groupId]
            } else {
                database.groupDao().findById(groupId)?.let { it.customName ?: it.originalName }
                    .also { cache[groupId] = it }
            }
            return name ?: fallback
        }
    }

    // ---- the same repository as the content loaders (app.content) name it: GroupRepository

    val chaineTVDao get() = database.chaineTVDao()
    val filmDao get() = database.filmDao()
    val serieDao get() = database.serieDao()
    val playlistDao get() = database.playlistDao()

    fun resolveGroupName(groupId: Long?, fallback: String?, cache: MutableMap<Long, String?>): String? =
        resolveGroupName(database, groupId, fallback, cache)

    // --- used by the guide's add-to-group and channel lookups (leaf-epg) --------------------------
    /** The custom groups of [userId] and [type] visible from [playlistId], in their order. */
    fun getCustomGroups(userId: Long, playlistId: Long, type: String): List<GroupEntity> =
        customGroups(userId, playlistId, type)
}
