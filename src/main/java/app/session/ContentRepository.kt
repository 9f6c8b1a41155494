package app.session

import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.os.Handler
import android.os.Looper
import androidx.sqlite.db.SimpleSQLiteQuery
import app.epg.TaskRunnable
import app.zalvolin.ContextValueProvider
import app.zalvolin.UtcDateFormatProvider
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpisodeDao
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao
import com.albevo.wave_iptv.entity.EpgChannelSourceOverrideEntity
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The shrunk build merged three roles into this class:
 * - the profile lock store ([getInstance]): which profiles are locked, which have a PIN, which were
 *   unlocked while the app runs, and the "profile_pin_lock_settings" flag of the protected settings;
 * - the repository of the home ("My Wave") sections ([ContentRepository] of a context): the database,
 *   the guide's timestamp format and the current programs of channels;
 * - two DAOs of [AppDatabase_Impl]: kind 1 the episodes DAO, kind 2 the per-channel guide source
 *   overrides.
 */
class ContentRepository(
    private val db: AppDatabase_Impl?,
    private val kind: Int,
) : EpisodeDao, EpgChannelSourceOverrideDao {

    lateinit var context: Context

    /** Preferences of the profile lock store. */
    lateinit var store: SharedPreferences

    /** Profiles unlocked with their PIN since the app started. */
    @JvmField
    val unlockedUserIds: MutableSet<Long> = Collections.newSetFromMap(ConcurrentHashMap())

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    private val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    /** The guide's UTC timestamp format ("yyyyMMddHHmmss Z"). */
    @JvmField
    val formatter: Lazy<SimpleDateFormat> =
        lazy { UtcDateFormatProvider.UTC_TIMESTAMP_FORMAT.invoke() as SimpleDateFormat }

    val database: AppDatabase by lazy { ContextValueProvider(this, 0).invoke() as AppDatabase }
    val dateFormat: DateFormat by lazy { ContextValueProvider(this, 1).invoke() as DateFormat }
    val timeFormat: DateFormat by lazy { ContextValueProvider(this, 2).invoke() as DateFormat }

    constructor(context: Context) : this(null, 0) {
        this.context = context.applicationContext ?: context
        this.store = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    val prefs: SharedPreferences get() = store

    // ------------------------------------------------------------------ profile lock store

    /** Runs a database read; on the main thread (which Room refuses) it runs on the store's thread and is awaited. */
    private fun <T> onStoreThread(block: () -> T): T =
        if (Looper.myLooper() != Looper.getMainLooper()) block() else executor.submit<T> { block() }.get()

    /** True when the profile has an active PIN. */
    fun hasPin(userId: Long): Boolean = onStoreThread {
        val code = database.parentalCodeDao().findByUser(userId)
        code != null && code.isActive && !code.pinCode.isNullOrEmpty()
    }

    /** True when the profile was locked in the settings (opening it asks for its PIN). */
    fun isProfileLocked(userId: Long): Boolean = lockedIds().contains(userId.toString())

    /** Locks or unlocks the profile; unlocking also drops it from the profiles unlocked this run. */
    fun setProfileLocked(userId: Long, locked: Boolean) {
        val ids = HashSet(lockedIds())
        if (locked) ids.add(userId.toString()) else ids.remove(userId.toString())
        store.edit().putStringSet(KEY_LOCKED_PROFILES, ids).apply()
        if (!locked) unlockedUserIds.remove(userId)
    }

    private fun lockedIds(): Set<String> = store.getStringSet(KEY_LOCKED_PROFILES, null) ?: emptySet()

    /** True when the profile is locked and was not unlocked with its PIN since the app started. */
    fun requiresUnlock(userId: Long): Boolean = isProfileLocked(userId) && !unlockedUserIds.contains(userId)

    /** Start-up check: true when the profile must be unlocked first (it goes to profile selection). */
    fun isProfileUnlocked(userId: Long): Boolean = requiresUnlock(userId)

    /** The ids of the locked profiles. */
    fun getLockedUserIds(): List<Long> = lockedIds().mapNotNull { it.toLongOrNull() }

    fun getLockedProfileIds(): List<Long> = getLockedUserIds()

    /** True when the profile may be opened now: it exists and no PIN stands in the way. */
    fun isUserLoaded(userId: Long): Boolean =
        onStoreThread { database.userDao().findById(userId) != null } && !requiresUnlock(userId)

    /**
     * Finds the profile whose PIN guards the protected settings (the first user with a PIN, else
     * the first user) off the main thread and hands its id to the listener on the main thread.
     */
    fun runInBackground(listener: PlaylistChangeListener) {
        executor.execute(TaskRunnable(this, listener, 15))
    }

    fun clearUnlockedProfiles() {
        unlockedUserIds.clear()
    }

    /** Forgets the unlocked profiles (after the playlists were removed). */
    fun clear() {
        clearUnlockedProfiles()
    }

    /** At app exit every profile locks again. */
    fun shutdown() {
        clearUnlockedProfiles()
    }

    // ------------------------------------------------------------------ home sections

    /** The current program of each channel, keyed by [normalizeKey] of its tvg id. */
    fun getCurrentProgramsByName(playlistId: Long, channels: List<ChaineTVEntity>): Map<String, EPGEntity> {
        val ids = channels.mapNotNull { it.tvgId?.takeIf { id -> id.isNotBlank() } }.distinct()
        if (ids.isEmpty()) return emptyMap()
        val now = formatter.value.format(Date())
        val result = HashMap<String, EPGEntity>()
        for (program in database.epgDao().getCurrentProgramsForChannelIdsFast(playlistId, ids, now)) {
            val key = normalizeKey(program.channel) ?: continue
            result.putIfAbsent(key, program)
        }
        return result
    }

    /** "HH:mm - HH:mm" in the configured time format. */
    fun formatTimeRange(startMillis: Long, endMillis: Long): String =
        timeFormat.format(Date(startMillis)) + " - " + timeFormat.format(Date(endMillis))

    // ------------------------------------------------------------------ DAO roles

    private fun dao(): AppDatabase_Impl = db ?: throw IllegalStateException("not a DAO instance")

    private fun write(sql: String, vararg args: Any?) {
        dao().openHelper.writableDatabase.execSQL(sql, args)
    }

    private fun <T> read(sql: String, args: Array<Any?>, row: (Cursor) -> T): ArrayList<T> {
        val list = ArrayList<T>()
        dao().query(SimpleSQLiteQuery(sql, args)).use { c -> while (c.moveToNext()) list.add(row(c)) }
        return list
    }

    private fun replace(table: String, values: ContentValues): Long =
        dao().openHelper.writableDatabase.insert(table, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE, values)

    private fun inTransaction(block: () -> Unit) {
        val d = dao()
        d.beginTransaction()
        try {
            block()
            d.setTransactionSuccessful()
        } finally {
            d.endTransaction()
        }
    }

    // Episodes (kind 1)

    private fun episodeValues(e: EpisodeEntity) = ContentValues().apply {
        put("id", e.id); put("userId", e.userId); put("playlistId", e.playlistId); put("serie_id", e.serie_id)
        put("episodeNum", e.episodeNum); put("title", e.title); put("season", e.season)
        put("containerExtension", e.containerExtension); put("durationSecs", e.durationSecs); put("duration", e.duration)
        put("videoCodec", e.videoCodec); put("videoWidth", e.videoWidth); put("videoHeight", e.videoHeight)
        put("videoFrameRate", e.videoFrameRate); put("audioCodec", e.audioCodec); put("audioChannels", e.audioChannels)
        put("audioLanguage", e.audioLanguage); put("audioBitrate", e.audioBitrate); put("bitrate", e.bitrate)
        put("added", e.added); put("directSource", e.directSource); put("episodeProgress", e.episodeProgress)
        put("episodeDuration", e.episodeDuration); put("isWatched", if (e.isWatched) 1 else 0); put("thumbnailUrl", e.thumbnailUrl)
    }

    private fun episode(c: Cursor): EpisodeEntity {
        fun col(name: String) = c.getColumnIndexOrThrow(name)
        fun str(name: String): String? = c.getString(col(name))
        fun int(name: String) = c.getInt(col(name))
        fun long(name: String) = c.getLong(col(name))
        val e = EpisodeEntity()
        e.setId(str("id"))
        e.userId = if (c.isNull(col("userId"))) null else long("userId")
        e.playlistId = if (c.isNull(col("playlistId"))) null else long("playlistId")
        e.setSerie_id(str("serie_id")); e.setEpisodeNum(int("episodeNum")); e.setTitle(str("title"))
        e.setSeason(int("season")); e.setContainerExtension(str("containerExtension")); e.setDurationSecs(int("durationSecs"))
        e.setDuration(str("duration")); e.setVideoCodec(str("videoCodec")); e.setVideoWidth(int("videoWidth"))
        e.setVideoHeight(int("videoHeight")); e.setVideoFrameRate(str("videoFrameRate")); e.setAudioCodec(str("audioCodec"))
        e.setAudioChannels(int("audioChannels")); e.setAudioLanguage(str("audioLanguage")); e.setAudioBitrate(int("audioBitrate"))
        e.setBitrate(int("bitrate")); e.setAdded(str("added")); e.setDirectSource(str("directSource"))
        e.setEpisodeProgress(long("episodeProgress")); e.setEpisodeDuration(long("episodeDuration"))
        e.setWatched(int("isWatched") != 0); e.setThumbnailUrl(str("thumbnailUrl"))
        return e
    }

    private fun episodes(where: String, vararg args: Any?) = read("SELECT * FROM episodes WHERE $where", arrayOf(*args), ::episode)

    override fun insertAll(episodes: ArrayList<EpisodeEntity>) = inTransaction { episodes.forEach { replace("episodes", episodeValues(it)) } }

    override fun insert(episode: EpisodeEntity) { replace("episodes", episodeValues(episode)) }

    override fun insertEpisode(episode: EpisodeEntity) = insert(episode)

    override fun updateAll(episodes: ArrayList<EpisodeEntity>) = insertAll(episodes)

    override fun findEpisode(seasonNumber: Int, episodeNumber: Int, userId: Long, playlistId: Long, showName: String?): EpisodeEntity? =
        episodes("userId = ? AND playlistId = ? AND serie_id = ? AND season = ? AND episodeNum = ? LIMIT 1",
            userId, playlistId, showName, seasonNumber, episodeNumber).firstOrNull()

    /** The episodes of one season of a series (season number, series id). */
    override fun findForSeason(episodeId: Int, subTitle: String?): ArrayList<EpisodeEntity> =
        episodes("serie_id = ? AND season = ? ORDER BY episodeNum ASC", subTitle, episodeId)

    /** The episodes of a series. */
    override fun findByFilePath(episodeId: String?): ArrayList<EpisodeEntity> = episodes("serie_id = ?", episodeId)

    override fun getEpisodesBySerie(serieId: String?): List<EpisodeEntity> = findByFilePath(serieId)

    override fun getEpisodeById(episodeId: String?): EpisodeEntity? = episodes("id = ?", episodeId).firstOrNull()

    override fun findByRemoteId(userId: Long, playlistId: Long, episodeId: String?): EpisodeEntity? =
        episodes("userId = ? AND playlistId = ? AND id = ?", userId, playlistId, episodeId).firstOrNull()

    /** The episodes of a series in the playlist, in season and episode order. */
    override fun findForPlaylist(userId: Long, playlistId: Long, channelKey: String?): ArrayList<EpisodeEntity> =
        episodes("userId = ? AND playlistId = ? AND serie_id = ? ORDER BY season ASC, episodeNum ASC", userId, playlistId, channelKey)

    /** The first episode of the series not yet watched, in season and episode order. */
    override fun findNext(userId: Long, playlistId: Long, currentSeason: String?): EpisodeEntity? =
        episodes("userId = ? AND playlistId = ? AND serie_id = ? AND isWatched = 0 ORDER BY season ASC, episodeNum ASC LIMIT 1",
            userId, playlistId, currentSeason).firstOrNull()

    /** The first episode of the series. */
    override fun findMatching(userId: Long, playlistId: Long, key: String?): EpisodeEntity? =
        episodes("userId = ? AND playlistId = ? AND serie_id = ? ORDER BY season ASC, episodeNum ASC LIMIT 1",
            userId, playlistId, key).firstOrNull()

    override fun setWatched(userId: Long, playlistId: Long, episodeId: String?) =
        write("UPDATE episodes SET isWatched = 1 WHERE userId = ? AND playlistId = ? AND id = ?", userId, playlistId, episodeId)

    /** Clears the saved position of the episode. */
    override fun updateProgress(userId: Long, playlistId: Long, episodeId: String?) =
        write("UPDATE episodes SET episodeProgress = 0 WHERE userId = ? AND playlistId = ? AND id = ?", userId, playlistId, episodeId)

    /** Deletes the episodes of one series in the playlist. */
    override fun deleteOne(userId: Long, playlistId: Long, episodeId: String?) =
        write("DELETE FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ?", userId, playlistId, episodeId)

    // Both DAOs declare deleteForPlaylist(long, long): episodes take (userId, playlistId), the
    // overrides (playlistId, userId).
    override fun deleteForPlaylist(userId: Long, playlistId: Long) {
        if (kind == 1) write("DELETE FROM episodes WHERE userId = ? AND playlistId = ?", userId, playlistId)
        else write("DELETE FROM epg_channel_source_override WHERE playlistId = ? AND userId = ?", userId, playlistId)
    }

    // Guide source overrides (kind 2)

    private fun override(c: Cursor) = EpgChannelSourceOverrideEntity().apply {
        overrideId = c.getLong(c.getColumnIndexOrThrow("overrideId"))
        userId = c.getLong(c.getColumnIndexOrThrow("userId"))
        playlistId = c.getLong(c.getColumnIndexOrThrow("playlistId"))
        localChannelId = c.getInt(c.getColumnIndexOrThrow("localChannelId"))
        preferredSourceId = c.getLong(c.getColumnIndexOrThrow("preferredSourceId"))
        strictMode = c.getInt(c.getColumnIndexOrThrow("strictMode")) != 0
        updatedAt = c.getLong(c.getColumnIndexOrThrow("updatedAt"))
    }

    override fun insertOverride(entity: EpgChannelSourceOverrideEntity): Long = replace("epg_channel_source_override", ContentValues().apply {
        if (entity.overrideId > 0) put("overrideId", entity.overrideId)
        put("userId", entity.userId); put("playlistId", entity.playlistId); put("localChannelId", entity.localChannelId)
        put("preferredSourceId", entity.preferredSourceId); put("strictMode", if (entity.strictMode) 1 else 0)
        put("updatedAt", entity.updatedAt)
    })

    override fun deleteForChannel(chaineId: Long, userId: Long) =
        write("DELETE FROM epg_channel_source_override WHERE localChannelId = ? AND userId = ?", chaineId, userId)

    override fun listOverrides(playlistId: Long, userId: Long): ArrayList<EpgChannelSourceOverrideEntity> =
        read("SELECT * FROM epg_channel_source_override WHERE playlistId = ? AND userId = ?", arrayOf(playlistId, userId), ::override)

    override fun deleteForUser(userId: Long, playlistId: Long) =
        write("DELETE FROM epg_channel_source_override WHERE userId = ? AND playlistId = ?", userId, playlistId)

    /** Callers pass (channel, user, playlist). */
    override fun findOverride(chaineId: Int, epgId: Long, userId: Long): EpgChannelSourceOverrideEntity? =
        read("SELECT * FROM epg_channel_source_override WHERE localChannelId = ? AND userId = ? AND playlistId = ? LIMIT 1",
            arrayOf(chaineId, epgId, userId), ::override).firstOrNull()

    override fun deleteOverride(chaineId: Int, epgId: Long, userId: Long) =
        write("DELETE FROM epg_channel_source_override WHERE localChannelId = ? AND userId = ? AND playlistId = ?", chaineId, epgId, userId)

    companion object {
        private const val PREFS_NAME = "ProfileLockPrefs"
        private const val KEY_LOCKED_PROFILES = "locked_profile_ids"

        @Volatile
        private var instance: ContentRepository? = null

        @JvmStatic
        fun getInstance(context: Context): ContentRepository =
            instance ?: synchronized(this) { instance ?: ContentRepository(context).also { instance = it } }

        /** The key channels and programs are matched by: the tvg id trimmed and lower-cased. */
        @JvmStatic
        fun normalizeKey(tvgId: String?): String? = tvgId?.trim()?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() }
    }

    // ---- app-settings: PIN dialog of the profile screen (PinProfileCallback)
    /** Marks the profile as unlocked with its PIN until the app exits. */
    fun addUnlockedProfile(userId: Long) {
        unlockedUserIds.add(userId)
    }

    /** Receives, on the main thread, the PIN check of every profile handed to [resolveUsers]. */
    fun interface PinResolveListener {
        fun onResolved(results: Map<Long, PinCheckResult>)
    }

    /**
     * Checks the entered PIN against the stored parental code of each profile, off the main
     * thread, and hands the result per profile id to the listener on the main thread.
     */
    fun resolveUsers(users: List<com.albevo.wave_iptv.entity.UserEntity>, enteredPin: String, listener: PinResolveListener) {
        executor.execute {
            val results = HashMap<Long, PinCheckResult>()
            for (user in users) {
                results[user.userId] = try {
                    app.dialog.GroupEntityCreator.checkPin(database.parentalCodeDao(), user.userId, enteredPin)
                } catch (e: Exception) {
                    PinCheckResult.ERROR
                }
            }
            handler.post { listener.onResolved(results) }
        }
    }
}
