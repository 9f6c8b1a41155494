package app.dao

import a.a_2
import adapters.EntityAdapters
import adapters.InsertionAdapters
import adapters.UpdateAdapters
import android.content.Context
import android.database.Cursor
import android.graphics.Typeface
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.h_2
import android.util.SparseArray
import android.view.ActionMode
import androidx.leanback.widget.n2_2
import androidx.viewpager2.widget.ViewPager2
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.EPGDao
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.dao.RecordingDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.entity.MovieFavoriteEntity
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wave_iptv.entity.SerieFavoriteEntity
import converters.DateConverters
import app.epg.q1_2
import app.epg.r8_2
import i1.p0_2
import ic.t0_2
import ic.u0_2
import kc.d5_2
import kc.f5
import kc.h2_2
import kc.p2_2
import kc.x4_2
import q2.c0_2
import q2.x_2
import statements.QueryStatements
import statements.SharedStatements
import app.util.m1_2
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

class AppDaoImpl : zb.v_2, EPGDao, i9.s_2, m.a_2, EpisodeProgressDao, FilmProgressDao,
    MovieFavoriteDao, PlaylistSyncMappingDao, RecordingDao, SerieFavoriteDao {

    // Selects which behaviour the shared slots below belong to.
    @JvmField
    val kind: Int

    @JvmField
    var first: Any? = null

    @JvmField
    var third: Any? = null

    @JvmField
    var fourth: Any? = null

    @JvmField
    var second: Any? = null

    constructor(kind: Int, first: Any?, second: Any?, third: Any?, fourth: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    override fun getSerieFavorite(serieId: Int, userId: Long, playlistId: Long): SerieFavoriteEntity? {
        val query = c0_2.a(
            3,
            "SELECT * FROM serie_favorites WHERE userId = ? AND playlistId = ? AND serieId = ? LIMIT 1"
        )
        query.q(1, userId)
        query.q(2, playlistId)
        query.q(3, serieId.toLong())
        // first must hold the database for this constructor path; any other kind fails the cast.
        val database: x_2 = first as AppDatabase_Impl
        database.b()
        // The cursor and query are released in finally, so they are freed even if a column lookup
        // throws.
        val cursor = h_2.n(database, query, false)
        val entity: SerieFavoriteEntity?
        try {
            // Each column is looked up by name and required to exist, unlike readEpg where missing
            // columns are skipped.
            val userIdIndex = a_2.r("userId", cursor)
            val playlistIdIndex = a_2.r("playlistId", cursor)
            val serieIdIndex = a_2.r("serieId", cursor)
            val addedDateIndex = a_2.r("addedDate", cursor)
            val updatedAtIndex = a_2.r("updatedAt", cursor)
            val isDeletedIndex = a_2.r("isDeleted", cursor)
            val dirtyIndex = a_2.r("dirty", cursor)
            var result: SerieFavoriteEntity? = null
            // Only the first row is read; no row yields null.
            if (cursor.moveToFirst()) {
                result = SerieFavoriteEntity()
                result.userId = cursor.getLong(userIdIndex)
                result.playlistId = cursor.getLong(playlistIdIndex)
                result.serieId = cursor.getInt(serieIdIndex)
                // A NULL addedDate is passed through as null rather than read as 0.
                result.addedDate = DateConverters.fromTimestamp(
                    if (!cursor.isNull(addedDateIndex)) cursor.getLong(addedDateIndex) else null
                )
                result.updatedAt = cursor.getLong(updatedAtIndex)
                // Stored as integers; any nonzero value counts as true.
                result.isDeleted = cursor.getInt(isDeletedIndex) != 0
                result.dirty = cursor.getInt(dirtyIndex) != 0
            }
            entity = result
        } finally {
            cursor.close()
            query.release()
        }
        return entity
    }

    /**
     * The digest size fixes the length of both work buffers in third and fourth.
     */
    constructor(params: ag.m_2?) {
        kind = 1
        if (params == null) {
            throw NullPointerException("params == null")
        }
        first = params
        val digest = params.e as le.o_2
        val digestSize = params.b
        // Built from the digest size and digest; used in getPublicKey to derive each chain start.
        second = ae.r_2(digestSize, digest)
        third = ByteArray(digestSize)
        fourth = ByteArray(digestSize)
    }

    constructor(first: Any?, kind: Int) {
        this.kind = kind
        second = null
        third = null
        fourth = null
        this.first = first
    }

    constructor(owner: Any?, uri: Uri?, otherUri: Uri?, text: String?, kind: Int) {
        this.kind = kind
        fourth = owner
        first = uri
        second = otherUri
        third = text
    }

    /**
     * Each kind leaves different slots filled; kind 6 leaves all four null, and any kind not
     * listed gets the default map and array setup.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            5 -> {
                // Two n2_2 nodes: first and fourth share one, second and third share the other.
                val head = n2_2()
                first = head
                val other = n2_2()
                second = other
                third = other
                fourth = head
            }
            6 -> {
            }
            7 -> {
                first = HashMap<Any?, Any?>()
                second = HashMap<Any?, Any?>()
                third = HashMap<Any?, Any?>()
                fourth = HashMap<Any?, Any?>()
            }
            10 -> {
                first = u0.c_2(10)
                second = w.k_2(0)
                third = ArrayList<Any?>()
                fourth = HashSet<Any?>()
            }
            11 -> {
                first = Any()
                second = Handler(Looper.getMainLooper(), h8.i_2(this, 0))
            }
            21 -> {
                val status = d5_2.b
                second = x4_2.n()
                third = x4_2.n()
                fourth = x4_2.n()
                first = status
            }
            else -> {
                first = w.e_2(0)
                third = SparseArray<Any?>()
                fourth = w.h_2()
                second = w.e_2(0)
            }
        }
    }

    override fun getMovieFavorite(movieId: Int, userId: Long, playlistId: Long): MovieFavoriteEntity? {
        val query = c0_2.a(
            3,
            "SELECT * FROM movie_favorites WHERE userId = ? AND playlistId = ? AND movieId = ? LIMIT 1"
        )
        query.q(1, userId)
        query.q(2, playlistId)
        query.q(3, movieId.toLong())
        val database: x_2 = first as AppDatabase_Impl
        database.b()
        val cursor = h_2.n(database, query, false)
        val entity: MovieFavoriteEntity?
        try {
            val userIdIndex = a_2.r("userId", cursor)
            val playlistIdIndex = a_2.r("playlistId", cursor)
            val movieIdIndex = a_2.r("movieId", cursor)
            val addedDateIndex = a_2.r("addedDate", cursor)
            val updatedAtIndex = a_2.r("updatedAt", cursor)
            val isDeletedIndex = a_2.r("isDeleted", cursor)
            val dirtyIndex = a_2.r("dirty", cursor)
            var result: MovieFavoriteEntity? = null
            if (cursor.moveToFirst()) {
                result = MovieFavoriteEntity()
                result.userId = cursor.getLong(userIdIndex)
                result.playlistId = cursor.getLong(playlistIdIndex)
                result.movieId = cursor.getInt(movieIdIndex)
                result.addedDate = DateConverters.fromTimestamp(
                    if (!cursor.isNull(addedDateIndex)) cursor.getLong(addedDateIndex) else null
                )
                result.updatedAt = cursor.getLong(updatedAtIndex)
                result.isDeleted = cursor.getInt(isDeletedIndex) != 0
                result.dirty = cursor.getInt(dirtyIndex) != 0
            }
            entity = result
        } finally {
            cursor.close()
            query.release()
        }
        return entity
    }

    /**
     * Some statements and adapters are built only for their side effects on the database and are
     * not kept; only the ones stored in the slots are used later.
     */
    constructor(database: AppDatabase_Impl, kind: Int) {
        this.kind = kind
        when (kind) {
            24 -> {
                first = database
                QueryStatements(database, 10)
                QueryStatements(database, 11)
                second = QueryStatements(database, 12)
                QueryStatements(database, 13)
                third = QueryStatements(database, 14)
                val insertAdapter = InsertionAdapters(database, 13)
                val updateAdapter = UpdateAdapters(database, 11)
                // Insert and update adapters are paired into one object in fourth.
                fourth = p3.e_2(insertAdapter, updateAdapter)
            }
            25 -> {
                first = database
                QueryStatements(database, 15)
                QueryStatements(database, 16)
                second = QueryStatements(database, 17)
                QueryStatements(database, 18)
                third = QueryStatements(database, 19)
                val insertAdapter = InsertionAdapters(database, 14)
                val updateAdapter = UpdateAdapters(database, 12)
                fourth = p3.e_2(insertAdapter, updateAdapter)
            }
            26 -> {
                first = database
                InsertionAdapters(database, 18)
                second = InsertionAdapters(database, 19)
                UpdateAdapters(database, 17)
                third = SharedStatements(database, 2)
                fourth = SharedStatements(database, 3)
            }
            27 -> {
                first = database
                second = InsertionAdapters(database, 23)
                third = UpdateAdapters(database, 22)
                fourth = SharedStatements(database, 14)
                SharedStatements(database, 15)
            }
            28 -> {
                first = database
                second = InsertionAdapters(database, 24)
                third = UpdateAdapters(database, 23)
                fourth = UpdateAdapters(database, 24)
            }
            29 -> {
                first = database
                InsertionAdapters(database, 26)
                second = InsertionAdapters(database, 27)
                UpdateAdapters(database, 26)
                third = SharedStatements(database, 23)
                fourth = SharedStatements(database, 24)
            }
            else -> {
                first = database
                InsertionAdapters(database, 1)
                second = EntityAdapters(database, 11)
                EntityAdapters(database, 12)
                third = EntityAdapters(database, 13)
                fourth = EntityAdapters(database, 14)
            }
        }
    }

    /**
     * Copies each map so later changes to the builder do not reach this instance.
     */
    constructor(builder: com.google.crypto.tink.internal.x_2) {
        kind = 7
        first = HashMap<Any?, Any?>(builder.a)
        second = HashMap<Any?, Any?>(builder.b)
        third = HashMap<Any?, Any?>(builder.c)
        fourth = HashMap<Any?, Any?>(builder.d)
    }

    constructor(typeface: Typeface?, metadataList: r1.b_2) {
        kind = 4
        fourth = typeface
        first = metadataList
        third = androidx.emoji2.text.s_2(1024)
        val listOffset = metadataList.a(6)
        val charCount: Int
        if (listOffset != 0) {
            val vectorPosition = listOffset + metadataList.a
            // The stored int is a relative offset from its own position, so adding vectorPosition
            // gives the absolute start of the vector, whose first int is its length.
            val vectorStart = (metadataList.d as ByteBuffer).getInt(vectorPosition) + vectorPosition
            charCount = (metadataList.d as ByteBuffer).getInt(vectorStart)
        } else {
            charCount = 0
        }
        // Two chars per entry, enough for any codepoint since Character.toChars writes at most a
        // surrogate pair; a missing field gives an empty array.
        second = CharArray(charCount * 2)
        val countOffset = metadataList.a(6)
        val itemCount: Int
        if (countOffset != 0) {
            val vectorPosition = countOffset + metadataList.a
            val vectorStart = (metadataList.d as ByteBuffer).getInt(vectorPosition) + vectorPosition
            itemCount = (metadataList.d as ByteBuffer).getInt(vectorStart)
        } else {
            itemCount = 0
        }
        // Field 6 is read twice with the same result, so itemCount always equals charCount and
        // each entry's chars land at index * 2.
        for (index in 0 until itemCount) {
            val metadata = androidx.emoji2.text.o_2(this, index)
            val item: r1.c_2 = metadata.c()
            val codepointOffset = item.a(4)
            // A missing codepoint field reads as 0, which is still written into the char array.
            val codepoint = if (codepointOffset != 0) (item.d as ByteBuffer).getInt(codepointOffset + item.a) else 0
            val charIndex = index * 2
            Character.toChars(codepoint, second as CharArray, charIndex)
            // A metadata entry with no codepoints fails here before end would become -1.
            o3.g0_2.b(metadata.b() > 0, "invalid metadata codepoint length")
            val end = metadata.b() - 1
            (third as androidx.emoji2.text.s_2).a(metadata, 0, end)
        }
    }

    /**
     * Fails fast when the named policy has no registered provider, so second is never built from a
     * null provider.
     */
    constructor(factory: f5, helper: h2_2?) {
        kind = 20
        fourth = factory
        first = helper
        val registry = factory.b as u0_2
        val policy = factory.c as String?
        val provider: t0_2? = registry.b(policy)
        third = provider
        if (provider == null) {
            throw IllegalStateException(
                r8_2.o(
                    "Could not find policy '", policy,
                    "'. Make sure its implementation is either registered to LoadBalancerRegistry or included in META-INF/services/io.grpc.LoadBalancerProvider from your jar files."
                )
            )
        }
        second = provider.b(helper)
    }

    constructor(context: Context?, callback: ActionMode.Callback?) {
        kind = 23
        second = context
        first = callback
        third = ArrayList<Any?>()
        fourth = w.k_2(0)
    }

    constructor(source: i9.e_2?) {
        kind = 19
        fourth = source
    }

    /**
     * The task list is copied, so later changes to the caller's list are not seen.
     */
    constructor(store: p0_2?, initTasksList: List<*>) {
        kind = 17
        fourth = store
        first = ud.e_2.a()
        second = md.i0_2.a()
        third = initTasksList.toList()
    }

    constructor(pager: ViewPager2?) {
        kind = 9
        fourth = pager
        first = m1_2(this, 11)
        second = q1_2(this, 10)
    }

    constructor(owner: p2_2?) {
        kind = 22
        fourth = owner
        first = Any()
        second = HashSet<Any?>()
    }

    private fun idle() {}

    private fun skip() {}

    private fun pass() {}

    private fun ignore() {}

    /**
     * The insert runs inside a transaction; it commits only if t returns, and the transaction is
     * always ended so a throw rolls it back.
     */
    override fun insertRecording(entity: RecordingEntity): Long {
        val database: x_2 = first as AppDatabase_Impl
        database.b()
        database.c()
        return try {
            val id = (second as InsertionAdapters).t(entity)
            database.s()
            id
        } finally {
            database.m()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun getActionModeWrapper(mode: m.b_2?): m.g_2 {
        // Wrappers are matched by identity of the wrapped mode, so each mode gets one wrapper that
        // is reused later.
        val wrappers = third as ArrayList<Any?>
        val size = wrappers.size
        for (i in 0 until size) {
            val wrapper = wrappers[i] as m.g_2?
            if (wrapper != null && wrapper.b === mode) {
                return wrapper
            }
        }
        // No match: a new wrapper is made with the stored context and cached for later calls.
        val wrapper = m.g_2(second as Context?, mode)
        wrappers.add(wrapper)
        return wrapper
    }

    override fun getFavoriteSerieIds(userId: Long, playlistId: Long): ArrayList<Int?> {
        val query = c0_2.a(
            2,
            "SELECT serieId FROM serie_favorites WHERE userId = ? AND playlistId = ? AND isDeleted = 0"
        )
        query.q(1, userId)
        query.q(2, playlistId)
        val database: x_2 = first as AppDatabase_Impl
        database.b()
        val cursor = h_2.n(database, query, false)
        val list: ArrayList<Int?>
        try {
            // Sized to the row count up front; deleted favorites are excluded by the query.
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                // A NULL serieId is kept as a null entry rather than dropped.
                list.add(if (cursor.isNull(0)) null else cursor.getInt(0))
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /**
     * Writes through the update adapter in a transaction; the change is kept only if r returns
     * normally.
     */
    override fun saveMapping(entity: PlaylistSyncMappingEntity) {
        val database: x_2 = first as AppDatabase_Impl
        database.b()
        database.c()
        try {
            (third as UpdateAdapters).r(entity)
            database.s()
        } finally {
            database.m()
        }
    }

    fun getPublicKey(address: ag.k_2): l4.c_2 {
        var hashAddress = address
        val params = first as ag.m_2
        // One slot per chain; the result holds params.d entries, all filled before return.
        val publicKey = arrayOfNulls<ByteArray>(params.d)
        var index = 0
        // The loop bound re-reads params.d each pass; the index check below can only fail if that
        // changes, and then "index out of bounds" is thrown.
        while (true) {
            val length = params.d
            if (index >= length) {
                return l4.c_2(params, publicKey)
            }
            // Each chain gets a fresh address copied from the previous one with only the chain
            // index replaced, so the caller's address object is never mutated.
            val builder = ag.i_2(1)
            builder.c = hashAddress.a
            builder.b = hashAddress.b
            builder.e = hashAddress.e
            builder.f = index
            builder.g = hashAddress.g
            builder.d = hashAddress.d
            hashAddress = ag.k_2(builder)
            if (index < 0 || index >= length) {
                break
            }
            val seed = third as ByteArray?
            val indexBytes = p3.s_2.T(32, index)
            // The chain start comes from second keyed by the seed in third and the index as a
            // 32-byte value, then is hashed params.c - 1 more times; with params.c = 16 that is 15
            // steps.
            publicKey[index] = chainHash((second as ae.r_2).a(seed, indexBytes), params.c - 1, hashAddress)
            index++
        }
        throw IllegalArgumentException("index out of bounds")
    }

    companion object {
        @JvmField
        var instance: AppDaoImpl? = null

        @JvmStatic
        fun getInstance(): AppDaoImpl = instance ?: AppDaoImpl(0xB).also { instance = it }

        @JvmStatic
        fun readEpg(cursor: Cursor): EPGEntity {
            val idIndex = a_2.q("id", cursor)
            val playlistIdIndex = a_2.q("playlistId", cursor)
            val sourceIdIndex = a_2.q("sourceId", cursor)
            val channelIndex = a_2.q("channel", cursor)
            val displayNameIndex = a_2.q("displayName", cursor)
            val titleIndex = a_2.q("title", cursor)
            val descIndex = a_2.q("desc", cursor)
            val iconIndex = a_2.q("icon", cursor)
            val startIndex = a_2.q("start", cursor)
            val stopIndex = a_2.q("stop", cursor)
            val isEmptyIndex = a_2.q("isEmpty", cursor)
            val durationMinutesIndex = a_2.q("durationMinutes", cursor)
            val startPositionIndex = a_2.q("startPosition", cursor)
            val entity = EPGEntity()
            if (idIndex != -1) {
                entity.id = cursor.getLong(idIndex)
            }
            if (playlistIdIndex != -1) {
                // playlistId and sourceId keep NULL as null instead of becoming 0.
                if (cursor.isNull(playlistIdIndex)) {
                    entity.playlistId = null
                } else {
                    entity.playlistId = cursor.getLong(playlistIdIndex)
                }
            }
            if (sourceIdIndex != -1) {
                if (cursor.isNull(sourceIdIndex)) {
                    entity.sourceId = null
                } else {
                    entity.sourceId = cursor.getLong(sourceIdIndex)
                }
            }
            if (channelIndex != -1) {
                entity.channel = cursor.getString(channelIndex)
            }
            if (displayNameIndex != -1) {
                entity.displayName = cursor.getString(displayNameIndex)
            }
            if (titleIndex != -1) {
                entity.title = cursor.getString(titleIndex)
            }
            if (descIndex != -1) {
                entity.desc = cursor.getString(descIndex)
            }
            if (iconIndex != -1) {
                entity.icon = cursor.getString(iconIndex)
            }
            if (startIndex != -1) {
                entity.start = cursor.getString(startIndex)
            }
            if (stopIndex != -1) {
                entity.stop = cursor.getString(stopIndex)
            }
            if (isEmptyIndex != -1) {
                entity.isEmpty = cursor.getInt(isEmptyIndex) != 0
            }
            if (durationMinutesIndex != -1) {
                entity.durationMinutes = cursor.getInt(durationMinutesIndex)
            }
            if (startPositionIndex != -1) {
                entity.startPosition = cursor.getInt(startPositionIndex)
            }
            return entity
        }
    }
}
