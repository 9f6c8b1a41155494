/*
 * Runs database cleanup, or adds an item to a custom group, with the mode choosing which branch of
 * run executes. The three public constructors decide which object sits in source, target and
 * payload, and run casts them back by mode. The series constructor puts the episode list in
 * source, the database in target and the series in payload. The group constructor fixes mode 2 and
 * stores the activity, the group and the content type. The film constructor fixes mode 3 and
 * stores the database and the film.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * Runnable with four modes: 3 removes a film from the history; 0 and 1 clear a series' progress and history and remove it from
 * favorites, with mode 0 also clearing continue-watching entries of type "SERIE"; any other mode
 * adds an item to a custom group.
 */
class DatabaseUpdateTask private constructor(val mode: Int, val source: Any?, val target: Any?, val userId: Long, val playlistId: Long, val extraValue: Long, val payload: Any?) : Runnable {
    /**
     * The mode passed here must be 0 or 1, because run casts target and payload by mode and other
     * branches expect a film or a group. extraValue is handed to every episode's saveProgress
     * call.
     */
    constructor(list: List<EpisodeEntity>?, database: AppDatabase, userId: Long, playlistId: Long, extraValue: Long, entity: SerieEntity, mode: Int) : this(mode, list, database, userId, playlistId, extraValue, entity)

    /**
     * Always uses mode 2, which reaches the else branch of run.
     */
    constructor(activity: FilmsActivity, group: GroupEntity, userId: Long, playlistId: Long, contentType: String?, extraValue: Long) : this(2, activity, group, userId, playlistId, extraValue, contentType)

    /**
     * Removes a film from the watch history (its progress, history entry and the "MOVIE"
     * continue-watching entry); runs as mode 3 whatever mode the caller gives.
     */
    constructor(database: AppDatabase, userId: Long, playlistId: Long, film: FilmEntity, @Suppress("UNUSED_PARAMETER") mode: Int) : this(3, null, database, userId, playlistId, 0L, film)

    /**
     * All database calls run on the calling thread. Only the group branch switches threads, and it
     * does so just to report its result through runOnUiThread.
     */
    override fun run() {
        val source: Any? = this.source
        val payload: Any? = this.payload
        val target: Any? = this.target
        when (mode) {
            0 -> {
                val database: AppDatabase = target as AppDatabase
                val list: List<EpisodeEntity>? = source as List<EpisodeEntity>?
                val userId: Long = this.userId
                val playlistId: Long = this.playlistId
                if (list != null) {
                    // For each episode, progress is saved with extraValue and the history entry
                    // keyed by remoteId is removed. A null or empty list goes straight to the
                    // series steps.
                    for (entity: EpisodeEntity in list) {
                        val dao: EpisodeProgressDao = database.episodeProgressDao()
                        val episodeId: String = entity.remoteId
                        dao.saveProgress(userId, playlistId, extraValue, episodeId)
                        database.watchHistoryDao().removeEntry(userId, playlistId, entity.remoteId)
                    }
                }
                val dao: SerieProgressDao = database.serieProgressDao()
                val entity: SerieEntity = payload as SerieEntity
                dao.deleteProgress(entity.localId, userId, playlistId)
                // The series' own history entry is keyed by its localId as a string, unlike
                // episodes, which are keyed by remoteId.
                database.watchHistoryDao().removeEntry(userId, playlistId, java.lang.String.valueOf(entity.localId))
                // No series id is passed, so this deletes by user, playlist and the "SERIE" type
                // only.
                database.continueWatchingDao().deleteEntry(userId, playlistId, "SERIE")
                // The flag is cleared on the caller's own entity object before it is persisted, so
                // a caller holding that object also sees false.
                entity.isFavorite = false
                database.serieDao().updateSerie(entity)
            }
            // Does the same work as mode 0 but leaves continue-watching entries untouched.
            1 -> {
                val database: AppDatabase = target as AppDatabase
                val list: List<EpisodeEntity>? = source as List<EpisodeEntity>?
                val userId: Long = this.userId
                val playlistId: Long = this.playlistId
                if (list != null) {
                    for (entity: EpisodeEntity in list) {
                        val dao: EpisodeProgressDao = database.episodeProgressDao()
                        val episodeId: String = entity.remoteId
                        dao.saveProgress(userId, playlistId, extraValue, episodeId)
                        database.watchHistoryDao().removeEntry(userId, playlistId, entity.remoteId)
                    }
                }
                val dao: SerieProgressDao = database.serieProgressDao()
                val entity: SerieEntity = payload as SerieEntity
                dao.deleteProgress(entity.localId, userId, playlistId)
                database.watchHistoryDao().removeEntry(userId, playlistId, java.lang.String.valueOf(entity.localId))
                entity.isFavorite = false
                database.serieDao().updateSerie(entity)
            }
            3 -> {
                val database: AppDatabase = target as AppDatabase
                val film: FilmEntity = payload as FilmEntity
                database.filmProgressDao().deleteProgress(film.id, userId, playlistId)
                // Film history entries are keyed by the film id as a string.
                database.watchHistoryDao().removeEntry(userId, playlistId, film.id.toString())
                // Like the series case, this deletion is scoped only by user, playlist and the
                // "MOVIE" type.
                database.continueWatchingDao().deleteEntry(userId, playlistId, "MOVIE")
            }
            else -> {
                val group: GroupEntity = target as GroupEntity
                val userId: Long = this.userId
                val playlistId: Long = this.playlistId
                val contentType: String = payload as String
                val extraValue: Long = this.extraValue
                val activity: FilmsActivity = source as FilmsActivity
                // The result has three states: true if addGroupEntry returns more than 0, false if
                // it returns 0 or less, and null if it throws. For example, a return of 0 gives
                // false. DispatchTask mode 9 receives this value on the UI thread.
                var added: Boolean? = null
                try {
                    added = activity.groupRepository.addGroupEntry(group.id, userId, playlistId, contentType, extraValue) > 0
                } catch (error: Exception) {
                    Log.e("FadeMove", "addItemToCustomGroup: unable to add item", error)
                    added = null
                }
                // The display name is resolved on this thread before posting, even when adding
                // failed.
                val groupName: String = activity.getGroupDisplayName(group)
                activity.runOnUiThread(DispatchTask(activity, added, groupName, 9))
            }
        }
    }
}
