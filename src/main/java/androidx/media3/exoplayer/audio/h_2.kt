/*
 * Defines one Runnable that carries an integer kind, two untyped slots and two long ids, and whose
 * run method switches on the kind to do one of several background jobs. Most branches read or
 * write the database or other stores on the calling thread. They then hand a follow-up task to the
 * UI thread through runOnUiThread or a main handler post. The caller must pair the kind with
 * matching slot types, because each branch casts e and b without checking and a mismatch throws
 * ClassCastException. Which long holds the playlist id and which holds the user id differs between
 * branches, so constructor arguments must follow the targeted branch.
 */
package androidx.media3.exoplayer.audio

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabaseLockedException
import android.os.Parcelable
import android.os.SystemClock
import android.util.Log
import android.widget.TextView
import androidx.media3.datasource.cache.a_2
import app.async.callbacks.EpgApplyTask
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.ContentMoreInfoActivity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.entity.PlaylistEpgSourceEntity
import com.albevo.wave_iptv.ui.fragments.CloudSyncFragment
import app.content.EpgChannelMatcher
import app.content.FilterOptions
import app.content.StorageManager
import app.epg.ActivityLaunchRunnable
import app.epg.ActivityLaunchTask
import app.epg.DatabaseUpdateTask
import app.epg.DetailTextUpdater
import app.epg.DispatchTask2
import app.epg.HistoryRemoveTask
import app.epg.MediaTab
import app.epg.PlayerActionTask3
import app.epg.ItemBuffer
import app.epg.SimpleProgram
import app.remotesync.SyncManager
import app.util.ContentType
import app.util.SearchIndexManager
import java.lang.ref.WeakReference
import java.util.Collections
import kotlin.jvm.internal.Ref

/**
 * Runnable whose work is chosen by [a]; the meaning of [e], [b], [c] and [d] depends on that kind.
 */
public class h_2 : Runnable {
    /**
     * Selects the branch of run: kinds 2, 3 and 5 to 12 have their own branches, and every other
     * value, including 0, 1 and 4, runs the search indexing loop.
     */
    @JvmField
    val a: Int

    /**
     * Target object of the work, cast in run to an activity, a matcher, a manager or a fragment
     * reference depending on a; kind 12 expects a WeakReference rather than the fragment itself.
     */
    @JvmField
    val e: Any?

    @JvmField
    val c: Long

    /**
     * Per-kind payload such as a film, series, tab, map, category id, settings object, BooleanRef
     * or reason string; only kind 5, which tests its type, and kind 12, which casts to String?,
     * tolerate null, and elsewhere a null or wrongly typed value makes the cast throw.
     */
    @JvmField
    val b: Any?

    @JvmField
    val d: Long

    /**
     * All three constructors fill the same five fields and differ only in parameter order and
     * types. c is the first id and d the second: kinds 2, 3, 5, 6, 7 and 8 read c as the playlist
     * id and d as the user id, while kind 10 and the indexing branch read c as the user id and d
     * as the playlist id.
     */
    constructor(activity: BaseActivity, firstId: Long, parcelable: Parcelable?, secondId: Long, kind: Int) {
        a = kind
        e = activity
        c = firstId
        b = parcelable
        d = secondId
    }

    /**
     * Same fields as the first constructor but with an untyped target and payload, and both ids
     * before the payload.
     */
    constructor(target: Any?, firstId: Long, secondId: Long, payload: Any?, kind: Int) {
        a = kind
        e = target
        c = firstId
        d = secondId
        b = payload
    }

    constructor(target: Any?, payload: Any?, firstId: Long, secondId: Long, kind: Int) {
        a = kind
        e = target
        b = payload
        c = firstId
        d = secondId
    }

    /**
     * The branches call DAOs directly and the indexing branch can sleep, so screen changes are
     * handed to the UI thread rather than made here.
     */
    override fun run() {
        when (this.a) {
            2 -> {
                val activity = this.e as ContentMoreInfoActivity
                val playlistId = this.c
                // The playlist lookup may return null, in which case no server credentials are
                // added below.
                val playlist = activity.database.playlistDao().findById(playlistId)
                val intent = Intent(activity, FilmDetailsActivity::class.java)
                val filmEntity = this.b as FilmEntity
                intent.putExtra("selected_film", filmEntity as Parcelable)
                intent.putExtra("filmId", filmEntity.id)
                intent.putExtra("userId", this.d)
                intent.putExtra("playlistId", playlistId)
                val str3 = filmEntity.tmdbId
                // A tmdbId made only of spaces or control characters counts as blank, so a value
                // such as "  " adds no extra; otherwise the same value goes under both keys.
                if (str3 != null && !str3.trim { it <= ' ' }.isEmpty()) {
                    intent.putExtra("tmdbId", filmEntity.tmdbId)
                    intent.putExtra("tmdb_id", filmEntity.tmdbId)
                }
                // Server URL, username and password are copied only for playlists whose type
                // equals "id" exactly.
                if (playlist != null && "id" == playlist.type) {
                    intent.putExtra("serverUrl", playlist.serverUrl)
                    intent.putExtra("username", playlist.username)
                    intent.putExtra("password", playlist.password)
                }
                // The intent is built here but started through the main handler with 0 as the last
                // argument, where the series branch passes 1.
                activity.mainHandler.post(ActivityLaunchRunnable(activity, intent, 0))
            }

            3 -> {
                val activity2 = this.e as ContentMoreInfoActivity
                val playlistId = this.c
                val playlist2 = activity2.database.playlistDao().findById(playlistId)
                val intent2 = Intent(activity2, SerieDetailsActivity::class.java)
                val serieEntity = this.b as SerieEntity
                intent2.putExtra("selected_serie", serieEntity)
                intent2.putExtra("serieIdInt", serieEntity.localId)
                intent2.putExtra("userId", this.d)
                intent2.putExtra("playlistId", playlistId)
                // Reads imdbId from the series and, when it is non-blank, stores it under the same
                // two keys the film branch uses.
                val str4 = serieEntity.imdbId
                if (str4 != null && !str4.trim { it <= ' ' }.isEmpty()) {
                    intent2.putExtra("tmdbId", serieEntity.imdbId)
                    intent2.putExtra("tmdb_id", serieEntity.imdbId)
                }
                if (playlist2 != null && "id" == playlist2.type) {
                    intent2.putExtra("serverUrl", playlist2.serverUrl)
                    intent2.putExtra("username", playlist2.username)
                    intent2.putExtra("password", playlist2.password)
                }
                activity2.mainHandler.post(ActivityLaunchRunnable(activity2, intent2, 1))
            }

            5 -> {
                val entity = this.b
                val activity4 = this.e as FilmsActivity
                // Both failure checks refresh the screen on the UI thread and return before any
                // DAO call, so no history change or sync request happens.
                if (!AppDatabase.checkAndReopen(activity4.applicationContext)) {
                    activity4.refreshOnUiThread()
                    return
                }
                val database = AppDatabase.getDatabase(activity4.applicationContext)
                if (database == null) {
                    activity4.refreshOnUiThread()
                    return
                }
                val playlistId = this.c
                val userId = this.d
                // removed becomes true once a task for a film or a series is submitted, and false
                // for any other payload, null included.
                val removed = try {
                    if (entity is FilmEntity) {
                        FilmsActivity.runDatabaseTask(DatabaseUpdateTask(database, playlistId, userId, entity, 0))
                        true
                    } else if (entity is SerieEntity) {
                        // Episodes are loaded first, keyed by the series local id as a string, and
                        // handed to the task together with one timestamp taken now.
                        val episodes = database.episodeDao().findForPlaylist(userId, playlistId, entity.localId.toString())
                        val currentTimeMillis = System.currentTimeMillis()
                        FilmsActivity.runDatabaseTask(DatabaseUpdateTask(episodes, database, playlistId, userId, currentTimeMillis, entity, 0))
                        true
                    } else {
                        false
                    }
                } catch (e: SQLiteDatabaseLockedException) {
                    Log.w("FilmsActivity", "History removal ignored - database locked", e)
                    activity4.refreshOnUiThread()
                    return
                } catch (e2: Exception) {
                    Log.e("FilmsActivity", "History removal failed", e2)
                    activity4.refreshOnUiThread()
                    return
                }

                if (removed) {
                    // A sync is requested only when a removal task was submitted, for the same
                    // playlist and user pair.
                    SyncManager.getInstance(activity4.applicationContext).requestSync(playlistId, userId)
                }

                // Runs even when removed is false, so the UI task always receives the outcome; the
                // entity fills two argument positions.
                activity4.runOnUiThread(HistoryRemoveTask(activity4, removed, entity, entity, playlistId, userId))
            }

            6 -> {
                val activity5 = this.e as FilmsActivity
                val playlistId = this.c
                val playlist3 = activity5.database.playlistDao().findById(playlistId)
                val intent3 = Intent(activity5, FilmDetailsActivity::class.java)
                val filmEntity3 = this.b as FilmEntity
                intent3.putExtra("selected_film", filmEntity3 as Parcelable)
                intent3.putExtra("filmId", filmEntity3.id)
                val userId = this.d
                intent3.putExtra("userId", userId)
                intent3.putExtra("playlistId", playlistId)
                if (playlist3 != null && "id" == playlist3.type) {
                    intent3.putExtra("serverUrl", playlist3.serverUrl)
                    intent3.putExtra("username", playlist3.username)
                    intent3.putExtra("password", playlist3.password)
                }
                // Unlike kinds 2 and 3, no tmdb extras are added, and the launch goes through
                // runOnUiThread instead of the main handler.
                activity5.runOnUiThread(ActivityLaunchTask(activity5, intent3, 0));
            }

            7 -> {
                val playlistId = this.c
                val userId = this.d
                val globalSearchActivity = this.e as GlobalSearchActivity
                // Results for a playlist and user pair that is no longer the current request are
                // dropped, so a slow search cannot overwrite newer results.
                if (globalSearchActivity.isCurrentRequest(playlistId, userId)) {
                    val mediaType = this.b as MediaTab
                    val prevState = globalSearchActivity.sectionResults.get(mediaType) as ItemBuffer?
                    if (prevState != null) {
                        prevState.isActive = true
                        globalSearchActivity.groupAdapter?.refreshSection(mediaType)
                    }
                }
            }

            8 -> {
                val playlistId2 = this.c
                val userId2 = this.d
                val globalSearchActivity2 = this.e as GlobalSearchActivity
                if (globalSearchActivity2.isCurrentRequest(playlistId2, userId2)) {
                    val map = globalSearchActivity2.groupNames
                    // Clearing before putAll makes the map equal to the payload rather than a
                    // merge, so keys missing from the new map disappear.
                    map.clear()
                    map.putAll(this.b as HashMap<Nothing, Nothing>)
                    globalSearchActivity2.groupAdapter?.setPlaybackHints(map)
                }
            }

            9 -> {
                val videoPlayerActivity = this.e as VideoPlayerActivity
                try {
                    val database2 = AppDatabase.getDatabase(videoPlayerActivity.applicationContext)
                    val sessionPlaylistId = this.c
                    val categoryId = this.b as String
                    val sessionUserId = this.d
                    // A -1 in either session id selects the category-only query, which is not
                    // limited to one playlist or user; for example, playlist 7 with user -1 takes
                    // the fallback.
                    val films = if ((sessionPlaylistId == -1L || sessionUserId == -1L).not()) {
                        database2.filmDao().getFilmsByCategoryIdForPlaylist(sessionPlaylistId, sessionUserId, categoryId)
                    } else {
                        Log.w("VideoPlayerActivity", "[RelatedContent] Session IDs invalides, fallback getFilmsByCategoryId(categoryId) (risque mélange playlists)")
                        database2.filmDao().getFilmsByCategoryId(categoryId)
                    }

                    // Sorts in place with the comparator a_2(24) before the list reaches the UI
                    // thread, so the list returned by the DAO must be mutable.
                    Collections.sort(films, a_2(24))

                    videoPlayerActivity.runOnUiThread(DispatchTask2(videoPlayerActivity, films, 26))
                } catch (e4: Exception) {
                    Log.e("VideoPlayerActivity", "[RelatedContent] Erreur lors du chargement des films connexes", e4)
                    videoPlayerActivity.runOnUiThread(PlayerActionTask3(videoPlayerActivity, 5))
                }
            }

            10 -> {
                val epgChannelMatcher = this.e as EpgChannelMatcher
                val epgSourceDao = epgChannelMatcher.epgSourceDao
                val userId = this.c
                // Here c is the user id and d the playlist id, the reverse of the activity
                // branches.
                val playlistId = this.d
                val storedSources = epgSourceDao.listForUser(userId, playlistId)
                val currentTimeMillis = System.currentTimeMillis()

                // Seed a default EPG source when the playlist has none yet
                if (storedSources.isEmpty()) {
                    val sourceEntity = PlaylistEpgSourceEntity()
                    sourceEntity.userId = userId
                    sourceEntity.playlistId = playlistId
                    // The FilterOptions payload supplies the seeded URL from filter and the label
                    // from query; any existing source, even a disabled one, skips seeding.
                    val simpleSettingSource = this.b as FilterOptions
                    sourceEntity.url = simpleSettingSource.filter
                    sourceEntity.priority = 1
                    sourceEntity.enabled = true
                    sourceEntity.label = simpleSettingSource.query
                    sourceEntity.createdAt = currentTimeMillis
                    sourceEntity.updatedAt = currentTimeMillis
                    epgSourceDao.insertSource(sourceEntity)
                }
                // Runs whether or not a source was just seeded.
                epgChannelMatcher.syncPlaylistEpgUrl(userId, playlistId)
            }

            11 -> {
                val storageManager = this.e as StorageManager
                val ref = this.b as Ref.BooleanRef
                // ref.element is set only after deleteUserPlaylistData returns; if that call
                // throws, the flag keeps its earlier value and the exception leaves run.
                storageManager.deleteUserPlaylistData(storageManager.getDatabase().openHelper.writableDatabase, this.c, this.d)
                ref.element = true
            }

            12 -> {
                // The fragment may already have been collected, and a missing cloudApi also ends
                // the branch; in both cases no UI task is posted.
                val cloudSyncFragment = (this.e as WeakReference<CloudSyncFragment>).get()
                if (cloudSyncFragment != null) {
                    val cloudApi = cloudSyncFragment.cloudApi
                    if (cloudApi != null) {
                        val localPlaylistId = this.c
                        // A local id of -1 skips the mapping query, so a null remote uuid is
                        // passed on; cloudApi.payload must be a PlaylistSyncMappingDao.
                        val mapping = if (localPlaylistId != -1L) (cloudApi.payload as PlaylistSyncMappingDao).findByPlaylist(localPlaylistId) else null
                        val remotePlaylistUuid = mapping?.remotePlaylistUuid
                        cloudSyncFragment.runOnUiThread(EpgApplyTask(cloudSyncFragment, this.d, this.b as String?, remotePlaylistUuid, 11))
                    }
                }
            }

            else -> {
                // Any kind without its own branch lands here; c is the user id, d the playlist id,
                // and b the reason string used in logs.
                val searchIndexManager = this.e as SearchIndexManager
                val userId = this.c
                val playlistId = this.d
                val reason = this.b as String
                try {
                    // Loop re-reads the pending set after each pass, so types queued while one
                    // pass ran are picked up; it ends only on invalidation, pause, an empty set,
                    // a failed populate, an interrupt or an exception.
                    outer@ while (true) {
                        if (searchIndexManager.isInvalidated(playlistId)) {
                            Log.d("SearchIndexManager", "Indexation FTS annulee playlist=$playlistId reason=blocked")
                            break
                        }
                        if (searchIndexManager.isPaused()) {
                            Log.d("SearchIndexManager", "Indexation FTS en pause playlist=$playlistId reason=$reason")
                            break
                        }
                        // Takes the whole pending set out, so the later requeue calls are what
                        // keep unfinished types from being lost.
                        val pending = searchIndexManager.removePending(playlistId)
                        if (pending == null || pending.isEmpty()) {
                            break
                        }
                        // A pause that arrives between the first check and the removal puts the
                        // full set back unchanged.
                        if (searchIndexManager.isPaused()) {
                            searchIndexManager.addPending(playlistId, pending)
                            Log.d("SearchIndexManager", "Indexation FTS differee playlist=$playlistId reason=paused")
                            break
                        }
                        // While the is_updating flag in IPTVPrefs is set, the set is requeued and
                        // the thread sleeps 4000 ms before the loop checks again.
                        if (!searchIndexManager.appContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getBoolean("is_updating", false)) {
                            Log.d("SearchIndexManager", "Indexation FTS démarrée playlist=$playlistId types=$pending reason=$reason")
                            val startTime = SystemClock.elapsedRealtime()
                            // Copies the set into a list so that indexes stay fixed, because
                            // addPendingFrom requeues type i and every type after it; with types
                            // A, B, C and a pause before B, both B and C go back.
                            val typesList = ArrayList(pending)
                            for (i in typesList.indices) {
                                val type = typesList[i] as ContentType
                                if (searchIndexManager.isInvalidated(playlistId)) {
                                    Log.d("SearchIndexManager", "Indexation FTS stoppee playlist=$playlistId type=$type reason=blocked")
                                    // This break leaves only the for loop, so the completion log
                                    // below still runs, and the next outer pass then stops at its
                                    // invalidation or pause check.
                                    break
                                }
                                if (searchIndexManager.isPaused()) {
                                    searchIndexManager.addPendingFrom(playlistId, typesList, i)
                                    Log.d("SearchIndexManager", "Indexation FTS differee playlist=$playlistId type=$type reason=paused")
                                    break
                                }
                                if (searchIndexManager.appContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getBoolean("is_updating", false)) {
                                    searchIndexManager.addPendingFrom(playlistId, typesList, i)
                                    // Requeues without logging; the next outer pass sees the flag
                                    // and takes the sleeping branch.
                                    break
                                }
                                // Only a true result marks the type indexed; on false, the
                                // invalidation and pause checks decide between dropping the rest
                                // and requeueing it.
                                if (searchIndexManager.populateFtsIndex(userId, playlistId, type)) {
                                    searchIndexManager.setIndexed(playlistId, type, true)
                                } else if (searchIndexManager.isInvalidated(playlistId)) {
                                    Log.d("SearchIndexManager", "Indexation FTS abandonnee playlist=$playlistId type=$type reason=blocked")
                                    break
                                } else if (searchIndexManager.isPaused()) {
                                    searchIndexManager.addPendingFrom(playlistId, typesList, i)
                                    Log.d("SearchIndexManager", "Indexation FTS differee playlist=$playlistId type=$type reason=paused")
                                    break
                                } else {
                                    // A failed populate that is neither invalidation nor pause
                                    // marks the type unindexed and requeues it from i, so a partly
                                    // built index is not reported as done; this run then ends.
                                    searchIndexManager.setIndexed(playlistId, type, false)
                                    searchIndexManager.addPendingFrom(playlistId, typesList, i)
                                    Log.d("SearchIndexManager", "Indexation FTS interrompue, reprise différée playlist=$playlistId type=$type")
                                    break@outer
                                }
                            }
                            // The duration comes from elapsedRealtime, so wall-clock changes do
                            // not affect it, and it is logged even when the for loop stopped
                            // early.
                            Log.d("SearchIndexManager", "Indexation FTS terminée playlist=$playlistId en ${SystemClock.elapsedRealtime() - startTime}ms")
                        } else {
                            Log.d("SearchIndexManager", "Indexation reportée (mise à jour en cours) playlist=$playlistId")
                            searchIndexManager.addPending(playlistId, pending)
                            try {
                                Thread.sleep(4000)
                            } catch (_: InterruptedException) {
                                // Restores the interrupt flag that the exception cleared, so code
                                // further up the thread can still see it, then ends the loop.
                                Thread.currentThread().interrupt()
                                break
                            }
                        }
                    }
                } catch (e5: Exception) {
                    // Any exception ends indexing, and types already removed from the pending set
                    // are not put back here.
                    Log.e("SearchIndexManager", "Indexation FTS interrompue playlist=$playlistId", e5)
                } finally {
                    // On every exit path, this finally block removes the playlist from
                    // queuedPlaylists while holding the manager's lock.
                    synchronized(searchIndexManager.lock) {
                        searchIndexManager.queuedPlaylists.remove(playlistId)
                    }
                }
            }
        }
    }
}
