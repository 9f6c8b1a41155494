/*
 * Runnable that does one of two jobs, chosen by taskKind, which each constructor sets. Kind 0
 * looks up subtitles off the UI thread and posts the outcome to the player's UI thread. Kind 1
 * rewrites a stored WorkSpec from a new one, carries over the old one's run state, and replaces
 * its tags. Both jobs share the same untyped fields, so each field's meaning depends on which
 * constructor ran.
 */
package app.epg

import android.util.Log
import androidx.work.impl.WorkDatabase
import androidx.work.impl.model.WorkSpec
import app.opensubtitles.OpenSubtitlesHelper
import com.albevo.wave_iptv.VideoPlayerActivity
import opensubtitles.MediaType
import opensubtitles.SubtitleProvider
import app.data.OpenSubtitlesRepository

class SubtitleOrWorkSpecTask : Runnable {
    /**
     * 0 selects the subtitle branch in run; any other value selects the WorkSpec update.
     */
    private var taskKind: Int
    private var workSpecId: String
    /**
     * In kind 0 this holds forceReload, which decides whether failures are reported to the player.
     * In kind 1, a false value also makes run reset the schedule mark to -1 and delete the stored
     * progress.
     */
    private var keepTags: Boolean
    private var target: Any?
    private var specOrLanguage: Any?
    private var specOrScheme: Any?
    private var schedulers: Any?
    private var tags: Any?

    override fun run() {
        // When tmdbId is empty, episodes resolve a series key and other media types resolve a TMDB
        // id. If none is found, the fetch returns null, or an exception is thrown, the player gets
        // a runnable of kind 14, 15 or 17, but only when forceReload is set. A found config is
        // posted with mediaId as a DispatchTask of kind 27. The finally block clears
        // subtitleLoading on every path.
        when (taskKind) { 0 -> { val playerActivity = target as VideoPlayerActivity; val mediaId = workSpecId; val mediaType = specOrScheme as MediaType; var tmdbId = specOrLanguage as String?; val useForcedKeywords = schedulers as Int?; val year = tags as Int?; val forceReload = keepTags; val startMs = android.os.SystemClock.elapsedRealtime(); try { if (android.text.TextUtils.isEmpty(tmdbId)) { tmdbId = if (mediaType == MediaType.EPISODE) { playerActivity.resolveSeriesKey() } else { playerActivity.resolveTmdbId() } }; if (android.text.TextUtils.isEmpty(tmdbId)) { if (forceReload) { playerActivity.runOnUiThread(PlayerTaskRunnable(playerActivity, 14)) } } else { var provider: SubtitleProvider = OpenSubtitlesRepository.getInstance(playerActivity.applicationContext); val langs = playerActivity.collectSubtitleTracks(); val fetchStart = android.os.SystemClock.elapsedRealtime(); val config = OpenSubtitlesHelper.fetchSubtitle(playerActivity.applicationContext, provider, tmdbId!!, mediaType, useForcedKeywords, year, mediaId, langs); if (config == null) { if (forceReload) { playerActivity.runOnUiThread(PlayerTaskRunnable(playerActivity, 15)) } } else { playerActivity.runOnUiThread(DispatchTask(playerActivity, mediaId, config, 27)) } } } catch (e: Exception) { Log.w("VideoPlayerActivity", "Erreur OpenSubtitles (injection)", e); if (forceReload) { playerActivity.runOnUiThread(PlayerTaskRunnable(playerActivity, 17)) } } finally { playerActivity.subtitleLoading = false } }
        else -> { val workDatabase = target as WorkDatabase; val oldWorkSpec = specOrLanguage as WorkSpec; val newWorkSpec = specOrScheme as WorkSpec; val tags = this.tags as Set<String>; val dao = workDatabase.workSpecDao(); val workDao = workDatabase.workTagDao(); val oldState = oldWorkSpec.state; val lastEnqueueTime = oldWorkSpec.lastEnqueueTime; val generation = oldWorkSpec.generation; val nextScheduleTimeOverride = oldWorkSpec.nextScheduleTimeOverride; val overrideGeneration = oldWorkSpec.nextScheduleTimeOverrideGeneration; val rebornSpec = newWorkSpec.copy(state = oldState, runAttemptCount = oldWorkSpec.runAttemptCount, lastEnqueueTime = lastEnqueueTime, periodCount = oldWorkSpec.periodCount, generation = generation + 1, nextScheduleTimeOverride = nextScheduleTimeOverride, nextScheduleTimeOverrideGeneration = overrideGeneration); if (newWorkSpec.nextScheduleTimeOverrideGeneration == 1) { rebornSpec.nextScheduleTimeOverride = newWorkSpec.nextScheduleTimeOverride; rebornSpec.nextScheduleTimeOverrideGeneration++ }; dao.updateWorkSpec(rebornSpec); workDao.deleteByWorkSpecId(workSpecId); workDao.insertTags(workSpecId, tags); if (!keepTags) { dao.markWorkSpecScheduled(workSpecId, -1L); workDatabase.workProgressDao().delete(workSpecId) } }
        }
    }

    constructor(
        playerActivity: VideoPlayerActivity,
        mediaId: String,
        mediaType: MediaType,
        useForcedKeywords: Int?,
        year: Int?,
        tmdbId: String?,
        forceReload: Boolean
    ) {
        taskKind = 0
        workSpecId = mediaId
        keepTags = forceReload
        target = playerActivity
        // The constructor stores tmdbId, mediaType, the keyword flag and the year in fields named
        // for the WorkSpec case. run casts each one back from the same slot.
        specOrLanguage = tmdbId
        specOrScheme = mediaType
        schedulers = useForcedKeywords
        tags = year
    }

    /**
     * For kind 1, run copies newWorkSpec but keeps oldWorkSpec's state, attempt count, enqueue
     * time and period count, and adds one to its generation. It keeps the old schedule override
     * unless the new spec's override generation is 1; in that case it takes the new override time
     * and raises that generation to 2. It then deletes and reinserts the tags for workSpecId.
     */
    constructor(
        workDatabase: WorkDatabase,
        oldWorkSpec: WorkSpec,
        newWorkSpec: WorkSpec,
        schedulers: List<*>,
        workSpecId: String,
        tags: Set<String>,
        keepTags: Boolean
    ) {
        taskKind = 1
        this.workSpecId = workSpecId
        this.keepTags = keepTags
        target = workDatabase
        specOrLanguage = oldWorkSpec
        specOrScheme = newWorkSpec
        this.schedulers = schedulers
        this.tags = tags
    }
}
