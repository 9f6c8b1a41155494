/*
 * Runs one step of an automatic playlist update as a WorkManager Worker, covering films, series,
 * channels and EPG. doWork resolves the target user and playlist and takes the AUTO UpdateLock; if
 * the lock is busy it requeues a copy of itself after 300 s. Otherwise it goes foreground, holds
 * Wi‑Fi and wake locks, probes and rewrites the playlist URLs, builds an UpdateEngine, and passes
 * the resume type to runContentPipeline or runEpgWorker. Content types run one after another in a
 * single run, while EPG always runs in a separate follow-up request with EPG_ONLY scope. Progress
 * is written to the "IPTVPrefs" SharedPreferences, and the EPG retry counter lives in
 * "UpdateWorkerState". onStopped shares the cancelled flag with the engine, and the finally block
 * in doWork releases every lock.
 */
package com.albevo.wave_iptv.workers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.text.TextUtils
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.MainActivity2 as MainActivity
import com.albevo.wave_iptv.R
import app.update.UpdateEngine
import java.io.IOException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumSet
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import app.session.SessionManager as SessionPreferences
import app.content.ContentPolicyRepository as AutoUpdatePreferences
import sync.state.PolicyOptions as UpdateOptions
import com.albevo.wave_iptv.update.model.ContentType as UpdateType
import app.util.ContentType
import app.util.HttpStreams as HttpUtils
import app.util.SearchIndexManager
import app.util.UpdateStateStore as UpdateFlags
import app.util.ModeHolder as UpdateLock
import app.util.RefreshMode as UpdateLockType
import app.util.UrlValidationUtils as UrlUtils

/**
 * Each run reads its inputs (user_id, playlist_id, work_scope, forced_content_type, is_follow_up)
 * from inputData, and scheduleFollowUp writes the same keys, so later runs of the same update keep
 * their target and scope.
 */
class UpdateWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    /**
     * This same AtomicBoolean instance is passed to engine.processContentType, so a stop raised by
     * onStopped on another thread can be seen while a type is still being processed.
     */
    private val cancelled = AtomicBoolean(false)
    
    // 🔒 WakeLock pour empêcher le CPU de s'endormir pendant les mises à jour longues
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * The Wi‑Fi lock is acquired inside doWork's try block and released by releaseLocks, both from
     * doWork's finally block and from onStopped. The field is set back to null after release so a
     * second release does nothing.
     */
    private var wifiLock: WifiManager.WifiLock? = null

    /**
     * onStopped sets this on a different thread from doWork. runContentPipeline checks it before
     * each type and copies it into cancelled before each engine call.
     */
    @Volatile private var stopRequested = false

    // Identifiant worker EPG (propriétaire du lock)
    @Volatile private var epgWorkerId: String? = null
    /**
     * This field holds the type currently being processed, for onStopped to choose between an EPG
     * and a content resume. runContentPipeline declares a local with the same name, so it assigns
     * this field through this.currentType.
     */
    @Volatile private var currentType: UpdateType? = null

    /**
     * -1 means no target was resolved. checkPreconditions rejects -1 through the engine's copy,
     * and follow-up and retry work names add the playlist suffix only when playlistId is greater
     * than 0.
     */
    private var userId: Long = -1L
    private var playlistId: Long = -1L
    /**
     * doWork replaces this twice, once early for the stale-state check and again in recreateEngine
     * after the URLs are normalized. Each replacement first shuts down the previous instance's
     * executor.
     */
    private var engine: UpdateEngine? = null

    /**
     * Holds a 120-minute wake lock timeout and the URL probing helpers, which need no worker
     * state, so normalizePlaylistUrls calls them on plain strings.
     */
    companion object {
        // WakeLock timeout: 120 minutes
        private val WAKE_LOCK_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(120L)

        /**
         * Pour une URL HTTPS qui ne répond pas, retourne l'URL HTTP de repli si elle répond.
         * Retourne null si aucun changement n'est nécessaire ou possible.
         */
        fun normalizeHttpUrl(raw: String?, isEpg: Boolean): String? {
            // Null or empty input returns null, which callers read as "keep the stored URL".
            if (TextUtils.isEmpty(raw)) {
                return null
            }

            // The trimmed value is what gets probed and downgraded, so a returned fallback never
            // carries the original surrounding whitespace.
            val trimmed = raw!!.trim()
            // Lowercasing with Locale.ROOT keeps the scheme check independent of the device
            // language.
            val lower = trimmed.lowercase(java.util.Locale.ROOT)

            // 🔒 On n'applique le fallback que sur HTTPS
            if (!lower.startsWith("https://")) {
                // Only https URLs are probed, so http or any other scheme is left untouched and
                // costs no network call.
                return null
            }

            // Tentative HTTPS en premier
            if (probeUrl(trimmed, isEpg)) {
                // A reachable https URL is kept, so the caller writes nothing.
                return null // HTTPS fonctionne, pas de changement
            }

            // HTTPS a échoué, tentative fallback HTTP
            val fallback = UrlUtils.downgradeToHttp(trimmed)
            if (!TextUtils.isEmpty(fallback) && !TextUtils.equals(fallback, trimmed)) {
                if (probeUrl(fallback, isEpg)) {
                    Log.i("UpdateWorker", "${if (isEpg) "[EPG]" else "[M3U]"} fallback HTTP validé: $trimmed -> $fallback")
                    return fallback
                }
            }

            // When both probes fail the result is null, so the stored https URL stays as it was.
            return null
        }

        /**
         * Tente d'ouvrir un flux sur l'URL et retourne true si l'ouverture réussit.
         */
        private fun probeUrl(target: String, isEpg: Boolean): Boolean {
            // Opening a stream is the whole test. EPG URLs go through HttpUtils.openStream, and
            // M3U URLs go through a redirect-following connection whose input is wrapped for gzip
            // when needed, each with its own numeric arguments.
            val stream = try {
                if (isEpg) {
                    HttpUtils.openStream(target, 8000, 15000, true)
                } else {
                    val connection = HttpUtils.openConnectionFollowingRedirects(URL(target), 8000, 8000, true)
                    HttpUtils.wrapGzipIfNeeded(connection, connection.inputStream)
                }
            } catch (e: IOException) {
                Log.w("UpdateWorker", "${if (isEpg) "[EPG]" else "[M3U]"} probe échouée pour $target: ${e.message}")
                return false
            }
            // A null stream still leads to true, so only a thrown IOException counts as an
            // unreachable URL.
            if (stream != null) {
                try {
                    // The probe stream is closed at once because its content is never read. An
                    // error while closing is ignored and does not change the result.
                    stream.close()
                } catch (_: IOException) {
                }
            }
            return true
        }
    }

    /**
     * Exécution du pipeline type-par-type.
     */
    private fun runContentPipeline(startType: UpdateType, opts: UpdateOptions): Result {
        var currentType: UpdateType? = startType

        // A start at EPG means every content type is already done. The EPG step is handed to a
        // separate EPG_ONLY request 30 s later, or the whole update is finalized when EPG is
        // turned off.
        if (currentType == UpdateType.EPG) {
            Log.i("UpdateWorker", "ℹ️ Pipeline contenu déjà terminé - bascule vers EPG")
            // Vérifier l'option EPG avant de planifier l'étape suivante
            if (opts.epg) {
                // Clearing the persistent EPG retry counter makes the coming EPG run start its
                // backoff at attempt 1, which gives a 10 s delay.
                clearEpgRetryCount()
                // scheduleFollowUp returns without enqueuing anything when the engine no longer
                // reports an update in progress.
                scheduleFollowUp(
                    UpdateType.EPG,
                    WorkScope.EPG_ONLY,
                    30,
                    "transition vers EPG"
                )
            } else {
                Log.i("UpdateWorker", "ℹ️ Option EPG désactivée - finalisation immédiate")
                markAllCompleted()
                cancelFollowUp()
            }
            return Result.success()
        }

        // The loop can exit without a return only when stopRequested becomes true. startType is
        // non-null and not EPG here, and every path that sets currentType to null or EPG returns
        // inside the loop.
        while (currentType != null && currentType != UpdateType.EPG && !stopRequested) {
            // This maps each type to its switch in the playlist policy. The EPG arm is needed only
            // because the when must cover every enum constant, since the loop condition excludes
            // EPG.
            val typeEnabled = when (currentType) {
                UpdateType.FILMS -> opts.films
                UpdateType.SERIES -> opts.series
                UpdateType.CHANNELS -> opts.channels
                UpdateType.EPG -> opts.epg
            }

            // A disabled type is still marked completed, with progress set to 100 and a reindex
            // request, so the completion flags move on as if it had run.
            if (!typeEnabled) {
                Log.i("UpdateWorker", "ℹ️ ${currentType.key.uppercase(Locale.getDefault())} désactivé par la politique playlist, saut.")
                markTypeCompleted(currentType)
                markProgressComplete()
                // next() sets the processing order. A null result means the chain ended without
                // EPG, so the update is finalized here.
                currentType = currentType.next()
                if (currentType == null) {
                    markAllCompleted()
                    cancelFollowUp()
                    return Result.success()
                }
                // Another content type continues the loop in this same run. Only reaching EPG
                // falls through to the hand-off below.
                if (currentType != UpdateType.EPG) {
                    continue
                }
                if (opts.epg) {
                    clearEpgRetryCount()
                    scheduleFollowUp(
                        UpdateType.EPG,
                        WorkScope.EPG_ONLY,
                        30,
                        "transition vers EPG"
                    )
                } else {
                    markAllCompleted()
                    cancelFollowUp()
                }
                return Result.success()
            }

            // typeStart is used only to report the elapsed seconds in the RETRY log.
            val typeStart = System.currentTimeMillis()
            // The field is set before the long engine call so that onStopped, if it fires
            // mid-type, resumes this type instead of asking the engine.
            this.currentType = currentType
            Log.i("UpdateWorker", "🔄 Traitement ${currentType.key.uppercase(Locale.getDefault())} (bundle contenu)")
            markTypeStarted(currentType)

            // A stop requested between types is passed to the engine at once, rather than relying
            // only on onStopped having set the flag.
            cancelled.set(stopRequested) // Reporter un arrêt demandé entre-temps
            // This is a blocking call that processes one whole type. Its raw return is mapped by
            // Status.of to one of the four outcomes handled below.
            val result = UpdateEngine.Status.of(engine!!.processContentType(currentType, opts, cancelled))
            val typeDuration = System.currentTimeMillis() - typeStart

            when (result) {
                UpdateEngine.Status.SUCCESS -> {
                    val next = currentType.next()
                    Log.i(
                        "UpdateWorker",
                        "✅ ${currentType.key.uppercase(Locale.getDefault())} terminé → ${next?.key?.uppercase(Locale.getDefault()) ?: "(fin)"}"
                    )
                    markTypeCompleted(currentType)
                    markProgressComplete()
                    // A successful last type with no successor closes the update without any EPG
                    // step.
                    if (next == null) {
                        Log.i("UpdateWorker", "🎉 Tous les contenus terminés par pipeline contenu")
                        markAllCompleted()
                        cancelFollowUp()
                        return Result.success()
                    }

                    // After the last content type, EPG is never processed inline. It is always
                    // queued as a separate EPG_ONLY request 30 s later.
                    if (next == UpdateType.EPG) {
                        if (opts.epg) {
                            clearEpgRetryCount()
                            scheduleFollowUp(
                                UpdateType.EPG,
                                WorkScope.EPG_ONLY,
                                30,
                                "bundle terminé"
                            )
                        } else {
                            Log.i("UpdateWorker", "ℹ️ EPG désactivé - mise à jour complète")
                            markAllCompleted()
                            cancelFollowUp()
                        }
                        return Result.success()
                    }

                    // The next content type runs in the same worker run, which keeps the
                    // foreground notification and the locks already held.
                    currentType = next
                }
                // DEFERRED is treated as "the engine considers the whole update done", so nothing
                // further is scheduled.
                UpdateEngine.Status.DEFERRED -> {
                    Log.i("UpdateWorker", "🎉 Mise à jour complète signalée depuis UpdateEngine (bundle contenu)")
                    markAllCompleted()
                    cancelFollowUp()
                    return Result.success()
                }
                // For RETRY, recordRetry first writes the per-type status, then the WorkManager
                // run attempt count decides the outcome. At 120 or more the worker stops with
                // success, so WorkManager drops it; below that, Result.retry reruns the same
                // request using its backoff.
                UpdateEngine.Status.RETRY -> {
                    Log.w("UpdateWorker", "⚠️ ${currentType.key.uppercase(Locale.getDefault())} en échec - retry (${typeDuration / 1000}s)")
                    recordRetry(currentType)
                    val retryCount = runAttemptCount
                    if (retryCount >= 120) {
                        Log.e("UpdateWorker", "❌ Limite de retries atteinte pour ${currentType.key}")
                        reportError("Retry max atteint sur ${currentType.key}")
                        cancelFollowUp()
                        return Result.success()
                    }
                    return Result.retry()
                }
                // A critical failure marks the update as failed and cancels any queued follow-up.
                // It still returns retry, so WorkManager reruns this request later.
                UpdateEngine.Status.FAILURE -> {
                    Log.e("UpdateWorker", "❌ Erreur critique sur ${currentType.key.uppercase(Locale.getDefault())}")
                    reportError("Erreur critique sur ${currentType.key}")
                    cancelFollowUp()
                    return Result.retry()
                }
            }
        }

        // This line is reached only after a stop request. The run ends with success, and any
        // resume is left to onStopped.
        Log.i("UpdateWorker", "ℹ️ Aucun contenu à traiter - succès silencieux")
        return Result.success()
    }

    /**
     * The EPG branch runs only in EPG_ONLY runs. When EPG is disabled it clears the retry counter
     * and finalizes without calling the engine.
     */
    private fun runEpgWorker(opts: UpdateOptions): Result {
        if (!opts.epg) {
            Log.i("UpdateWorker", "ℹ️ EPG désactivé via options - finalisation directe")
            clearEpgRetryCount()
            markAllCompleted()
            cancelFollowUp()
            return Result.success()
        }

        val epgType = UpdateType.EPG
        // The field is set so that an interruption during the EPG call makes onStopped schedule an
        // EPG resume.
        this.currentType = epgType
        Log.i("UpdateWorker", "🔄 Traitement EPG (worker dédié)")
        markTypeStarted(epgType)

        cancelled.set(stopRequested) // Reporter un arrêt demandé entre-temps
        val result = UpdateEngine.Status.of(engine!!.processContentType(epgType, opts, cancelled))
        // The engine's EPG lock id is kept after the call, so onStopped can still release that
        // lock when the engine no longer reports it.
        epgWorkerId = engine!!.getEpgWorkerId()

        epgWorkerId?.let { workerId ->
            try {
                // substring(0, 8) throws for ids shorter than 8 characters, so the catch logs only
                // the length instead.
                Log.d("UpdateWorker", "📋 EPG workerId capturé: ${workerId.substring(0, 8)}")
            } catch (e: Exception) {
                // Ne jamais crash sur le logging
                Log.d("UpdateWorker", "📋 EPG workerId capturé (long=${workerId.length})")
            }
        }

        return when (result) {
            // SUCCESS and DEFERRED are handled the same way. Each marks EPG completed, clears the
            // retry counter, finalizes the update, cancels follow-ups and forgets the lock id.
            UpdateEngine.Status.SUCCESS -> {
                Log.i("UpdateWorker", "🎉 EPG terminé avec succès")
                clearEpgRetryCount()
                markTypeCompleted(epgType)
                markProgressComplete()
                markAllCompleted()
                cancelFollowUp()
                epgWorkerId = null
                Result.success()
            }
            // EPG retries do not use Result.retry. Each retry is a new follow-up request whose own
            // run attempt count starts again, so the count is kept in SharedPreferences instead.
            UpdateEngine.Status.RETRY -> {
                Log.w("UpdateWorker", "⚠️ EPG en échec - retry")
                recordRetry(epgType)
                val prefs = applicationContext.getSharedPreferences("UpdateWorkerState", Context.MODE_PRIVATE)
                // The stored count is incremented before the check. It is 1 on the first RETRY
                // after a clear.
                val retryCount = prefs.getInt("epg_retry_count", 0) + 1
                prefs.edit().putInt("epg_retry_count", retryCount).apply()
                val maxEpgRetries = 50
                // On the 51st consecutive RETRY the update is marked failed, the counter is
                // cleared, and success is returned so nothing runs again.
                if (retryCount > maxEpgRetries) {
                    Log.e("UpdateWorker", "❌ Limite de reprises EPG atteinte ($retryCount)")
                    reportError("Retry max atteint sur EPG")
                    cancelFollowUp()
                    clearEpgRetryCount()
                    Result.success()
                } else {
                    // The delay grows by 10 s per attempt up to 180 s. For example, attempt 1
                    // waits 10 s, attempt 4 waits 40 s, and attempt 18 and every later one waits
                    // 180 s.
                    val delayDelay = if (retryCount == 1) 10L else minOf(retryCount * 10L, 180L)
                    // This uses the default APPEND_OR_REPLACE policy under the same unique name as
                    // the running follow-up, so the new request is chained to run after this one
                    // finishes.
                    scheduleFollowUp(
                        epgType,
                        WorkScope.EPG_ONLY,
                        delayDelay,
                        "retry EPG (tentative $retryCount)"
                    )
                    Log.i("UpdateWorker", "⏭️ Reprise EPG auto planifiée (tentative $retryCount)")
                    // Success is returned on purpose, so the delayed follow-up request carries the
                    // retry instead of WorkManager's backoff.
                    Result.success()
                }
            }
            // A critical EPG failure clears the counter and asks WorkManager to rerun this
            // request. That rerun starts counting EPG retries from zero.
            UpdateEngine.Status.FAILURE -> {
                Log.e("UpdateWorker", "❌ Erreur critique pendant l'EPG")
                reportError("Erreur critique sur EPG")
                cancelFollowUp()
                clearEpgRetryCount()
                Result.retry()
            }
            UpdateEngine.Status.DEFERRED -> {
                Log.i("UpdateWorker", "🎉 EPG terminé avec succès")
                clearEpgRetryCount()
                markTypeCompleted(epgType)
                markProgressComplete()
                markAllCompleted()
                cancelFollowUp()
                epgWorkerId = null
                Result.success()
            }
        }
    }

    /**
     * Called after each completed or skipped type, so "last_update_progress" returns to 100
     * between types.
     */
    private fun markProgressComplete() {
        applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            .edit()
            .putInt("last_update_progress", 100)
            .putLong("last_update_time", System.currentTimeMillis())
            .apply()
    }

    /**
     * WorkManager calls this on another thread while doWork may still be blocked inside the
     * engine. It raises both stop flags first so the engine and the pipeline loop can stop.
     */
    override fun onStopped() {
        Log.w("UpdateWorker", "🛑 Worker onStopped() appelé - nettoyage en cours...")
        
        stopRequested = true
        cancelled.set(true)
        
        val currentEngine = engine
        if (currentEngine != null) {
            // The lock id the engine reports now takes priority. The id captured after the last
            // EPG call is the fallback when the engine reports none.
            val lockedEpgId = currentEngine.getEpgWorkerId()
            if (lockedEpgId != null) {
                Log.w("UpdateWorker", "🔓 Release EPG lock sur annulation: ${lockedEpgId.substring(0, 8)}")
                currentEngine.releaseEpgLock(lockedEpgId)
            } else if (epgWorkerId != null) {
                Log.w("UpdateWorker", "🔓 Tentative release EPG lock avec workerId capturé: ${epgWorkerId!!.substring(0, 8)}")
                currentEngine.releaseEpgLock(epgWorkerId!!)
            }
        }
        epgWorkerId = null
        
        // This records a cancelled status and time for the UI. Unlike reportError, it leaves
        // is_updating as it is.
        applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            .edit()
            .putString("last_update_status", applicationContext.getString(R.string.update_cancelled))
            .putLong("last_cancel_time", System.currentTimeMillis())
            .apply()
        // The running flag, the locks and the AUTO UpdateLock are also cleared in doWork's finally
        // block. Both paths are needed because onStopped can run before or after that block.
        UpdateFlags.setAutoUpdateRunning(applicationContext, false)
        releaseLocks()

        // A manual update in progress means the user took over, so no resume is scheduled.
        if (UpdateFlags.isManualUpdateRunning(applicationContext)) {
            Log.i("UpdateWorker", "⏸️ Pas de follow-up: annulation manuelle detectée.")
        } else {
            val updatingEngine = engine
            // A resume is scheduled only while the engine still reports an update in progress. The
            // interrupted type, or else the engine's resume type, picks an EPG_ONLY or
            // CONTENT_ONLY request 10 s later. REPLACE discards any follow-up already queued under
            // the same name.
            if (updatingEngine != null && updatingEngine.isUpdating()) {
                val resumeType = currentType ?: updatingEngine.resumeOrStartUpdate()
                if (resumeType == UpdateType.EPG) {
                    scheduleFollowUp(UpdateType.EPG, WorkScope.EPG_ONLY, 10, "reprise EPG après interruption", ExistingWorkPolicy.REPLACE)
                } else {
                    scheduleFollowUp(resumeType, WorkScope.CONTENT_ONLY, 10, "reprise contenu après interruption", ExistingWorkPolicy.REPLACE)
                }
            }
        }
        
        // The engine's executor is shut down after the resume decision, because that decision
        // still queries the engine.
        engine?.shutdownExecutor()
        UpdateLock.release(UpdateLockType.AUTO)

        Log.w("UpdateWorker", "🛑 Worker cleanup terminé")
    }

    /**
     * Returns success for every path that handles its own rescheduling (lock busy, manual update,
     * retry limit, EPG retries). It returns retry only for failed preconditions, missing network,
     * content-type retries and critical errors.
     */
    override fun doWork(): Result {
        // Réinitialise l'état annulation au démarrage du worker
        cancelled.set(false)
        // The shared fields are reset at the start of every run, so stale values from an earlier
        // run are not used.
        currentType = null
        stopRequested = false

        // A missing or non-Boolean value counts as a first launch rather than a follow-up.
        val isFollowUpRun = inputData.keyValueMap["is_follow_up"] as? Boolean ?: false

        // Cible par défaut à partir des préférences, surchargée par l'input si présent
        val appCtx = applicationContext
        val prefsUp = SessionPreferences.getInstance(appCtx)
        val defaultUser = prefsUp.getActiveUserId()
        val defaultPlaylist = prefsUp.getActivePlaylistId()

        // Input values override the session's active user and playlist. Data stores these as Long,
        // which is how scheduleFollowUp and the lock-retry payload write them.
        userId = (inputData.keyValueMap["user_id"] as? Long) ?: defaultUser
        playlistId = (inputData.keyValueMap["playlist_id"] as? Long) ?: defaultPlaylist
        Log.d("UpdateWorker", "🎯 Cible update: userId=$userId, playlistId=$playlistId")

        try {
            // The priority change is best effort, and any failure is ignored.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
        } catch (_: Exception) {
        }

        // An automatic run steps aside entirely while a manual update runs. Returning success
        // keeps WorkManager from retrying it.
        if (UpdateFlags.isManualUpdateRunning(applicationContext)) {
            Log.i("UpdateWorker", "🙅 Auto-update supprimée: exécution manuelle en cours, Worker ignoré.")
            return Result.success()
        }

        // Verrou dédié au Worker
        val workerLockType = UpdateLockType.AUTO
        // When another holder has the lock, this run ends at once and a copy of itself is queued
        // 300 s later. The copy uses a per-playlist unique name with REPLACE, so repeated
        // collisions leave a single pending retry.
        if (!UpdateLock.acquire(workerLockType)) {
            val activeLock = UpdateLock.getCurrent()
            Log.w("UpdateWorker", "Another update is already running (${activeLock}), scheduling retry.")
            val reason = "lock détenu par $activeLock"
            val retryDelaySeconds = 300L
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val isFollowUp = inputData.keyValueMap["is_follow_up"] as? Boolean ?: false
            val workScope = inputData.getString("work_scope")
            val forcedType = inputData.getString("forced_content_type")
            // The payload copies the original scope and forced type, so the delayed copy resumes
            // the same kind of step.
            val payload = HashMap<String, Any?>()
            payload["is_follow_up"] = isFollowUp
            payload["playlist_id"] = playlistId
            payload["user_id"] = userId
            if (workScope != null) payload["work_scope"] = workScope
            if (forcedType != null) payload["forced_content_type"] = forcedType
            
            val retryRequest = OneTimeWorkRequest.Builder(UpdateWorker::class.java)
                .setConstraints(constraints)
                .setInitialDelay(retryDelaySeconds, TimeUnit.SECONDS)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 60L, TimeUnit.SECONDS)
                .addTag("auto_update_lock_retry")
                .setInputData(Data.Builder().putAll(payload).build())
                .build()
            val workManager = WorkManager.getInstance(appCtx)
            val retryWorkName = if (playlistId > 0L) "auto_update_lock_retry_${playlistId}" else "auto_update_lock_retry"
            workManager.enqueueUniqueWork(retryWorkName, ExistingWorkPolicy.REPLACE, retryRequest)
            Log.i("UpdateWorker", "⏳ Lock occupé - nouvelle tentative planifiée dans ${retryDelaySeconds}s ($reason)")
            return Result.success()
        }
        // The running flag is set only once the lock is held. Every later exit clears it, either
        // in the retry-limit branch or in the finally block.
        UpdateFlags.setAutoUpdateRunning(applicationContext, true)

        val message = applicationContext.getString(R.string.update_notification_auto_progress)
        try {
            // A failure to go foreground is logged, and the update continues as ordinary
            // background work.
            setForegroundAsync(createForegroundInfo(message))
        } catch (exception: Exception) {
            Log.w("UpdateWorker", "Impossible de démarrer le Worker en foreground", exception)
        }

        // Résoudre l'utilisateur propriétaire si seule la playlist est connue
        if (playlistId > 0 && userId <= 0) {
            // When only the playlist is known, its owner from the database becomes the user. A
            // failed lookup leaves userId as it is, and checkPreconditions then decides.
            try {
                val database = AppDatabase.getInstance(applicationContext)
                val playlist = database?.playlistDao()?.getPlaylistById(playlistId)
                if (playlist != null) {
                    userId = playlist.getUserOwnerId()
                }
            } catch (exception: Exception) {
                Log.w("UpdateWorker", "Impossible de résoudre l'utilisateur pour la playlist $playlistId", exception)
            }
        }

        // This first engine exists so that isUpdating and resetUpdateState can run before the main
        // try block. It is replaced in recreateEngine.
        engine?.shutdownExecutor() // Ferme l'ancien si existant
        engine = UpdateEngine(applicationContext, userId, playlistId)

        val currentEngine = engine

        val forcedContentTypeString = inputData.getString("forced_content_type")
        // The forced type must match an UpdateType constant name exactly. An unknown name becomes
        // null, and the engine then chooses the type.
        val forcedContentType = forcedContentTypeString?.let {
            try {
                UpdateType.valueOf(it)
            } catch (exception: IllegalArgumentException) {
                Log.w("UpdateWorker", "⚠️ Type forcé invalide reçu: $it", exception)
                null
            }
        }

        val requestedScopeName = inputData.getString("work_scope")
        // A missing, empty or unknown scope name falls back to CONTENT_ONLY.
        val requestedScope = requestedScopeName?.takeIf { it.isNotEmpty() }?.let { target ->
            WorkScope.values().firstOrNull { scope ->
                scope.name == target
            }
        } ?: WorkScope.CONTENT_ONLY

        // A forced EPG type always means an EPG_ONLY run, whatever scope was requested.
        val effectiveScope =
            if (forcedContentType == UpdateType.EPG) WorkScope.EPG_ONLY else requestedScope

        Log.d(
            "UpdateWorker",
            "📛 Tags Worker: $tags, followUp=$isFollowUpRun, scope=${effectiveScope.name}${
                if (forcedContentType != null) ", forcedType=${forcedContentType.name}" else ""
            }"
        )

        // Reconnaissance follow-up via l'input
        if (isFollowUpRun) {
            Log.d("UpdateWorker", "🔁 Worker identifié comme reprise planifiée (follow-up)")
        } else {
            Log.d("UpdateWorker", "🆕 Worker identifié comme lancement (auto/manuelle)")
            // A fresh content launch that finds the engine still marked as updating treats that
            // state as stale. It cancels queued follow-ups and resets the engine's state instead
            // of resuming.
            if (effectiveScope == WorkScope.CONTENT_ONLY && currentEngine!!.isUpdating()) {
                Log.w("UpdateWorker", "⚠️ Mise à jour précédente toujours marquée active - réinitialisation forcée")
                cancelFollowUp()
                currentEngine.resetUpdateState()
            }
            // Le compteur EPG n'est réinitialisé que pour un nouveau lancement, pas pour les follow-ups
            clearEpgRetryCount()
        }

        val startTimeMs = System.currentTimeMillis()
        
        // This local copy shadows the inherited property, so both checks below read one value.
        val runAttemptCount = runAttemptCount
        if (runAttemptCount > 0) {
            Log.d("UpdateWorker", "🔁 Tentative $runAttemptCount / 120")
        }
        
        // Above 120 attempts the run gives up with success. It must release everything by hand
        // because it returns before the try/finally.
        if (runAttemptCount > 120) {
            Log.e("UpdateWorker", "❌ Limite de retries dépassée ($runAttemptCount > 120)")
            reportError("Limite de retries atteinte")
            cancelFollowUp()
            engine?.shutdownExecutor()
            currentType = null
            UpdateFlags.setAutoUpdateRunning(applicationContext, false)
            UpdateLock.release(workerLockType)
            return Result.success()
        }

        // try-finally pour garantir la libération des ressources
        try {
            Log.i("UpdateWorker", "🚀 Worker optimisé démarré - CHUNKING PAR TYPE")
            Log.i("UpdateWorker", "⏰ Heure: ${SimpleDateFormat("HH:mm:ss dd/MM/yyyy", Locale.getDefault()).format(Date())}")
            Log.i("UpdateWorker", "🆔 Worker ID: $id")
            Log.i("UpdateWorker", "⏱️ Timeout par type: 3600s")

            // Acquire resources
            wifiLock = acquireWifiLock()
            
            // 🔒 Acquisition du WakeLock pour maintenir le CPU allumé pendant les mises à jour longues
            wakeLock = acquireWakeLock()

            // keep_favorites defaults to true when the user never set it.
            val prefs = applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            val keepFavorites = prefs.getBoolean("keep_favorites", true)

            // The film, series, channel and EPG switches come from this playlist's stored policy.
            val autoPrefs = AutoUpdatePreferences(applicationContext).getPolicy(playlistId)
            val options = UpdateOptions(
                films = autoPrefs.films,
                series = autoPrefs.series,
                channels = autoPrefs.channels,
                epg = autoPrefs.epg,
                keepFavorites = keepFavorites
            )

            // Returning retry here still runs the finally block, so the locks and the UpdateLock
            // are released before WorkManager's backoff.
            if (!checkPreconditions()) {
                Log.w("UpdateWorker", "⚠️ Préconditions non remplies")
                return Result.retry()
            }

            // A playlist with every category turned off is finalized as completed, so it does not
            // stay marked as pending.
            if (!options.films && !options.series && !options.channels && !options.epg) {
                Log.i("UpdateWorker", "ℹ️ Aucune catégorie autorisée pour cette playlist, worker ignoré.")
                markAllCompleted()
                cancelFollowUp()
                return Result.success()
            }

            if (!isNetworkUsable()) {
                Log.w("UpdateWorker", "📡 Réseau indisponible ou non validé - tentative différée")
                // A null type removes current_update_type, and markNetworkDeferred leaves
                // is_auto_update_in_progress true while is_updating becomes false.
                markNetworkDeferred(null)
                return Result.retry()
            }

            // URL normalization may perform network probes and save the playlist. The engine used
            // from here on is created only after that save.
            normalizePlaylistUrls()
            recreateEngine()
            // clearStaleUpdate runs on the new engine before the resume type is chosen.
            engine!!.clearStaleUpdate()

            // Type forcé prioritaire, sinon UpdateEngine choisit la prochaine étape
            var resumeType: UpdateType
            // A forced type is pushed into the engine so its own state agrees with what this run
            // processes.
            if (forcedContentType != null) {
                engine!!.overrideCurrentType(forcedContentType)
                resumeType = forcedContentType
            } else {
                resumeType = engine!!.resumeOrStartUpdate()
            }

            // Scope EPG: forcer le type EPG
            if (effectiveScope == WorkScope.EPG_ONLY && resumeType != UpdateType.EPG) {
                Log.w("UpdateWorker", "📌 Worker EPG reçu mais type courant=$resumeType - forçage EPG")
                engine!!.overrideCurrentType(UpdateType.EPG)
                resumeType = UpdateType.EPG
            }

            // From here on, onStopped resumes this type if the run is interrupted.
            currentType = resumeType

            Log.i("UpdateWorker", "📋 Type actuel à traiter: ${resumeType.key.uppercase(Locale.getDefault())}")
            Log.d(
                "UpdateWorker",
                "⚙️ Options: films=${options.films}, series=${options.series}, channels=${options.channels}, epg=${options.epg}"
            )

            // The network is checked a second time because the URL probes and engine setup can
            // take long enough for the connection to drop.
            if (!isNetworkUsable()) {
                Log.w("UpdateWorker", "📡 Réseau perdu pendant la préparation - nouvelle tentative ultérieure")
                markNetworkDeferred(resumeType)
                return Result.retry()
            }

            return if (effectiveScope == WorkScope.EPG_ONLY) {
                runEpgWorker(options)
            } else {
                runContentPipeline(resumeType, options)
            }
        } catch (exception: Exception) {
            // Any unexpected exception marks the update as failed and asks WorkManager to rerun
            // this request.
            Log.e("UpdateWorker", "💥 Erreur critique Worker", exception)
            reportError(exception.message)
            return Result.retry()
        } finally {
            // This runs after every return inside the try, including retries. It releases the
            // Wi‑Fi and wake locks, shuts down the engine's executor and frees the AUTO lock.
            releaseLocks()
            engine?.shutdownExecutor()
            currentType = null
            UpdateFlags.setAutoUpdateRunning(applicationContext, false)
            UpdateLock.release(workerLockType)
        }
    }

    /**
     * The partial wake lock keeps the CPU running with the screen off. Because it is not reference
     * counted, one release frees it, and the 120-minute timeout releases it even if releaseLocks
     * never runs.
     */
    private fun acquireWakeLock(): PowerManager.WakeLock? {
        return try {
            // Without a power service the method returns null, and the update runs without a wake
            // lock.
            val pm = applicationContext.getSystemService(Context.POWER_SERVICE) as PowerManager?
                ?: return null

            val wakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, // Empêche CPU de s'endormir, écran reste libre
                "WaveIPTV:UpdateWakeLock"
            ).apply {
                setReferenceCounted(false)
                acquire(WAKE_LOCK_TIMEOUT_MS) // Timeout automatique pour éviter blocages
            }

            Log.d("UpdateWorker", "🔒 WakeLock acquis (${WAKE_LOCK_TIMEOUT_MS / 60000} min)")
            wakeLock
        } catch (e: Exception) {
            Log.w("UpdateWorker", "⚠️ Impossible d'acquérir le WakeLock", e)
            null
        }
    }

    private fun acquireWifiLock(): WifiManager.WifiLock? {
        return try {
            val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                ?: return null

            // The deprecated high-performance mode is used as it is. Unlike the wake lock, this
            // lock has no timeout and is released only by releaseLocks.
            @Suppress("DEPRECATION")
            val mode = WifiManager.WIFI_MODE_FULL_HIGH_PERF
            val wifiLock = wifiManager.createWifiLock(
                mode,
                "WaveIPTV:UpdateWifiLock"
            ).apply {
                setReferenceCounted(false)
                acquire()
            }
            Log.d("UpdateWorker", "🔒 WifiLock acquis")
            wifiLock
        } catch (exception: Exception) {
            Log.w("UpdateWorker", "⚠️ Impossible d'acquérir le WifiLock", exception)
            null
        }
    }

    /**
     * This cancels the unique follow-up work for this playlist. The name must stay identical to
     * the one built in scheduleFollowUp, including the unsuffixed form when playlistId is 0 or
     * less.
     */
    private fun cancelFollowUp() {
        val workManager = WorkManager.getInstance(applicationContext)
        val todo = if (playlistId > 0L) "auto_update_followup_${playlistId}" else "auto_update_followup"
        workManager.cancelUniqueWork(todo)
    }

    /**
     * Checks the engine's own user and playlist ids rather than the worker's fields. Only -1 is
     * rejected, so any other value, including 0, passes.
     */
    private fun checkPreconditions(): Boolean {
        // Valider à partir des cibles de l'engine (playlistId/userId)
        val currentEngine = engine!!
        val engineUserId = currentEngine.userId
        val enginePlaylistId = currentEngine.playlistId
        val hasValidTarget = engineUserId != -1L && enginePlaylistId != -1L
        
        if (!hasValidTarget) {
            Log.w("UpdateEngine", "\u00e2\u009d\u0152 Aucun utilisateur/playlist cibl\u00c3\u00a9 pour cette mise \u00c3\u00a0 jour - userId=$engineUserId, playlistId=$enginePlaylistId")
            Log.w("UpdateWorker", "❌ Échec préconditions UpdateEngine")
            return false
        }

        Log.d("UpdateEngine", "\u00e2\u0153\u2026 Pr\u00c3\u00a9conditions OK (scop\u00c3\u00a9es worker) - userId=$engineUserId, playlistId=$enginePlaylistId")

        // An update that is already in progress is only logged here, and it does not fail the
        // check.
        if (currentEngine.isUpdating()) {
            Log.d("UpdateWorker", "ℹ️ Mise à jour déjà en cours - reprise normale")
        }

        return true
    }

    /**
     * Builds the ongoing low-priority notification for foreground work. The channel is created on
     * every call, and creating an existing channel again is allowed by NotificationManager.
     */
    private fun createForegroundInfo(progressMessage: String): ForegroundInfo {
        val context = applicationContext
        try {
            val notificationService =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            if (notificationService != null) {
                val channel = NotificationChannel(
                    "update_service_channel",
                    context.getString(R.string.update_service_channel_name),
                    NotificationManager.IMPORTANCE_LOW
                )
                channel.description = context.getString(R.string.update_service_channel_desc)
                notificationService.createNotificationChannel(channel)
            }
        } catch (exception: Exception) {
            Log.w("UpdateWorker", "Impossible de créer le canal de notification foreground", exception)
        }

        // The builder must use the same channel id as the channel created above.
        val type = "update_service_channel"
        // Tapping the notification opens the activity imported as MainActivity. FLAG_IMMUTABLE
        // keeps the intent from being modified by the receiver.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(context, type)
            .setContentTitle(context.getString(R.string.update_notification_title))
            .setContentText(progressMessage)
            .setSmallIcon(R.drawable.ic_sync)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_LOW)
        val notification = builder.build()

        // The notification id 1002 is the same on both branches, so repeated calls replace one
        // notification. Only the third argument depends on the API level.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(1002, notification, 1)
        } else {
            ForegroundInfo(1002, notification, 0)
        }
    }

    /**
     * This is the only place that queues follow-up runs, apart from the lock retry in doWork. It
     * does nothing once the engine no longer reports an update in progress, so a finished or reset
     * update is never revived.
     */
    private fun scheduleFollowUp(
        type: UpdateType?,
        scope: WorkScope,
        delaySeconds: Long,
        reason: String,
        existingWorkPolicy: ExistingWorkPolicy = ExistingWorkPolicy.APPEND_OR_REPLACE
    ) {
        // Vérifier que la mise à jour est encore active avant de planifier
        if (!engine!!.isUpdating()) {
            Log.w("UpdateWorker", "⏭️ Skip planification: mise à jour déjà terminée ou annulée")
            return
        }

        // effectiveType is used only for the log line below and is not put into the request.
        val effectiveType = type ?: engine!!.resumeOrStartUpdate()

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val inputData = HashMap<String, Any?>().apply {
            put("is_follow_up", true)
            put("work_scope", scope.name)
            put("playlist_id", playlistId)
            put("user_id", userId)
            // forced_content_type is written only when a type is given. For a null type, the
            // receiving run lets the engine choose.
            type?.let { put("forced_content_type", it.name) }
        }
        
        // WorkManager applies the linear 60 s backoff when a follow-up run returns retry. The
        // delay grows by 60 s with each attempt of that request.
        val builder = OneTimeWorkRequest.Builder(UpdateWorker::class.java)
            .setConstraints(constraints)
            .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
            .setBackoffCriteria(BackoffPolicy.LINEAR, 60L, TimeUnit.SECONDS)
            .addTag("auto_update_followup")
            .addTag("playlist_${playlistId}")
        val data = Data.Builder().putAll(inputData).build()
        builder.setInputData(data)
        val workRequest = builder.build()
        val workManager = WorkManager.getInstance(applicationContext)
        val workName2 = if (playlistId > 0L) "auto_update_followup_${playlistId}" else "auto_update_followup"
        // With the default APPEND_OR_REPLACE, a new follow-up is chained behind an existing
        // unfinished one under this name. REPLACE, as used by onStopped, discards the existing one
        // instead.
        workManager.enqueueUniqueWork(workName2, existingWorkPolicy, workRequest)
        val stepName = effectiveType.key.uppercase(Locale.getDefault())
        val logMsg = "⏭️ Planification follow-up ${scope.name} → $stepName dans ${delaySeconds}s ($reason)"
        Log.i("UpdateWorker", logMsg)
        Log.d("UpdateWorker", "📈 Backoff linéaire plafonné à 7200s (120 retries max)")
    }

    /**
     * Returns the status string that markTypeStarted and recordRetry write to
     * "last_update_status".
     */
    private fun getPreparationText(type: UpdateType): String {
        val context = applicationContext
        return when (type) {
            UpdateType.FILMS -> context.getString(R.string.update_films_preparation)
            UpdateType.SERIES -> context.getString(R.string.update_series_preparation)
            UpdateType.CHANNELS -> context.getString(R.string.update_channels_preparation)
            UpdateType.EPG -> context.getString(R.string.update_epg_preparation)
            else -> context.getString(R.string.update_preparation)
        }
    }

    /**
     * Returns true when the network has the INTERNET capability and is either validated or not a
     * captive portal. For example, unvalidated Wi‑Fi without a portal passes, while a portal that
     * is not yet validated falls through to the older activeNetworkInfo check.
     */
    private fun isNetworkUsable(): Boolean {
        val cm = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            ?: return false
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false

        val hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        val isCaptivePortal = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)

        // The legacy check below is reached only when the capability test fails, or false is
        // returned earlier when there is no active network.
        if (hasInternet && (isValidated || !isCaptivePortal)) {
            return true
        }

        val info = cm.activeNetworkInfo
        return info != null && info.isConnected
    }

    /**
     * Writes the final success state that every completion path shares, then stamps the playlist's
     * last update date in the database.
     */
    private fun markAllCompleted() {
        Log.i("UpdateWorker", "🎉 markAllTypesCompleted() APPELÉ - Début nettoyage état global")
        val context = applicationContext
        val sharedPreferences = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        
        // Log AVANT modification
        val wasUpdating = sharedPreferences.getBoolean("is_updating", false)
        // These before-and-after reads exist only for the debug logs and do not affect what is
        // written.
        val oldStatus = sharedPreferences.getString("last_update_status", "")
        val oldProgress = sharedPreferences.getInt("last_update_progress", 0)
        Log.d("UpdateWorker", "🔍 AVANT: is_updating=\$wasUpdating, status='\$oldStatus', progress=\$oldProgress")
        
        val editor = sharedPreferences.edit()
            .putBoolean("is_updating", false)
            .putBoolean("is_auto_update_in_progress", false)
            .remove("current_update_type")
            .remove("update_start_time")
            .putLong("last_update_check", System.currentTimeMillis())
            .putString("last_update_status", context.getString(R.string.update_completed_success_state))
            .putInt("last_update_progress", 100)
        Log.d("UpdateWorker", "🔍 CHANGEMENTS: is_updating=false, status='update_completed_success_state', progress=100")
        // commit() writes synchronously, so the success state is on disk before the database
        // update below and before the worker returns.
        editor.commit() // commit() pour une écriture synchrone
        Log.d("UpdateWorker", "🔍 SharedPreferences commit() réussi: \$committed")
        
        // Log APRÈS modification
        val newUpdating = sharedPreferences.getBoolean("is_updating", false)
        val newStatus = sharedPreferences.getString("last_update_status", "")
        val newProgress = sharedPreferences.getInt("last_update_progress", 0)
        Log.d("UpdateWorker", "🔍 APRÈS: is_updating=\$nowUpdating, status='\$newStatus', progress=\$newProgress")
        
        Log.i("UpdateWorker", "🧹 État global marqué comme terminé - 4 types traités")

        try {
            val prefs = SessionPreferences.getInstance(context)
            // The worker's playlist is used when it is -1 or greater, otherwise the session's
            // active one. When that is also -1, the date is not touched.
            val effectivePlaylist = if (playlistId > -1L) playlistId else prefs.getActivePlaylistId()
            if (effectivePlaylist != -1L) {
                AppDatabase.getInstance(context)!!.playlistDao().updateLastUpdate(effectivePlaylist, Date())
                Log.d("UpdateWorker", "📅 Dernière mise à jour playlist (auto) mise à jour")
            }
        } catch (exception: Exception) {
            Log.w("UpdateWorker", "⚠️ Impossible de mettre à jour la date de dernière mise à jour (auto)", exception)
        }
    }

    /**
     * Marks the update as failed: it clears both in-progress flags and the start time, and resets
     * progress to 0. The write is asynchronous through apply().
     */
    private fun reportError(message: String?) {
        Log.e("UpdateWorker", "Erreur de mise à jour automatique: $message")
        val context = applicationContext
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("is_updating", false)
            .putBoolean("is_auto_update_in_progress", false)
            .remove("update_start_time")
            .putString("last_update_status", context.getString(R.string.update_completed_failed))
            .putInt("last_update_progress", 0)
            .putLong("last_error_time", System.currentTimeMillis())
            .apply()
    }

    /**
     * Keeps a per-type timestamp under keys such as "retry_time_films", next to the preparation
     * status text.
     */
    private fun recordRetry(type: UpdateType) {
        applicationContext
            .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            .edit()
            .putString("last_update_status", getPreparationText(type))
            .putLong("retry_time_" + type.name.lowercase(Locale.getDefault()), System.currentTimeMillis())
            .apply()
    }

    /**
     * Sets both in-progress flags and records which type started and when. markAllCompleted later
     * removes current_update_type and update_start_time again.
     */
    private fun markTypeStarted(type: UpdateType) {
        val context = applicationContext
        val status = getPreparationText(type)
        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("is_updating", true)
            .putBoolean("is_auto_update_in_progress", true)
            .putString("current_update_type", type.name)
            .putString("last_update_status", status)
            .putLong("update_start_time", System.currentTimeMillis())
            .apply()
    }

    /**
     * Writes "completed_<type>" and "completed_time_<type>" keys. EPG completion writes the
     * overall success status instead of a per-type message.
     */
    private fun markTypeCompleted(type: UpdateType) {
        val context = applicationContext
        val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
            .putBoolean("completed_" + type.name.lowercase(Locale.getDefault()), true)
            .putLong("completed_time_" + type.name.lowercase(Locale.getDefault()), System.currentTimeMillis())

        when (type) {
            UpdateType.FILMS -> {
                editor.putString("last_update_status", context.getString(R.string.update_films_completed))
            }
            UpdateType.SERIES -> {
                editor.putString("last_update_status", context.getString(R.string.update_series_completed))
            }
            UpdateType.CHANNELS -> {
                editor.putString("last_update_status", context.getString(R.string.update_channels_completed))
            }
            UpdateType.EPG -> {
                editor.putString("last_update_status", context.getString(R.string.update_completed_success_state))
            }
        }

        editor.apply()
        Log.d("UpdateWorker", "✅ ${type.key.uppercase(Locale.getDefault())} marqué comme terminé")

        val contentType = when (type) {
            UpdateType.FILMS -> ContentType.FILMS
            UpdateType.SERIES -> ContentType.SERIES
            UpdateType.CHANNELS -> ContentType.CHANNELS
            UpdateType.EPG -> ContentType.EPG
        }

        // Reindexing is requested only for the finished type and only when both ids are above -1.
        // A failure to schedule it is logged and does not affect the update.
        if (userId > -1L && playlistId > -1L) {
            try {
                SearchIndexManager.getInstance(context)
                    .requestIndexing(
                        userId,
                        playlistId,
                        EnumSet.of(contentType),
                        "update_worker_${type.name.lowercase(Locale.ROOT)}"
                    )
            } catch (e: Exception) {
                Log.w("UpdateWorker", "Impossible de planifier le reindex pour $type", e)
            }
        }
    }

    private fun markNetworkDeferred(type: UpdateType?) {
        val context = applicationContext
        val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        val message = context.getString(R.string.cloud_sync_error_network)
        // The first .apply { } is Kotlin's scope function on the editor, used to set or remove
        // current_update_type. The trailing .apply() is the SharedPreferences call that actually
        // saves every change in the chain.
        prefs.edit()
            .putBoolean("is_updating", false)
            .putBoolean("is_auto_update_in_progress", true)
            .putString("last_update_status", message)
            .putInt("last_update_progress", 0)
            .putLong("last_update_time", System.currentTimeMillis())
            .apply {
                if (type != null) {
                    putString("current_update_type", type.name)
                } else {
                    remove("current_update_type")
                }
            }
            .apply()
    }

    /**
     * First runs each stored URL through normalizeShareLink and trims it, then runs the https
     * probe on the result. The playlist is saved once if any URL changed, and any exception is
     * logged so the update goes on with the stored URLs.
     */
    private fun normalizePlaylistUrls() {
        val context = applicationContext
        try {
            val preferences = SessionPreferences.getInstance(context)
            var targetPlaylistId = playlistId
            if (targetPlaylistId <= -1L) {
                targetPlaylistId = preferences.getActivePlaylistId()
            }
            // Returns early when neither the worker nor the session names a playlist.
            if (targetPlaylistId == -1L) {
                return
            }

            val database = AppDatabase.getInstance(context) ?: return
            val dao = database.playlistDao()
            val playlist = dao.getPlaylistById(targetPlaylistId) ?: return
            var shouldUpdate = false

            // Normalisation M3U
            val originalM3u = playlist.getServerUrl()
            // A null or empty normalized result keeps the original M3U URL.
            var normalizedM3u = UrlUtils.normalizeShareLink(originalM3u)
            if (!TextUtils.isEmpty(normalizedM3u)) {
                normalizedM3u = normalizedM3u?.trim()
            }
            if (!TextUtils.isEmpty(normalizedM3u) && !TextUtils.equals(originalM3u, normalizedM3u)) {
                playlist.setServerUrl(normalizedM3u)
                shouldUpdate = true
                Log.i("UpdateWorker", "🔁 [M3U] URL normalisée avant auto-update: ${UrlUtils.maskCredentials(normalizedM3u)}")
            }

            // The probe works on the URL as it stands after share-link normalization, so both
            // changes can apply in one run.
            val safeM3u = normalizeHttpUrl(playlist.getServerUrl(), false)
            if (safeM3u != null) {
                playlist.setServerUrl(safeM3u)
                shouldUpdate = true
            }

            // Normalisation EPG
            val originalEpg = playlist.getEpgUrl()
            // The EPG URL goes through the same two steps as the M3U URL, and its probe uses the
            // EPG stream variant.
            var normalizedEpg = UrlUtils.normalizeShareLink(originalEpg)
            if (!TextUtils.isEmpty(normalizedEpg)) {
                normalizedEpg = normalizedEpg?.trim()
            }
            if (!TextUtils.isEmpty(normalizedEpg) && !TextUtils.equals(originalEpg, normalizedEpg)) {
                playlist.setEpgUrl(normalizedEpg)
                shouldUpdate = true
                Log.i("UpdateWorker", "🔁 [EPG] URL normalisée avant auto-update: ${UrlUtils.maskCredentials(normalizedEpg)}")
            }

            // Validation des URLs EPG (HTTPS avec fallback HTTP si nécessaire)
            val safeEpg = normalizeHttpUrl(playlist.getEpgUrl(), true)
            if (safeEpg != null) {
                playlist.setEpgUrl(safeEpg)
                shouldUpdate = true
            }

            // The database is written only when at least one of the four steps changed a URL.
            if (shouldUpdate) {
                dao.updatePlaylist(playlist)
                Log.i("UpdateWorker", "🔁 URL playlist normalisées pour l'auto-update (playlistId=$targetPlaylistId)")
            }
        } catch (exception: Exception) {
            Log.w("UpdateWorker", "⚠️ Impossible de normaliser les URL avant la mise à jour auto", exception)
        }
    }

    /**
     * The executor of the previous engine is shut down before the instance is replaced.
     */
    private fun recreateEngine() {
        // Fermer l'executor avant recréation de l'engine
        engine?.shutdownExecutor()
        engine = UpdateEngine(applicationContext, userId, playlistId)
    }

    /**
     * Releases each lock only while it is held and logs any release error. Both fields are then
     * set to null, so calls from onStopped and from the finally block can happen in either order.
     */
    private fun releaseLocks() {
        wifiLock?.let { lock ->
            if (lock.isHeld) {
                try {
                    lock.release()
                    Log.d("UpdateWorker", "🔓 WifiLock relâché")
                } catch (e: Exception) {
                    Log.w("UpdateWorker", "⚠️ Erreur lors du release WifiLock", e)
                }
            }
        }
        wifiLock = null

        // 🔓 Libération du WakeLock pour permettre au CPU de s'endormir normalement
        wakeLock?.let { lock ->
            if (lock.isHeld) {
                try {
                    lock.release()
                    Log.d("UpdateWorker", "🔓 WakeLock relâché")
                } catch (e: Exception) {
                    Log.w("UpdateWorker", "⚠️ Erreur lors du release WakeLock", e)
                }
            }
        }
        wakeLock = null
    }

    /**
     * The counter lives in its own "UpdateWorkerState" preferences file, apart from the UI status
     * in "IPTVPrefs". The write is skipped when the key is absent.
     */
    private fun clearEpgRetryCount() {
        val prefs = applicationContext.getSharedPreferences("UpdateWorkerState", Context.MODE_PRIVATE)
        if (prefs.contains("epg_retry_count")) {
            prefs.edit().remove("epg_retry_count").apply()
        }
    }
}
