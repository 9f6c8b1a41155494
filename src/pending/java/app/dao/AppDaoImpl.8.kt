package app.dao

import a.a_2
import android.os.Handler
import android.support.v4.media.session.h_2
import android.view.ActionMode
import androidx.leanback.widget.k1_2
import app.util.PlayerOptionListener
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.EPGDao
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.dao.RecordingDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.entity.RecordingEntity
import app.epg.o0_2
import i1.p0_2
import i9.ReactiveSource
import q2.c0_2
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import y.e_2

class AppDaoImpl : PlayerOptionListener, EPGDao, ReactiveSource, m.a_2, EpisodeProgressDao,
    FilmProgressDao, MovieFavoriteDao, PlaylistSyncMappingDao, RecordingDao, SerieFavoriteDao {
    @JvmField
    var helper: Any? = null
    @JvmField
    var owner: Any? = null
    @JvmField
    var dataSource: Any? = null
    @JvmField
    var database: Any? = null

    companion object {
        @JvmField
        var instance: AppDaoImpl? = null
    }

    override fun findByTitleRange(playlistId: Long, channelId: String, start: String, end: String): ArrayList<EPGEntity> {
        // This is an overlap test, not a containment test: a program from 09:30 to 10:30 is
        // returned for a 10:00 to 11:00 window because stop > 10:00 and start < 11:00. Times are
        // compared as strings, so their format must sort in time order.
        val sql = "SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND stop > ? AND start < ? ORDER BY start ASC"
        val statement = c0_2.a(4, sql)
        statement.q(1, playlistId)
        statement.i(2, channelId)
        statement.i(3, start)
        statement.i(4, end)
        val database = this.database as AppDatabase_Impl
        database.b()
        val cursor = h_2.n(database, statement, false)
        return try {
            val idIndex = a_2.r("id", cursor)
            val playlistIdIndex = a_2.r("playlistId", cursor)
            val sourceIdIndex = a_2.r("sourceId", cursor)
            val channelIndex = a_2.r("channel", cursor)
            val displayNameIndex = a_2.r("displayName", cursor)
            val titleIndex = a_2.r("title", cursor)
            val descIndex = a_2.r("desc", cursor)
            val iconIndex = a_2.r("icon", cursor)
            val startIndex = a_2.r("start", cursor)
            val stopIndex = a_2.r("stop", cursor)
            val isEmptyIndex = a_2.r("isEmpty", cursor)
            val durationMinutesIndex = a_2.r("durationMinutes", cursor)
            val startPositionIndex = a_2.r("startPosition", cursor)
            val result = ArrayList<EPGEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = EPGEntity()
                entity.rowId = cursor.getLong(idIndex)
                // A NULL column must be checked with isNull first, because getLong would give 0
                // for NULL and lose the difference between absent and zero.
                if (cursor.isNull(playlistIdIndex)) {
                    entity.dbId = null
                } else {
                    entity.dbId = cursor.getLong(playlistIdIndex)
                }
                if (cursor.isNull(sourceIdIndex)) {
                    entity.serverId = null
                } else {
                    entity.serverId = cursor.getLong(sourceIdIndex)
                }
                entity.channelKey = cursor.getString(channelIndex)
                entity.channelName = cursor.getString(displayNameIndex)
                entity.title = cursor.getString(titleIndex)
                entity.description = cursor.getString(descIndex)
                entity.imageUrl = cursor.getString(iconIndex)
                entity.startTime = cursor.getString(startIndex)
                entity.stopTime = cursor.getString(stopIndex)
                // Columns are copied into fields with different names (isEmpty to reminderSet,
                // durationMinutes to channelNumber, startPosition to progressPercent). Changing
                // either side must keep these pairs in step.
                entity.reminderSet = cursor.getInt(isEmptyIndex) != 0
                entity.channelNumber = cursor.getInt(durationMinutesIndex)
                entity.progressPercent = cursor.getInt(startPositionIndex)
                result.add(entity)
            }
            result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    override fun searchProgramsFiltered(
        userId: Long,
        playlistId: Long,
        categoryIds: List<Long?>,
        titleQuery: String,
        offset: Int,
        limit: Int
    ): ArrayList<EPGEntity> {
        // Each category id needs its own "?" inside IN (...), so the text is split here and the
        // placeholders are appended by k1_2.a before the closing brackets.
        val builder = e_2.b("SELECT e.* FROM epg e INNER JOIN chaines_tv c ON c.userId = ? AND c.playlistId = ? AND LOWER(TRIM(c.tvgId)) = LOWER(TRIM(e.channel)) WHERE e.playlistId = ? AND e.title LIKE ? AND (c.groupId IS NULL OR c.groupId IN (")
        val size = categoryIds.size
        // Build category placeholders
        k1_2.a(size, builder)
        // GROUP BY title and channel keeps one row per program name on a channel, even when it
        // airs more than once or the channel join matches several rows.
        val sql = builder.append(")) GROUP BY e.title, e.channel ORDER BY e.start DESC LIMIT ").append("?")
            .append(" OFFSET ").append("?").toString()

        // Total params: userId, playlistId, playlistId, title, categoryIds..., limit, offset
        val paramCount = size + 6
        val statement = c0_2.a(paramCount, sql)

        statement.q(1, userId)      // c.userId
        statement.q(2, playlistId)  // c.playlistId
        statement.q(3, playlistId)  // e.playlistId
        // The query text is bound as given, so any % or _ wildcards for LIKE must already be in
        // titleQuery.
        statement.i(4, titleQuery)  // e.title LIKE

        // Bind category IDs (nullable)
        var paramIndex = 5
        for (catId in categoryIds) {
            // A null id is bound as SQL NULL rather than skipped, so every slot counted in
            // paramCount is always filled.
            if (catId == null) {
                statement.z(paramIndex)
            } else {
                statement.q(paramIndex, catId)
            }
            paramIndex++
        }

        // LIMIT comes before OFFSET in the SQL, so limit takes the slot right after the ids (size
        // + 5) and offset takes the last one (paramCount).
        statement.q(size + 5, limit.toLong())
        statement.q(paramCount, offset.toLong())

        val database = this.database as AppDatabase_Impl
        database.b()
        val cursor = h_2.n(database, statement, false)

        return try {
            val idIndex = a_2.r("id", cursor)
            val playlistIdIndex = a_2.r("playlistId", cursor)
            val sourceIdIndex = a_2.r("sourceId", cursor)
            val channelIndex = a_2.r("channel", cursor)
            val displayNameIndex = a_2.r("displayName", cursor)
            val titleIndex = a_2.r("title", cursor)
            val descIndex = a_2.r("desc", cursor)
            val iconIndex = a_2.r("icon", cursor)
            val startIndex = a_2.r("start", cursor)
            val stopIndex = a_2.r("stop", cursor)
            val isEmptyIndex = a_2.r("isEmpty", cursor)
            val durationMinutesIndex = a_2.r("durationMinutes", cursor)
            val startPositionIndex = a_2.r("startPosition", cursor)

            val result = ArrayList<EPGEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = EPGEntity()
                entity.rowId = cursor.getLong(idIndex)
                if (cursor.isNull(playlistIdIndex)) {
                    entity.dbId = null
                } else {
                    entity.dbId = cursor.getLong(playlistIdIndex)
                }
                if (cursor.isNull(sourceIdIndex)) {
                    entity.serverId = null
                } else {
                    entity.serverId = cursor.getLong(sourceIdIndex)
                }
                entity.channelKey = cursor.getString(channelIndex)
                entity.channelName = cursor.getString(displayNameIndex)
                entity.title = cursor.getString(titleIndex)
                entity.description = cursor.getString(descIndex)
                entity.imageUrl = cursor.getString(iconIndex)
                entity.startTime = cursor.getString(startIndex)
                entity.stopTime = cursor.getString(stopIndex)
                entity.reminderSet = cursor.getInt(isEmptyIndex) != 0
                entity.channelNumber = cursor.getInt(durationMinutesIndex)
                entity.progressPercent = cursor.getInt(startPositionIndex)
                result.add(entity)
            }
            result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    @Throws(GeneralSecurityException::class)
    fun makeParameters(): c9.k_2 {
        val keySizeBytes = database as Int? ?: throw GeneralSecurityException("key size is not set")
        if (helper as Int? == null) {
            throw GeneralSecurityException("tag size is not set")
        }
        if (dataSource as c9.d_2? == null) {
            throw GeneralSecurityException("hash type is not set")
        }
        if (owner as c9.d_2? == null) {
            throw GeneralSecurityException("variant is not set")
        }

        // Validate key size
        if (keySizeBytes < 16) {
            throw InvalidAlgorithmParameterException(
                String.format(
                    "Invalid key size in bytes %d; must be at least 16 bytes", database as Int?
                )
            )
        }

        val tagSizeBytes = helper as Int
        val hashType = dataSource as c9.d_2?

        // Validate tag size
        if (tagSizeBytes < 10) {
            throw GeneralSecurityException(
                String.format(
                    "Invalid tag size in bytes %d; must be at least 10 bytes", tagSizeBytes
                )
            )
        }

        // Each hash type caps the tag at its digest length, for example 20 bytes in the branch
        // whose message names SHA1 and 64 in the one naming SHA512. Any value outside these five
        // branches is rejected.
        when (hashType) {
            c9.d_2.g -> if (tagSizeBytes > 20) {
                throw GeneralSecurityException(
                    String.format(
                        "Invalid tag size in bytes %d; can be at most 20 bytes for SHA1",
                        tagSizeBytes
                    )
                )
            }
            c9.d_2.h -> if (tagSizeBytes > 28) {
                throw GeneralSecurityException(
                    String.format(
                        "Invalid tag size in bytes %d; can be at most 28 bytes for SHA224",
                        tagSizeBytes
                    )
                )
            }
            c9.d_2.i -> if (tagSizeBytes > 32) {
                throw GeneralSecurityException(
                    String.format(
                        "Invalid tag size in bytes %d; can be at most 32 bytes for SHA256",
                        tagSizeBytes
                    )
                )
            }
            c9.d_2.j -> if (tagSizeBytes > 48) {
                throw GeneralSecurityException(
                    String.format(
                        "Invalid tag size in bytes %d; can be at most 48 bytes for SHA384",
                        tagSizeBytes
                    )
                )
            }
            c9.d_2.k -> if (tagSizeBytes > 64) {
                throw GeneralSecurityException(
                    String.format(
                        "Invalid tag size in bytes %d; can be at most 64 bytes for SHA512",
                        tagSizeBytes
                    )
                )
            }
            else -> throw GeneralSecurityException("unknown hash type; must be SHA256, SHA384 or SHA512")
        }

        // The arguments are passed as database, helper, owner, dataSource. This is not the order
        // in which they were checked.
        return c9.k_2(database as Int?, helper as Int?, owner as c9.d_2?, dataSource as c9.d_2?)
    }

    override fun listPending(): ArrayList<RecordingEntity> {
        // Takes no parameters and returns every recording, newest createdAt first. The name does
        // not filter by status.
        val sql = "SELECT * FROM recordings ORDER BY createdAt DESC"
        val statement = c0_2.a(0, sql)
        val database = this.database as AppDatabase_Impl
        database.b()
        val cursor = h_2.n(database, statement, false)
        return try {
            val idIndex = a_2.r("id", cursor)
            val userIdIndex = a_2.r("userId", cursor)
            val playlistIdIndex = a_2.r("playlistId", cursor)
            val channelIdIndex = a_2.r("channelId", cursor)
            val channelTvgIdIndex = a_2.r("channelTvgId", cursor)
            val groupIdIndex = a_2.r("groupId", cursor)
            val isCustomGroupContextIndex = a_2.r("isCustomGroupContext", cursor)
            val channelNameIndex = a_2.r("channelName", cursor)
            val channelLogoUrlIndex = a_2.r("channelLogoUrl", cursor)
            val titleIndex = a_2.r("title", cursor)
            val descriptionIndex = a_2.r("description", cursor)
            val noteIndex = a_2.r("note", cursor)
            val programStartUtcMillisIndex = a_2.r("programStartUtcMillis", cursor)
            val programEndUtcMillisIndex = a_2.r("programEndUtcMillis", cursor)
            val startPaddingMinutesIndex = a_2.r("startPaddingMinutes", cursor)
            val endPaddingMinutesIndex = a_2.r("endPaddingMinutes", cursor)
            val effectiveStartUtcMillisIndex = a_2.r("effectiveStartUtcMillis", cursor)
            val effectiveEndUtcMillisIndex = a_2.r("effectiveEndUtcMillis", cursor)
            val epgProgramIdIndex = a_2.r("epgProgramId", cursor)
            val sourceUrlIndex = a_2.r("sourceUrl", cursor)
            val programIconUrlIndex = a_2.r("programIconUrl", cursor)
            val playbackUriIndex = a_2.r("playbackUri", cursor)
            val outputPathIndex = a_2.r("outputPath", cursor)
            val isHlsIndex = a_2.r("isHls", cursor)
            val statusIndex = a_2.r("status", cursor)
            val createdAtIndex = a_2.r("createdAt", cursor)
            val updatedAtIndex = a_2.r("updatedAt", cursor)
            val startedAtIndex = a_2.r("startedAt", cursor)
            val completedAtIndex = a_2.r("completedAt", cursor)
            val bytesRecordedIndex = a_2.r("bytesRecorded", cursor)
            val failureReasonIndex = a_2.r("failureReason", cursor)
            val result = ArrayList<RecordingEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = RecordingEntity()
                entity.id = cursor.getLong(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.channelId = cursor.getInt(channelIdIndex)
                // The text columns are read as nullable. The numeric columns use getLong or getInt
                // directly, so a NULL there would come back as 0.
                if (cursor.isNull(channelTvgIdIndex)) {
                    entity.channelTvgId = null
                } else {
                    entity.channelTvgId = cursor.getString(channelTvgIdIndex)
                }
                entity.groupId = cursor.getLong(groupIdIndex)
                entity.isCustomGroupContext = cursor.getInt(isCustomGroupContextIndex) != 0
                if (cursor.isNull(channelNameIndex)) {
                    entity.channelName = null
                } else {
                    entity.channelName = cursor.getString(channelNameIndex)
                }
                if (cursor.isNull(channelLogoUrlIndex)) {
                    entity.channelLogoUrl = null
                } else {
                    entity.channelLogoUrl = cursor.getString(channelLogoUrlIndex)
                }
                if (cursor.isNull(titleIndex)) {
                    entity.title = null
                } else {
                    entity.title = cursor.getString(titleIndex)
                }
                if (cursor.isNull(descriptionIndex)) {
                    entity.description = null
                } else {
                    entity.description = cursor.getString(descriptionIndex)
                }
                if (cursor.isNull(noteIndex)) {
                    entity.note = null
                } else {
                    entity.note = cursor.getString(noteIndex)
                }
                entity.programStartUtcMillis = cursor.getLong(programStartUtcMillisIndex)
                entity.programEndUtcMillis = cursor.getLong(programEndUtcMillisIndex)
                entity.startPaddingMinutes = cursor.getInt(startPaddingMinutesIndex)
                entity.endPaddingMinutes = cursor.getInt(endPaddingMinutesIndex)
                entity.effectiveStartUtcMillis = cursor.getLong(effectiveStartUtcMillisIndex)
                entity.effectiveEndUtcMillis = cursor.getLong(effectiveEndUtcMillisIndex)
                entity.epgProgramId = cursor.getLong(epgProgramIdIndex)
                if (cursor.isNull(sourceUrlIndex)) {
                    entity.sourceUrl = null
                } else {
                    entity.sourceUrl = cursor.getString(sourceUrlIndex)
                }
                if (cursor.isNull(programIconUrlIndex)) {
                    entity.programIconUrl = null
                } else {
                    entity.programIconUrl = cursor.getString(programIconUrlIndex)
                }
                if (cursor.isNull(playbackUriIndex)) {
                    entity.playbackUri = null
                } else {
                    entity.playbackUri = cursor.getString(playbackUriIndex)
                }
                if (cursor.isNull(outputPathIndex)) {
                    entity.outputPath = null
                } else {
                    entity.outputPath = cursor.getString(outputPathIndex)
                }
                entity.isHls = cursor.getInt(isHlsIndex) != 0
                if (cursor.isNull(statusIndex)) {
                    entity.status = null
                } else {
                    entity.status = cursor.getString(statusIndex)
                }
                entity.createdAt = cursor.getLong(createdAtIndex)
                entity.updatedAt = cursor.getLong(updatedAtIndex)
                entity.startedAt = cursor.getLong(startedAtIndex)
                entity.completedAt = cursor.getLong(completedAtIndex)
                entity.bytesRecorded = cursor.getLong(bytesRecordedIndex)
                if (cursor.isNull(failureReasonIndex)) {
                    entity.failureReason = null
                } else {
                    entity.failureReason = cursor.getString(failureReasonIndex)
                }
                result.add(entity)
            }
            result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * The result tells the caller whether a message was sent. It is false when the reference in
     * message.a yields null, and then nothing is removed or sent.
     */
    fun dispatchMessage(message: h8.j, what: Int): Boolean {
        val target = message.a.get() as h8.e_2?
        return if (target != null) {
            (helper as Handler).removeCallbacksAndMessages(message)
            val sequenceMessage = h8.f_2.x
            sequenceMessage.sendMessage(sequenceMessage.obtainMessage(1, what, 0, target.a))
            true
        } else {
            false
        }
    }

    override fun x(mode: m.b_2) {
        val compat = findOrCreateTarget(mode)
        (database as ActionMode.Callback).onDestroyActionMode(compat)
    }

    /**
     * Chain hash from a start hash (startHash) with a given length
     *
     * @param startHash Start hash to compute hash from
     * @param length Chain length, at most w-1; 0 returns the start hash
     * @param addr OTS key address
     * @return Computed hash
     * @throws IllegalArgumentException Thrown if any of the checks fail.
     */
    fun chainHash(startHash: ByteArray, length: Int, addr: ag.k_2): ByteArray {
        val mParams = database as ag.m_2
        val n = mParams.b
        if (startHash.size != n) {
            throw IllegalArgumentException(
                a0.c_2.f(
                    n,
                    "startHash needs to be ", "bytes"
                )
            )
        }
        addr.a()

        // The limit is c - 1: with c = 16, lengths 0..15 are accepted and 16 is rejected.
        if (length > mParams.c - 1) {
            throw IllegalArgumentException("max chain length must not be greater than w")
        }

        // Length 0 ends the recursion and returns the input array itself, not a copy.
        if (length == 0) {
            return startHash
        }

        val hash1 = chainHash(startHash, length - 1, addr)
        val key0Builder = ag.i_2(1)
        key0Builder.c = addr.a
        key0Builder.b = addr.b
        key0Builder.e = addr.e
        key0Builder.f = addr.f
        // g is set to this step's position (length - 1) and d is set to 0. The d = 1 address below
        // differs only in d, so the two derived values come from separate inputs.
        key0Builder.g = length - 1
        key0Builder.d = 0
        val key0Addr = ag.k_2(key0Builder)
        val seed = owner as ByteArray
        val keyaddrb = key0Addr.a()

        val prf = helper as ae.r_2
        val key0 = prf.a(seed, keyaddrb)

        val key1Builder = ag.i_2(1)
        key1Builder.c = key0Addr.a
        key1Builder.b = key0Addr.b
        key1Builder.e = key0Addr.e
        key1Builder.f = key0Addr.f
        key1Builder.g = key0Addr.g
        key1Builder.d = 1
        val key1Addr = ag.k_2(key1Builder)
        val key1 = prf.a(owner as ByteArray, key1Addr.a())

        val hash2 = ByteArray(n)
        // The previous step's hash is XORed byte by byte with key1 before being passed to prf.b.
        // Both must be n bytes long, or this loop reads past the end of key1.
        for (i in 0 until n) {
            hash2[i] = (hash1[i].toInt() xor key1[i].toInt()).toByte()
        }
        val keyLength = key0.size
        val digestSize = prf.a
        // These checks run after key1 is used in the loop above, so a short key1 fails there first
        // with an index error, not with these messages.
        if (keyLength != digestSize) {
            throw IllegalArgumentException("wrong key length")
        }
        if (n != digestSize) {
            throw IllegalArgumentException("wrong in length")
        }
        return prf.b(key0, 0, hash2)
    }

    override fun updateRecording(recording: RecordingEntity) {
        val database = this.database as AppDatabase_Impl
        database.b()
        database.c()
        try {
            (owner as o0_2).r(recording)
            // s() is reached only when r returns normally. m() runs on every path, including after
            // an exception from r.
            database.s()
        } finally {
            database.m()
        }
    }

    // Depth-first visit that adds a node only after all of its dependencies
    fun topologicalVisit(n: Any?, sorted: ArrayList<Any?>, visited: HashSet<Any?>) {
        // A node already in sorted is done, so shared dependencies are visited only once.
        if (sorted.contains(n)) {
            return
        }
        // visited holds only the nodes on the current path. A repeat means this node depends on
        // itself through a chain of dependencies.
        if (visited.contains(n)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        visited.add(n)
        @Suppress("UNCHECKED_CAST")
        val dependencies = (helper as w.k_2<Any?, Any?>).get(n) as ArrayList<*>?
        if (dependencies != null) {
            val sourceSize = dependencies.size
            for (i in 0 until sourceSize) {
                topologicalVisit(dependencies[i], sorted, visited)
            }
        }
        // The node is removed from the path before it is added to sorted, so a later visit from
        // another branch hits the early return instead of a false cycle error.
        visited.remove(n)
        sorted.add(n)
    }

    override fun deleteRecording(recording: RecordingEntity) {
        val database = this.database as AppDatabase_Impl
        database.b()
        database.c()
        try {
            (dataSource as o0_2).r(recording)
            // Same order as updateRecording: s() runs only on success, and m() runs always.
            database.s()
        } finally {
            database.m()
        }
    }

    suspend fun awaitAndNotify() {
        val concurrentList = dataSource as List<*>?
        val repositoryImpl = owner as p0_2
        // A null list and an empty list both take the p0_2.f path with false. Only a non-empty
        // list goes through g().b.
        val dataStoreAvailable = if (concurrentList != null && !concurrentList.isEmpty()) {
            repositoryImpl.g().b(i1.m_2(repositoryImpl, this, null))
        } else {
            p0_2.f(repositoryImpl, false)
        }
        (owner as p0_2).h.I(dataStoreAvailable)
    }
}
