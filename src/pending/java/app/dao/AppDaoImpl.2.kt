package app.dao

import a.a_2
import android.support.v4.media.session.h_2
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.EPGDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.dao.RecordingDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.entity.RecordingEntity
import h8.RequestKey
import h8.ScheduledJob
import app.epg.CachedValueRecord
import i9.CryptoEngines
import i9.GcmCipher
import i9.ReactiveSource
import m.ActionModeCallback
import p3.DialogHelper
import p3.EpisodeProgressWriter
import q2.RoomStatement
import app.util.PlayerOptionListener
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class AppDaoImpl : PlayerOptionListener, EPGDao, ReactiveSource, ActionModeCallback,
    EpisodeProgressDao, FilmProgressDao, MovieFavoriteDao, PlaylistSyncMappingDao,
    RecordingDao, SerieFavoriteDao {

    @JvmField
    var database: Any? = null

    @JvmField
    var dataSource: Any? = null

    @JvmField
    var owner: Any? = null

    @JvmField
    var helper: Any? = null

    @Throws(GeneralSecurityException::class)
    fun registerKeyParser(
        parser: com.google.crypto.tink.internal.c_2
    ) {
        // The registry key pairs the t_2 class with the parser's own a value, so two parsers clash
        // only when both match.
        val index = com.google.crypto.tink.internal.v_2(
            com.google.crypto.tink.internal.t_2::class.java,
            parser.a
        )
        // The parser registry lives in helper, which must already hold a HashMap here or the cast
        // throws.
        val parsers = helper as HashMap<Any?, Any?>
        // Registering the same parser twice is allowed; only a second parser that is not equal to
        // the one already stored raises an error.
        if (parsers.containsKey(index)) {
            val existing = parsers.get(index) as com.google.crypto.tink.internal.c_2
            // Equality is checked both ways, so an equals that holds in only one direction still
            // counts as a conflict.
            if (existing != parser || parser != existing) {
                throw GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: $index")
            }
        } else {
            parsers.put(index, parser)
        }
    }

    override fun findInRange(
        playlistId: Long,
        afterId: Long
    ): ArrayList<CachedValueRecord> {
        // Pages through epg rows by id: each call returns up to 1200 rows with an id strictly
        // above afterId, in ascending order. Passing the last id of one page as afterId gives the
        // next page, and an empty list means the end.
        val statement = RoomStatement.acquire(
            3,
            "SELECT id, playlistId, title, `desc`, channel FROM epg WHERE playlistId = ? AND id > ? ORDER BY id ASC LIMIT ?"
        )
        statement.bindLong(1, playlistId)
        statement.bindLong(2, afterId)
        // Fixed page size; a caller that sees 1200 rows should ask again, while fewer rows means
        // the end was reached.
        statement.bindLong(3, 1200)
        val db = database as AppDatabase_Impl
        // Throws if called inside a suspending transaction, so this blocking query must run
        // outside one.
        db.assertNotSuspendingTransaction()
        val cursor = h_2.n(db, statement, false)
        try {
            val result = ArrayList<CachedValueRecord>(cursor.getCount())
            while (cursor.moveToNext()) {
                val record = CachedValueRecord()
                record.rowId = cursor.getLong(0)
                if (cursor.isNull(1)) {
                    // Column 1 may be NULL, so a null lastModified means the row had no value
                    // there.
                    record.lastModified = null
                } else {
                    record.lastModified = cursor.getLong(1)
                }
                record.key = cursor.getString(2)
                record.value = cursor.getString(3)
                record.source = cursor.getString(4)
                result.add(record)
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    @Throws(GeneralSecurityException::class)
    fun registerKeySerializer(
        serializer: com.google.crypto.tink.internal.e_2
    ) {
        // The serializer key puts the serializer's a value first and the t_2 class second, in the
        // reverse order to the parser key.
        val index = com.google.crypto.tink.internal.w_2(
            serializer.a,
            com.google.crypto.tink.internal.t_2::class.java
        )
        // The key serializer registry lives in database, which must already hold a HashMap here.
        val serializers = database as HashMap<Any?, Any?>
        if (serializers.containsKey(index)) {
            val existing = serializers.get(index) as com.google.crypto.tink.internal.e_2
            if (existing != serializer || serializer != existing) {
                throw GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: $index")
            }
        } else {
            serializers.put(index, serializer)
        }
    }

    override fun listRecent(
        userId: Long,
        playlistId: Long
    ): ArrayList<SerieEntity> {
        // Returns series whose favorite row for this user and playlist is not deleted, newest
        // addedDate first. The join also matches userId and playlistId, so a favorite points only
        // at the series copy in the same playlist.
        val statement = RoomStatement.acquire(
            2,
            "SELECT s.* FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId AND s.userId = sf.userId AND s.playlistId = sf.playlistId WHERE sf.userId = ? AND sf.playlistId = ? AND sf.isDeleted = 0 ORDER BY sf.addedDate DESC"
        )
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = h_2.n(db, statement, false)
        try {
            // Columns are looked up by name because the query selects s.*, so the positions follow
            // the series table and not this code.
            val idIndex = a_2.r("id", cursor)
            val nomIndex = a_2.r("nom", cursor)
            val urlStreamIndex = a_2.r("urlStream", cursor)
            val userIdIndex = a_2.r("userId", cursor)
            val playlistIdIndex = a_2.r("playlistId", cursor)
            val groupIdIndex = a_2.r("groupId", cursor)
            val logoUrlIndex = a_2.r("logoUrl", cursor)
            val groupIndex = a_2.r("groupe", cursor)
            val descriptionIndex = a_2.r("description", cursor)
            val trailerIndex = a_2.r("note", cursor)
            val idGroupeIndex = a_2.r("idGroupe", cursor)
            val episodeProgressIndex =
                a_2.r("episodeProgress", cursor)
            val episodeDurationIndex =
                a_2.r("episodeDuration", cursor)
            val saisonNIndex = a_2.r("tvgId", cursor)
            val episodeNIndex = a_2.r("qualite", cursor)
            val titreEpisodeIndex = a_2.r("isWatched", cursor)
            val genresIndex = a_2.r("backdropUrl", cursor)
            val dateSortieIndex = a_2.r("trailerUrl", cursor)
            val dureeEpisodeIndex = a_2.r("dateAjout", cursor)
            val acteursIndex = a_2.r("extension", cursor)
            val realisateurIndex = a_2.r("category_id", cursor)
            val languageIndex = a_2.r("group_order", cursor)
            val imdbIdIndex = a_2.r("tmdb_id", cursor)
            val backdropIndex = a_2.r("nomSerie", cursor)
            val firstAirYearIndex =
                a_2.r("saisonN", cursor)
            val lastAirYearIndex =
                a_2.r("episodeN", cursor)
            val studioIndex =
                a_2.r("titreEpisode", cursor)
            val networkIndex = a_2.r("genres", cursor)
            val countryIndex = a_2.r("dateSortie", cursor)
            val sortOrderIndex =
                a_2.r("dureeEpisode", cursor)
            val tagsIndex = a_2.r("acteurs", cursor)
            val realisateurColumnIndex = a_2.r("realisateur", cursor)
            val result = ArrayList<SerieEntity>(cursor.getCount())
            while (cursor.moveToNext()) {
                val entity = SerieEntity()
                // The field names here do not match the column names they read; each field takes
                // the column its index was looked up from.
                entity.localId = cursor.getInt(idIndex)
                if (cursor.isNull(nomIndex)) {
                    entity.name = null
                } else {
                    entity.name = cursor.getString(nomIndex)
                }
                if (cursor.isNull(urlStreamIndex)) {
                    entity.cover = null
                } else {
                    entity.cover = cursor.getString(urlStreamIndex)
                }
                entity.createdAt = cursor.getLong(userIdIndex)
                entity.updatedAt = cursor.getLong(playlistIdIndex)
                if (cursor.isNull(groupIdIndex)) {
                    entity.lastWatched = null
                } else {
                    entity.lastWatched = cursor.getLong(groupIdIndex)
                }
                if (cursor.isNull(logoUrlIndex)) {
                    entity.group = null
                } else {
                    entity.group = cursor.getString(logoUrlIndex)
                }
                if (cursor.isNull(groupIndex)) {
                    entity.category = null
                } else {
                    entity.category = cursor.getString(groupIndex)
                }
                entity.providerId = if (cursor.isNull(descriptionIndex)) null else cursor.getString(descriptionIndex)
                entity.url = if (cursor.isNull(trailerIndex)) null else cursor.getString(trailerIndex)
                entity.seasonCount = cursor.getInt(idGroupeIndex)
                entity.accountId = cursor.getLong(episodeProgressIndex)
                entity.serverId = cursor.getLong(episodeDurationIndex)
                entity.genre = if (cursor.isNull(saisonNIndex)) null else cursor.getString(saisonNIndex)
                entity.year = if (cursor.isNull(episodeNIndex)) null else cursor.getString(episodeNIndex)
                // Stored as an integer; any non-zero value reads as true.
                entity.favorite = cursor.getInt(titreEpisodeIndex) != 0
                entity.originalTitle = if (cursor.isNull(genresIndex)) null else cursor.getString(genresIndex)
                entity.director = if (cursor.isNull(dateSortieIndex)) null else cursor.getString(dateSortieIndex)
                entity.rating = cursor.getInt(dureeEpisodeIndex)
                entity.cast = if (cursor.isNull(acteursIndex)) null else cursor.getString(acteursIndex)
                entity.plot = if (cursor.isNull(realisateurIndex)) null else cursor.getString(realisateurIndex)
                entity.episodeCount = cursor.getInt(languageIndex)
                // imdbId is set through its setter, while the other fields are assigned directly.
                entity.setImdbId(if (cursor.isNull(imdbIdIndex)) null else cursor.getString(imdbIdIndex))
                if (cursor.isNull(backdropIndex)) {
                    entity.backdrop = null
                } else {
                    entity.backdrop = cursor.getString(backdropIndex)
                }
                entity.firstAirYear = cursor.getInt(firstAirYearIndex)
                entity.lastAirYear = cursor.getInt(lastAirYearIndex)
                entity.studio = if (cursor.isNull(studioIndex)) null else cursor.getString(studioIndex)
                entity.network = if (cursor.isNull(networkIndex)) null else cursor.getString(networkIndex)
                entity.country = if (cursor.isNull(countryIndex)) null else cursor.getString(countryIndex)
                entity.sortOrder = cursor.getInt(sortOrderIndex)
                entity.tags = if (cursor.isNull(tagsIndex)) null else cursor.getString(tagsIndex)
                entity.language = if (cursor.isNull(realisateurColumnIndex)) null else cursor.getString(realisateurColumnIndex)
                result.add(entity)
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    @Throws(GeneralSecurityException::class)
    fun registerParametersParser(
        parser: com.google.crypto.tink.internal.n_2
    ) {
        val index = com.google.crypto.tink.internal.v_2(
            com.google.crypto.tink.internal.u_2::class.java,
            parser.a
        )
        // The parameters parser registry lives in owner, keyed with the u_2 class.
        val parsers = owner as HashMap<Any?, Any?>
        if (parsers.containsKey(index)) {
            val existing = parsers.get(index) as com.google.crypto.tink.internal.n_2
            if (existing != parser || parser != existing) {
                throw GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: $index")
            }
        } else {
            parsers.put(index, parser)
        }
    }

    // Parses the stream header and derives the AES-GCM key used for the segments.
    @Throws(GeneralSecurityException::class)
    override fun initAesGcm(header: ByteBuffer, aad: ByteArray) {
        synchronized(this) {
            // The buffer must hold exactly the header length given by the cipher parameters; a
            // shorter or longer buffer is rejected before any byte is read.
            if (header.remaining() != (this.owner as GcmCipher).headerLength()) {
                throw InvalidAlgorithmParameterException("Invalid header length")
            }
            // The first header byte must itself equal that header length, and reading it advances
            // the buffer past it before the fields that follow.
            if (header.get().toInt() != (this.owner as GcmCipher).headerLength()) {
                throw GeneralSecurityException("Invalid ciphertext")
            }
            // A fresh 7-byte array is made on every call, and the second header field is read into
            // it after the prefix, so the two reads must keep this order.
            dataSource = ByteArray(7)
            // The prefix length is taken from the parameters' ivLength and is passed back as the
            // last argument of the key derivation, so the two must agree.
            val prefix = ByteArray((this.owner as GcmCipher).ivLength)
            header.get(prefix)
            header.get(this.dataSource as ByteArray)
            val params = this.owner as GcmCipher
            // The key is derived from the stored key, the header prefix, tagLength and the
            // caller's associated data, so a different aad gives a different key for the same
            // header.
            val keyValue = DialogHelper.deriveKey(
                params.key, prefix, params.tagLength, aad,
                params.ivLength
            )
            // The derived key replaces whatever database held; the field is reused, so callers
            // that cast it to another type after this call will fail.
            database = SecretKeySpec(keyValue, "AES")
            // The cipher comes from the CIPHER engine's policy rather than from Cipher.getInstance
            // directly, and it replaces whatever helper held before.
            helper = CryptoEngines.CIPHER.policy.getInstance("AES/GCM/NoPadding") as Cipher
        }
    }

    @Throws(GeneralSecurityException::class)
    fun registerParametersSerializer(
        serializer: com.google.crypto.tink.internal.o_2
    ) {
        val index = com.google.crypto.tink.internal.w_2(
            serializer.a,
            com.google.crypto.tink.internal.u_2::class.java
        )
        // The parameters serializer registry lives in dataSource, keyed with the u_2 class.
        val serializers = dataSource as HashMap<Any?, Any?>
        if (serializers.containsKey(index)) {
            val existing = serializers.get(index) as com.google.crypto.tink.internal.o_2
            if (existing != serializer || serializer != existing) {
                throw GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: $index")
            }
        } else {
            serializers.put(index, serializer)
        }
    }

    override fun findByQuery(
        query: EpisodeProgressWriter
    ): ArrayList<EPGEntity> {
        // The caller builds the query; every row it returns is read by epgEntityFromCursor, so it
        // must select the columns that helper expects.
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = h_2.n(db, query, false)
        try {
            val result = ArrayList<EPGEntity>(cursor.getCount())
            while (cursor.moveToNext()) {
                result.add(epgEntityFromCursor(cursor))
            }
            return result
        } finally {
            // Only the cursor is closed; the query object belongs to the caller and is not
            // released here.
            cursor.close()
        }
    }

    fun resetIfComplete(reason: RequestKey) {
        // Locks on database, which must be non-null here or the call throws.
        synchronized(database!!) {
            if (isActiveRequest(reason)) {
                val state = dataSource as ScheduledJob
                // Only a job marked as scheduled is cleared and handed to schedule again, so a
                // second call for the same request does nothing until it is marked again.
                if (state.scheduled) {
                    state.scheduled = false
                    schedule(state)
                }
            }
        }
    }

    override fun findActiveRecording(): RecordingEntity? {
        // Picks the most recent recording whose status is STARTING or RECORDING, ordered by
        // startedAt and then effectiveStartUtcMillis, and returns null when none exists.
        val statement = RoomStatement.acquire(
            0,
            "SELECT * FROM recordings WHERE status IN ('STARTING', 'RECORDING') ORDER BY startedAt DESC, effectiveStartUtcMillis DESC LIMIT 1"
        )
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = h_2.n(db, statement, false)
        try {
            val idIndex = a_2.r("id", cursor)
            val userIdIndex = a_2.r("userId", cursor)
            val playlistIdIndex = a_2.r("playlistId", cursor)
            val channelIdIndex = a_2.r("channelId", cursor)
            val channelTvgIdIndex =
                a_2.r("channelTvgId", cursor)
            val groupIdIndex = a_2.r("groupId", cursor)
            val customGroupContextIndex =
                a_2.r("isCustomGroupContext", cursor)
            val channelNameIndex =
                a_2.r("channelName", cursor)
            val channelLogoUrlIndex =
                a_2.r("channelLogoUrl", cursor)
            val titleIndex = a_2.r("title", cursor)
            val descriptionIndex = a_2.r("description", cursor)
            val noteIndex = a_2.r("note", cursor)
            val programStartIndex =
                a_2.r("programStartUtcMillis", cursor)
            val programEndIndex =
                a_2.r("programEndUtcMillis", cursor)
            val startPaddingIndex =
                a_2.r("startPaddingMinutes", cursor)
            val endPaddingIndex =
                a_2.r("endPaddingMinutes", cursor)
            val effectiveStartIndex =
                a_2.r("effectiveStartUtcMillis", cursor)
            val effectiveEndIndex =
                a_2.r("effectiveEndUtcMillis", cursor)
            val epgProgramIdIndex =
                a_2.r("epgProgramId", cursor)
            val sourceUrlIndex =
                a_2.r("sourceUrl", cursor)
            val programIconUrlIndex =
                a_2.r("programIconUrl", cursor)
            val playbackUriIndex =
                a_2.r("playbackUri", cursor)
            val outputPathIndex =
                a_2.r("outputPath", cursor)
            val hlsIndex = a_2.r("isHls", cursor)
            val statusIndex = a_2.r("status", cursor)
            val createdAtIndex = a_2.r("createdAt", cursor)
            val updatedAtIndex = a_2.r("updatedAt", cursor)
            val startedAtIndex = a_2.r("startedAt", cursor)
            val completedAtIndex =
                a_2.r("completedAt", cursor)
            val bytesRecordedIndex =
                a_2.r("bytesRecorded", cursor)
            val failureReasonIndex =
                a_2.r("failureReason", cursor)
            val result: RecordingEntity?
            if (cursor.moveToFirst()) {
                val entity = RecordingEntity()
                entity.id = cursor.getLong(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.channelId = cursor.getInt(channelIdIndex)
                if (cursor.isNull(channelTvgIdIndex)) {
                    entity.channelTvgId = null
                } else {
                    entity.channelTvgId = cursor.getString(channelTvgIdIndex)
                }
                entity.groupId = cursor.getLong(groupIdIndex)
                // Stored as an integer; any non-zero value means true.
                entity.isCustomGroupContext = cursor.getInt(customGroupContextIndex) != 0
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
                entity.programStartUtcMillis = cursor.getLong(programStartIndex)
                entity.programEndUtcMillis = cursor.getLong(programEndIndex)
                entity.startPaddingMinutes = cursor.getInt(startPaddingIndex)
                entity.endPaddingMinutes = cursor.getInt(endPaddingIndex)
                entity.effectiveStartUtcMillis = cursor.getLong(effectiveStartIndex)
                entity.effectiveEndUtcMillis = cursor.getLong(effectiveEndIndex)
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
                // Same rule as above: non-zero means HLS.
                entity.isHls = cursor.getInt(hlsIndex) != 0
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
                result = entity
            } else {
                result = null
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

}
