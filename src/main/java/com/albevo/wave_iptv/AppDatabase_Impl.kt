/*
 * Builds and wires the Room database for the app. createOpenHelper gives Room an open helper whose
 * delegate is an OpenHelperCallback holding this instance. Once the file is open, the invalidation
 * tracker starts for the 31 tables named in createInvalidationTracker. Each DAO interface is
 * exposed through an accessor that reads a Kotlin lazy delegate, so its implementation is built on
 * first use and reused for the life of this database object. clearAllTables empties those same
 * tables in one transaction, then checkpoints and vacuums the file; the remaining overrides report
 * type converters and auto-migrations to Room.
 */
package com.albevo.wave_iptv

import androidx.leanback.widget.c0_2
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.channels.db.ChannelWatchDaoImpl
import com.albevo.wave_iptv.dao.ReminderDao_Impl
import app.content.GroupDaoImpl
import app.dao.AppDaoImpl
import com.albevo.wave_iptv.dao.ContentHashDao_Impl
import com.albevo.wave_iptv.dao.SerieProgressDao_Impl
import com.albevo.wave_iptv.dao.ContinueWatchingDao_Impl
import app.epg.FilmDaoImpl
import epg.OpenHelperCallback
import app.session.ContentRepository
import app.session.EpgStore
import com.albevo.wave_iptv.dao.ChaineFavoriteDao
import com.albevo.wave_iptv.dao.ContentHashDao
import com.albevo.wave_iptv.dao.ContinueWatchingDao
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.DeviceInfoDao
import com.albevo.wave_iptv.dao.EpgChannelSourceOverrideDao
import com.albevo.wave_iptv.dao.EpgManualChannelMapDao
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.dao.GroupLockDao
import com.albevo.wave_iptv.dao.GroupVisibilityDao
import com.albevo.wave_iptv.dao.GroupVisibilityDao_Impl
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.ParentalCodeDao
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.dao.PlaylistDao_Impl
import com.albevo.wave_iptv.dao.PlaylistEpgSourceDao
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.dao.RecordingDao
import com.albevo.wave_iptv.dao.ReminderDao
import com.albevo.wave_iptv.dao.SearchQueryDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import com.albevo.wave_iptv.dao.SettingsDao
import com.albevo.wave_iptv.dao.UserDao
import com.albevo.wave_iptv.dao.UserStatDao
import com.albevo.wave_iptv.dao.WatchHistoryDao
import media.FilmInfo
import parser.M3uParseState

/**
 * Room instantiates this concrete class for AppDatabase; every DAO implementation below is
 * constructed with this instance as its first argument.
 */
@Suppress("DEPRECATION", "CAST_NEVER_SUCCEEDS", "REDUNDANT_PROJECTION", "UNCHECKED_CAST")
class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO field is a Kotlin lazy delegate in the default synchronized mode, so the
   * implementation is built on the first accessor call, at most once per database instance even
   * when several threads ask at once, and the same object is returned afterwards.
   */
  private val filmDaoDelegate: Lazy<FilmDao> =
      lazy { FilmDaoImpl(this) }

  private val serieDaoDelegate: Lazy<SerieDao> =
      lazy { SerieDao_Impl(this) }

  /**
   * ChannelWatchDaoImpl is constructed for two interfaces, here with 1 and for watchHistoryDao
   * with 2; the integers are passed through unchanged, and each lazy field owns a separate
   * instance.
   */
  private val chaineTVDaoDelegate: Lazy<ChaineTVDao> =
      lazy { ChannelWatchDaoImpl(this, 1) }

  /**
   * AppDaoImpl backs seven interfaces in this class, each built with a distinct integer argument;
   * the declared Lazy type requires the constructed object to implement that interface.
   */
  private val epgDaoDelegate: Lazy<EPGDao> =
      lazy { AppDaoImpl(this, 13) }

  /**
   * ContentRepository is constructed for two interfaces, episodeDao with 1 and
   * epgChannelSourceOverrideDao with 2; each field still gets its own instance.
   */
  private val episodeDaoDelegate: Lazy<EpisodeDao> =
      lazy { ContentRepository(this, 1) }

  /**
   * c0_2 is constructed for four interfaces here (userDao, chaineFavoriteDao, parentalCodeDao and
   * playlistEpgSourceDao), each with a different integer.
   */
  private val userDaoDelegate: Lazy<UserDao> =
      lazy { c0_2(this, 10) }

  private val playlistDaoDelegate: Lazy<PlaylistDao> =
      lazy { PlaylistDao_Impl(this) }

  private val groupDaoDelegate: Lazy<GroupDao> =
      lazy { GroupDaoImpl(this) }

  private val movieFavoriteDaoDelegate: Lazy<MovieFavoriteDao> =
      lazy { AppDaoImpl(this, 26) }

  private val serieFavoriteDaoDelegate: Lazy<SerieFavoriteDao> =
      lazy { AppDaoImpl(this, 29) }

  private val chaineFavoriteDaoDelegate: Lazy<ChaineFavoriteDao> =
      lazy { c0_2(this, 7) }

  private val filmProgressDaoDelegate: Lazy<FilmProgressDao> =
      lazy { AppDaoImpl(this, 25) }

  private val serieProgressDaoDelegate: Lazy<SerieProgressDao> =
      lazy { SerieProgressDao_Impl(this) }

  private val episodeProgressDaoDelegate: Lazy<EpisodeProgressDao> =
      lazy { AppDaoImpl(this, 24) }

  private val watchHistoryDaoDelegate: Lazy<WatchHistoryDao> =
      lazy { ChannelWatchDaoImpl(this, 2) }

  private val parentalCodeDaoDelegate: Lazy<ParentalCodeDao> =
      lazy { c0_2(this, 8) }

  private val groupVisibilityDaoDelegate: Lazy<GroupVisibilityDao> =
      lazy { GroupVisibilityDao_Impl(this) }

  private val groupLockDaoDelegate: Lazy<GroupLockDao> =
      lazy { FilmInfo(this, 26) }

  private val continueWatchingDaoDelegate: Lazy<ContinueWatchingDao> =
      lazy { ContinueWatchingDao_Impl(this) }

  private val reminderDaoDelegate: Lazy<ReminderDao> =
      lazy { ReminderDao_Impl(this) }

  private val recordingDaoDelegate: Lazy<RecordingDao> =
      lazy { AppDaoImpl(this, 28) }

  private val contentHashDaoDelegate: Lazy<ContentHashDao> =
      lazy { ContentHashDao_Impl(this) }

  private val customGroupEntryDaoDelegate: Lazy<CustomGroupEntryDao> =
      lazy { EpgStore(this) }

  private val playlistSyncMappingDaoDelegate: Lazy<PlaylistSyncMappingDao> =
      lazy { AppDaoImpl(this, 27) }

  private val playlistEpgSourceDaoDelegate: Lazy<PlaylistEpgSourceDao> =
      lazy { c0_2(this, 9) }

  private val epgManualChannelMapDaoDelegate: Lazy<EpgManualChannelMapDao> =
      lazy { M3uParseState(this, 2) }

  private val epgChannelSourceOverrideDaoDelegate: Lazy<EpgChannelSourceOverrideDao> =
      lazy { ContentRepository(this, 2) }

  /**
   * Room calls this during database setup, and the helper it returns is the one behind every
   * super.openHelper access in this class.
   */
  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // RoomOpenHelper receives the configuration, an OpenHelperCallback wrapping this database, and
    // two hash strings that it checks against the identity hash recorded in the file on open; the
    // strings have to change together with the schema.
    val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, OpenHelperCallback(this),
        "8cb2d09af1e294690638f1237e3669eb", "8d3cc7d220fced6dd4676db3f1a58cbb")
    // The file name comes from the configuration, and with the standard framework factory a null
    // name gives an in-memory database; the callback set here is what drives create, upgrade and
    // open.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build()
    // The !! throws NullPointerException if the configuration carries no open helper factory; the
    // factory decides the concrete SQLite implementation.
    val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory!!.create(_sqliteConfig)
    return _helper
  }

  /** Called by the open helper's delegate once the file is open: starts the invalidation tracker. */
  fun onOpenHelperOpened(db: SupportSQLiteDatabase) {
    wasOpened = true
    internalInitInvalidationTracker(db)
  }

  /**
   * Room builds the tracker once during initialization; only the table names listed can be
   * observed, and registering an observer for any other name is rejected by the tracker.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // Both maps are empty: no table maps to a shadow table and no view maps to base tables, so
    // only direct table names are tracked.
    val _shadowTablesMap: HashMap<String, String> = HashMap<String, String>(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap<String, Set<String>>(0)
    // These 31 names are the same tables, in the same order, that clearAllTables empties; a table
    // left out of this list never notifies LiveData or Flow observers of its changes.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "films", "series", "chaines_tv",
        "epg", "episodes", "users", "playlists", "groups", "movie_favorites", "serie_favorites",
        "chaine_favorites", "film_progress", "serie_progress", "episode_progress", "device_info",
        "watch_history", "search_queries", "settings", "parental_codes", "group_visibility",
        "group_locks", "continue_watching", "reminders", "recordings", "user_stats",
        "content_hashes", "custom_group_entries", "playlist_sync_mapping", "playlist_epg_source",
        "epg_manual_channel_map", "epg_channel_source_override")
  }

  public override fun clearAllTables() {
    // Throws when called on the main thread unless the configuration allows main-thread queries,
    // since the deletes and VACUUM below block.
    super.assertNotMainThread()
    // The writable handle is taken before the transaction so the finally block can still
    // checkpoint and vacuum through it after endTransaction.
    val _db: SupportSQLiteDatabase = super.openHelper.writableDatabase
    try {
      // RoomDatabase.beginTransaction syncs the invalidation tracker's triggers before starting,
      // and its endTransaction lets observers refresh, which a raw BEGIN on _db would skip.
      super.beginTransaction()
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
      // Rows go but tables and indexes stay, and any autoincrement counters kept in
      // sqlite_sequence are not reset by these deletes.
      _db.execSQL("DELETE FROM `films`")
      _db.execSQL("DELETE FROM `series`")
      _db.execSQL("DELETE FROM `chaines_tv`")
      _db.execSQL("DELETE FROM `epg`")
      _db.execSQL("DELETE FROM `episodes`")
      _db.execSQL("DELETE FROM `users`")
      _db.execSQL("DELETE FROM `playlists`")
      _db.execSQL("DELETE FROM `groups`")
      _db.execSQL("DELETE FROM `movie_favorites`")
      _db.execSQL("DELETE FROM `serie_favorites`")
      _db.execSQL("DELETE FROM `chaine_favorites`")
      _db.execSQL("DELETE FROM `film_progress`")
      _db.execSQL("DELETE FROM `serie_progress`")
      _db.execSQL("DELETE FROM `episode_progress`")
      _db.execSQL("DELETE FROM `device_info`")
      _db.execSQL("DELETE FROM `watch_history`")
      _db.execSQL("DELETE FROM `search_queries`")
      _db.execSQL("DELETE FROM `settings`")
      _db.execSQL("DELETE FROM `parental_codes`")
      _db.execSQL("DELETE FROM `group_visibility`")
      _db.execSQL("DELETE FROM `group_locks`")
      _db.execSQL("DELETE FROM `continue_watching`")
      _db.execSQL("DELETE FROM `reminders`")
      _db.execSQL("DELETE FROM `recordings`")
      _db.execSQL("DELETE FROM `user_stats`")
      _db.execSQL("DELETE FROM `content_hashes`")
      _db.execSQL("DELETE FROM `custom_group_entries`")
      _db.execSQL("DELETE FROM `playlist_sync_mapping`")
      _db.execSQL("DELETE FROM `playlist_epg_source`")
      _db.execSQL("DELETE FROM `epg_manual_channel_map`")
      _db.execSQL("DELETE FROM `epg_channel_source_override`")
      // Only reached when all 31 deletes succeed; if any execSQL throws, endTransaction rolls
      // every delete back, so the tables are never left half cleared.
      super.setTransactionSuccessful()
    } finally {
      // The finally block runs on success and failure alike, so the checkpoint and VACUUM below
      // still run even when the deletes were rolled back and an exception is propagating.
      super.endTransaction()
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // VACUUM cannot run inside a transaction, so it is skipped when the caller already holds an
      // outer one on this connection; the space freed by the deletes then stays in the file.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  /**
   * Room compares this map with the converters given through the builder. Every list here is
   * empty, so no provided type converter has to be supplied for any of the 31 DAO interfaces.
   */
  protected override fun getRequiredTypeConverters(): Map<Class<out Any>, List<Class<out Any>>> {
    val _typeConvertersMap: HashMap<Class<out Any>, List<Class<out Any>>> = HashMap<Class<out Any>,
        List<Class<out Any>>>()
    _typeConvertersMap.put(FilmDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(SerieDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(ChaineTVDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(EPGDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(EpisodeDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(UserDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(PlaylistDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(GroupDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(MovieFavoriteDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(SerieFavoriteDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(ChaineFavoriteDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(FilmProgressDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(SerieProgressDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(EpisodeProgressDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(DeviceInfoDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(WatchHistoryDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(SearchQueryDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(SettingsDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(ParentalCodeDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(GroupVisibilityDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(GroupLockDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(ContinueWatchingDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(ReminderDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(RecordingDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(UserStatDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(ContentHashDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(CustomGroupEntryDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(PlaylistSyncMappingDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(PlaylistEpgSourceDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(EpgManualChannelMapDao::class.java, emptyList<Class<out Any>>())
    _typeConvertersMap.put(EpgChannelSourceOverrideDao::class.java, emptyList<Class<out Any>>())
    return _typeConvertersMap
  }

  /**
   * An empty set means Room needs no AutoMigrationSpec instances from the builder.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet<Class<out
        AutoMigrationSpec>>()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns an empty list, so Room gets no automatic migrations from this class, and schema
   * upgrades depend only on what the configuration supplies.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor only reads its lazy delegate's value, so the first call constructs the
   * implementation under the delegate's lock and later calls return that object; separate database
   * instances never share DAOs.
   */
  public override fun filmDao(): FilmDao = filmDaoDelegate.value

  public override fun serieDao(): SerieDao = serieDaoDelegate.value

  public override fun chaineTVDao(): ChaineTVDao = chaineTVDaoDelegate.value

  public override fun epgDao(): EPGDao = epgDaoDelegate.value

  public override fun episodeDao(): EpisodeDao = episodeDaoDelegate.value

  public override fun userDao(): UserDao = userDaoDelegate.value

  public override fun playlistDao(): PlaylistDao = playlistDaoDelegate.value

  public override fun groupDao(): GroupDao = groupDaoDelegate.value

  public override fun movieFavoriteDao(): MovieFavoriteDao = movieFavoriteDaoDelegate.value

  public override fun serieFavoriteDao(): SerieFavoriteDao = serieFavoriteDaoDelegate.value

  public override fun chaineFavoriteDao(): ChaineFavoriteDao = chaineFavoriteDaoDelegate.value

  public override fun filmProgressDao(): FilmProgressDao = filmProgressDaoDelegate.value

  public override fun serieProgressDao(): SerieProgressDao = serieProgressDaoDelegate.value

  public override fun episodeProgressDao(): EpisodeProgressDao =
      episodeProgressDaoDelegate.value

  public override fun watchHistoryDao(): WatchHistoryDao = watchHistoryDaoDelegate.value

  public override fun parentalCodeDao(): ParentalCodeDao = parentalCodeDaoDelegate.value

  public override fun groupVisibilityDao(): GroupVisibilityDao =
      groupVisibilityDaoDelegate.value

  public override fun groupLockDao(): GroupLockDao = groupLockDaoDelegate.value

  public override fun continueWatchingDao(): ContinueWatchingDao =
      continueWatchingDaoDelegate.value

  public override fun reminderDao(): ReminderDao = reminderDaoDelegate.value

  public override fun recordingDao(): RecordingDao = recordingDaoDelegate.value

  public override fun contentHashDao(): ContentHashDao = contentHashDaoDelegate.value

  public override fun customGroupEntryDao(): CustomGroupEntryDao =
      customGroupEntryDaoDelegate.value

  public override fun playlistSyncMappingDao(): PlaylistSyncMappingDao =
      playlistSyncMappingDaoDelegate.value

  public override fun playlistEpgSourceDao(): PlaylistEpgSourceDao =
      playlistEpgSourceDaoDelegate.value

  public override fun epgManualChannelMapDao(): EpgManualChannelMapDao =
      epgManualChannelMapDaoDelegate.value

  /**
   * Adding a DAO means a new lazy field, an accessor and an entry in getRequiredTypeConverters; a
   * new table also needs entries in both createInvalidationTracker and clearAllTables.
   */
  public override fun epgChannelSourceOverrideDao(): EpgChannelSourceOverrideDao =
      epgChannelSourceOverrideDaoDelegate.value
}
