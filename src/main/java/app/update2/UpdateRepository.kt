/*
 * Holds the app-wide update state as a StateFlow, plus a buffered channel of one-shot UI events,
 * and drives UpdateService by starting it with intents and binding to it. startUpdate narrows the
 * requested options through the content policy and waits out any stop still finalizing. It then
 * marks the state and the "is_updating" flag in IPTVPrefs and starts the service. Progress arrives
 * through handleProgressUpdate and saveContentProgress, while syncWithService reconciles the state
 * with the service or the preferences. stopUpdate raises the finalizing flag and asks the service
 * to cancel; the state is cleared by cancelUpdate only once isSafeToSync reports everything idle,
 * or after a timeout. State changes are applied through compareAndSet retry loops, so writers on
 * different threads do not drop each other's fields.
 */
package app.update2

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.update.repository.UpdateBroadcastReceiver
import app.epg.PrefsChangeListener
import app.epg.ServiceConnectionImpl
import app.content.ContentPolicyRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import app.session.SessionManager
import com.albevo.wave_iptv.update.model.ContentType
import sync.state.PolicyOptions
import sync.state.SyncStep
import sync.state.ShowError
import sync.state.ShowSuccess
import sync.state.UiEvent
import sync.state.UnknownError
import sync.state.UpdateState
import app.util.ModeHolder
import app.util.RefreshMode
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Gestionnaire de mise à jour qui utilise une architecture basée sur le StateFlow
 * et communique avec UpdateService.
 */
class UpdateRepository(internal val context: Context) {

    /**
     * Start of the current run in elapsedRealtimeNanos, where 0 means no run is timed. It is set
     * by startUpdate or by the first progress update, and cancelUpdate moves it into
     * lastStartNanos before zeroing it.
     */
    @Volatile
    internal var startNanos: Long = 0L
    /**
     * Reset to -1 whenever a new run starts; after a cancellation it holds that run's start time.
     */
    @Volatile
    internal var lastStartNanos: Long = -1L
    /**
     * Set to "cancel_" plus the cancellation message by cancelUpdate, and cleared to null when a
     * new run starts.
     */
    @Volatile
    internal var cancelTag: String? = null
    /**
     * elapsedRealtime in milliseconds of the last cancellation, or 0 once a new run has started.
     */
    @Volatile
    internal var cancelTime: Long = 0L
    /**
     * Raised by stopUpdate and lowered by cancelUpdate, forceReset, startUpdate and by a stop
     * request that had nothing to stop.
     */
    internal val stopRequested = AtomicBoolean(false)
    /**
     * Every read-modify-write goes through a value/compareAndSet loop, so a concurrent change
     * between the read and the write forces a retry instead of being lost.
     */
    internal val _updateState = MutableStateFlow(UpdateState())

    val updateState: StateFlow<UpdateState> = _updateState.asStateFlow()

    /**
     * BUFFERED lets send return without a collector until the buffer fills, after which send
     * suspends. With receiveAsFlow, each event is received by only one collector.
     */
    internal val _events = Channel<UiEvent>(Channel.BUFFERED)
    val events = _events.receiveAsFlow()
    /**
     * Runs the fire-and-forget finalization and finish coroutines started by launchUpdateJob and
     * finalizeAsync.
     */
    @JvmField
    internal val scope = CoroutineScope(Dispatchers.IO)

    // Référence au service
    @JvmField
    var service: UpdateService? = null
    /**
     * Only read in this class; startUpdate and stopUpdate trust the bound service only when this
     * flag is true and service is non-null.
     */
    @JvmField
    var serviceBound = false

    // Implémentation du callback
    @JvmField
    internal val serviceCallback = UpdateProgressCallback(this)
    /**
     * Passed to bindService in bindToService, so the bound service is delivered to it
     * asynchronously and not returned by the bind call.
     */
    val serviceConnection = ServiceConnectionImpl(this, 2)

    // Référence forte : SharedPreferences ne garde les listeners que faiblement
    private val prefsListener = PrefsChangeListener(this, 1)

    /**
     * Assigned in init before the listener is registered, and read by isSafeToSync and
     * saveContentProgress.
     */
    internal lateinit var prefs: SharedPreferences

    /**
     * True from beginFinalize until cancelUpdate or resetFinalizeState. While it is set, progress
     * updates are dropped and startUpdate waits before starting a new run.
     */
    internal val finalizing = AtomicBoolean(false)
    /**
     * Lets only one awaitFinalization caller poll at a time; a second caller returns immediately.
     */
    private val releasing = AtomicBoolean(false)
    @Volatile
    private var finalizeStartTime: Long = 0L
    @Volatile
    private var finalizeDeadline: Long = 0L

    /**
     * prefs must be assigned before anything calls isSafeToSync or saveContentProgress, which read
     * it without a null check.
     */
    init {
        val broadcastManager = LocalBroadcastManager.getInstance(context)
        val updateBroadcastReceiver = UpdateBroadcastReceiver(this)
        Log.d(TAG, "UpdateRepository créé - Instance: $this")
        prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
        Log.d(TAG, "🔍 PrefsListener ENREGISTRÉ sur IPTVPrefs - Instance: $this")

        // Enregistrer le listener de broadcasts de mise à jour
        val filter = android.content.IntentFilter().apply {
            addAction("com.albevo.wave_iptv.UPDATE_STATUS")
            addAction("com.albevo.wave_iptv.UPDATE_COMPLETE")
        }
        // Delivery is process-local through LocalBroadcastManager; the receiver holds this
        // repository and reacts to the two actions added above.
        broadcastManager.registerReceiver(updateBroadcastReceiver, filter)
        Log.d(TAG, "🔍 Update broadcasts listener enregistré")
    }

    /**
     * Polls every 80 ms while finalizing stays set and isSafeToSync is false, measuring from
     * finalizeStartTime. For example, if finalization began 3000 ms ago, it polls for at most
     * about 5000 ms more. On timeout it forces cancelUpdate with a "_timeout" reason. Otherwise it
     * calls cancelIfIdle, which re-checks both conditions, because the loop also exits when
     * another path has already cleared finalizing.
     */
    internal suspend fun awaitFinalization(reason: String) {
        if (!finalizing.get()) return
        if (!releasing.compareAndSet(false, true)) return
        try {
            // finalizeStartTime is 0 after resetFinalizeState, so the timeout then counts from
            // this call.
            val started = finalizeStartTime.takeIf { it > 0L } ?: android.os.SystemClock.elapsedRealtime()
            var forced = false
            while (finalizing.get() && !isSafeToSync()) {
                val elapsedMs = android.os.SystemClock.elapsedRealtime() - started
                if (elapsedMs >= 8000L) {
                    forced = true
                    Log.w(TAG, "Timeout finalisation arrêt ($elapsedMs ms) - libération forcée")
                    break
                }
                delay(80L)
            }
            // The guard is released before cancelling, so a later call can poll again if
            // cancelIfIdle finds the service still busy.
            releasing.set(false)
            if (forced) {
                cancelUpdate("${reason}_timeout")
            } else {
                cancelIfIdle(reason)
            }
        } catch (t: Throwable) {
            // The guard is also released on failure, including coroutine cancellation during
            // delay, before rethrowing; otherwise later callers would always return early.
            releasing.set(false)
            throw t
        }
    }

    /**
     * Safe to call repeatedly: only the first call records the start time, so the 8000 ms timeout
     * counts from the first stop. Each call still extends the deadline; calls at 1000 ms and 1500
     * ms give a deadline of 2300 ms.
     */
    internal fun beginFinalize(reason: String) {
        val now = android.os.SystemClock.elapsedRealtime()
        if (finalizing.compareAndSet(false, true)) {
            finalizeStartTime = now
            Log.d(TAG, "Finalisation d'arrêt démarrée ($reason)")
        } else {
            Log.d(TAG, "Finalisation d'arrêt déjà en cours ($reason)")
        }
        finalizeDeadline = maxOf(finalizeDeadline, now + 800L)
    }

    /**
     * Connecte-se au service de mise à jour
     */
    public fun bindToService() {
        // Starts the service in the foreground first so that it exists independently of the
        // binding, then binds with BIND_AUTO_CREATE. A failed bind is only logged, and callers
        // must not expect service to be set when this returns.
        Log.d(TAG, "bindToService appelé - Thread: ${Thread.currentThread().name}")
        try {
            val intent = Intent(context, UpdateService::class.java)
            intent.action = "com.albevo.wave_iptv.ACTION_PREPARE_BIND"
            val started = ContextCompat.startForegroundService(context, intent)
            Log.d(TAG, "Service démarré (foreground): $started")
            val bound = context.bindService(
                intent,
                serviceConnection,
                Context.BIND_AUTO_CREATE
            )
            Log.d(TAG, "bindService result: $bound")
            if (!bound) {
                Log.e(TAG, "Échec de la liaison au service!")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la connexion au service", e)
        }
    }

    /**
     * Réinitialise l'état de finalisation
     */
    internal fun resetFinalizeState() {
        // Clears only the finalization bookkeeping; the published state and the timing markers are
        // left to the caller.
        finalizing.set(false)
        releasing.set(false)
        finalizeStartTime = 0L
        finalizeDeadline = 0L
    }

    private fun cancelUpdate(reason: String) {
        // Only the caller that flips finalizing from true to false continues, so the timeout,
        // cancelIfIdle and the start loop can all race here and the reset still happens once.
        if (!finalizing.compareAndSet(true, false)) return
        releasing.set(false)
        finalizeStartTime = 0L
        finalizeDeadline = 0L
        val message = context.getString(R.string.update_cancelled_by_user)
        while (true) {
            val old = _updateState.value
            // Per-type maps and lastUpdateTime are kept; only the run fields are set to an idle,
            // cancelled state.
            val updated = old.copy(
                isRunning = false,
                progress = 0,
                status = message,
                currentStep = SyncStep.IDLE,
                error = null
            )
            if (_updateState.compareAndSet(old, updated)) break
        }
        // If no run was timed, lastStartNanos keeps its previous value.
        if (startNanos != 0L) {
            lastStartNanos = startNanos
        }
        cancelTag = "cancel_$message"
        cancelTime = android.os.SystemClock.elapsedRealtime()
        startNanos = 0L
        stopRequested.set(false)
        Log.d(TAG, "Finalisation d'arrêt terminée ($reason)")
    }

    /**
     * Force une réinitialisation de l'état si quelque chose ne va pas
     */
    fun forceReset() {
        // Unlike cancelUpdate, this replaces the whole state with a default UpdateState, keeping
        // only lastUpdateTime and itemsUpdated, and leaves the timing and cancel markers
        // untouched.
        Log.d(TAG, "Réinitialisation forcée de l'état de mise à jour")
        resetFinalizeState()
        stopRequested.set(false)

        // Forcer une réinitialisation complète de l'état sans condition
        while (true) {
            val old = _updateState.value
            // A fresh object rather than copy, so the per-type maps and any error are also reset
            // to their defaults.
            val updated = UpdateState(
                lastUpdateTime = old.lastUpdateTime,
                itemsUpdated = old.itemsUpdated
            )
            if (_updateState.compareAndSet(old, updated)) break
        }
    }

    /**
     * Gère les mises à jour de progression reçues du service
     */
    internal fun handleProgressUpdate(progress: Int, status: String) {
        Log.d(TAG, "=== handleProgressUpdate APPELÉ ===")
        Log.d(TAG, "Status: $status")
        Log.d(TAG, "Progress: $progress")
        Log.d(TAG, "Thread actuel: ${Thread.currentThread().name}")

        // Late progress from a service that is stopping would otherwise set isRunning back to true
        // over the cleaning-up state.
        if (finalizing.get()) {
            Log.d(TAG, "Progression ignorée: arrêt en finalisation (status=$status, progress=$progress)")
            return
        }

        // Déterminer l'étape en fonction du statut
        val step = when {
            status.contains("films") -> SyncStep.UPDATING_FILMS
            status.contains("séries") -> SyncStep.UPDATING_SERIES
            status.contains("chaînes") -> SyncStep.UPDATING_CHANNELS
            status.contains("EPG") || status.contains("guide") -> SyncStep.UPDATING_EPG
            status.contains("nettoyage") -> SyncStep.CLEANING_UP
            else -> _updateState.value.currentStep
        }

        // When no start was recorded, because startUpdate did not run or a cancellation cleared
        // it, the first progress update starts the timing and clears the previous cancellation
        // markers.
        if (startNanos == 0L) {
            startNanos = android.os.SystemClock.elapsedRealtimeNanos()
            lastStartNanos = -1L
            cancelTag = null
            cancelTime = 0L
        }
        // Snapshot used only for the log line below.
        val currentState = _updateState.value
        Log.d(TAG, "État actuel avant mise à jour: isRunning=${currentState.isRunning}, status=${currentState.status}, progress=${currentState.progress}")

        while (true) {
            val old = _updateState.value
            // Each progress update overwrites isRunning, progress, status and step together; the
            // value of progress is taken as given, without clamping.
            val newState = old.copy(isRunning = true, progress = progress, status = status, currentStep = step)
            if (_updateState.compareAndSet(old, newState)) break
        }

        // Log de l'état après mise à jour
        val updatedState = _updateState.value
        Log.d(TAG, "Nouvel état après mise à jour: isRunning=${updatedState.isRunning}, status=${updatedState.status}, progress=${updatedState.progress}")
        Log.d(TAG, "État émis: ${_updateState.value}")
        Log.d(TAG, "=== FIN handleProgressUpdate ===")
    }

    internal fun launchUpdateJob(reason: String, cancellation: Boolean) {
        // Not awaited: the caller continues at once, and the work runs on the IO scope.
        scope.launch { UpdateFinishCoroutine(this@UpdateRepository, reason, cancellation).run() }
    }

    /**
     * All four sources must report idle, and the grace deadline must have passed. For example,
     * after a stop at 10000 ms this returns false until 10800 ms even with every flag clear. A
     * null service counts as not updating, and MANUAL refresh mode alone blocks it.
     */
    internal fun isSafeToSync(): Boolean {
        val nowMs = android.os.SystemClock.elapsedRealtime()
        if (nowMs < finalizeDeadline) return false

        val serviceUpdating = service?.updating == true
        val prefsUpdating = prefs.getBoolean("is_updating", false)
        val dbInUse = prefs.getBoolean("db_in_use_by_service", false)
        val manualRefresh = ModeHolder.getCurrent() == RefreshMode.MANUAL
        return !serviceUpdating && !prefsUpdating && !dbInUse && !manualRefresh
    }

    internal fun cancelIfIdle(reason: String) {
        // No-op outside finalization. When the service is still busy, nothing changes, and a later
        // poll, sync or timeout has to finish the stop.
        if (!finalizing.get()) return
        if (isSafeToSync()) {
            cancelUpdate(reason)
        }
    }

    internal fun finalizeAsync(reason: String) {
        // Does nothing unless a stop is finalizing; the work runs on the IO scope and is not
        // awaited.
        if (!finalizing.get()) return
        scope.launch { ReportMessageCoroutine(this@UpdateRepository, reason).run() }
    }

    /**
     * Runs in the caller's coroutine and may suspend for several seconds in the waits below. It
     * returns failure when no content type is allowed, when the service does not start or when an
     * exception is caught. It returns success after starting the service, or when it defers to a
     * run already in progress.
     */
    suspend fun startUpdate(options: PolicyOptions): Result<Unit> {
        Log.d(TAG, "Demande de démarrage de mise à jour avec options: $options")
        Log.d(TAG, "Service lié? $serviceBound, Service non-null? ${service != null}")

        try {
            val playlistId = SessionManager.getInstance(context).getActivePlaylistId()
            val allowed = ContentPolicyRepository(context).intersectOptions(playlistId, options)
            // Fails only when all four types are disallowed by the intersected policy;
            // keepFavorites plays no part in this check.
            if (!allowed.films && !allowed.series && !allowed.channels && !allowed.epg) {
                val msg = context.getString(R.string.content_management_update_none_allowed)
                return Result.failure(IllegalStateException(msg))
            }

            if (finalizing.get()) {
                Log.w(TAG, "Démarrage différé: arrêt précédent encore en finalisation")
                finalizeAsync("start_precheck")
            }

            val start = android.os.SystemClock.elapsedRealtime()
            // Waits for a previous stop, polling every 80 ms and giving cancelIfIdle a chance on
            // each pass. After more than 9300 ms it forces cancelUpdate, so a new start is never
            // blocked longer than that.
            while (finalizing.get()) {
                cancelIfIdle("start_precheck_loop")
                if (!finalizing.get()) break
                val elapsed = android.os.SystemClock.elapsedRealtime() - start
                if (elapsed > 9300L) {
                    cancelUpdate("start_precheck_timeout")
                    break
                }
                delay(80L)
            }

            // Vérifier si le service est connecté
            if (!serviceBound || service == null) {
                Log.w(TAG, "Service non connecté, tentative de connexion...")
                bindToService()

                // Attendre que le service se connecte ou échoue après un court délai
                delay(500)
            }

            // Vérifier si une mise à jour est déjà en cours
            if (_updateState.value.isRunning) {
                Log.w(TAG, "Une mise à jour semble déjà en cours")
                
                // Vérifier l'état réel du service
                val isServiceUpdating = service?.updating == true
                Log.d(TAG, "État du service: isUpdating=$isServiceUpdating")
                
                // Vérifier aussi l'état des SharedPreferences
                val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                val isPrefsUpdating = prefs.getBoolean("is_updating", false)
                Log.d(TAG, "État SharedPreferences: is_updating=$isPrefsUpdating")

                val coordinatorPrefs = context.getSharedPreferences("AutoUpdateCoordinator", Context.MODE_PRIVATE)
                val autoWorkerRunning = coordinatorPrefs.getBoolean("auto_worker_active", false)
                
                if (isServiceUpdating || isPrefsUpdating) {
                    Log.w(TAG, "Une mise à jour est réellement en cours, synchronisation de l'état")
                    syncWithService()
                    return Result.success(Unit)
                } else if (finalizing.get()) {
                    Log.w(TAG, "Arrêt encore en finalisation, attente avant redémarrage")
                    finalizeAsync("start_running_guard")
                    return Result.success(Unit)
                } else if (autoWorkerRunning) {
                    Log.w(TAG, "Worker auto en cours (WorkManager) - pas de redémarrage, simple synchronisation")
                    syncWithService()
                    return Result.success(Unit)
                } else {
                    Log.w(TAG, "Ni le service ni les SharedPreferences ne confirment de mise à jour en cours - réinitialisation de l'état")
                    forceReset()
                }
            }

            // Mettre à jour l'état
            Log.d(TAG, "Mise à jour de l'état vers PREPARING")
            // The new run's timing starts here, and finalization state is cleared before the state
            // turns to PREPARING.
            startNanos = android.os.SystemClock.elapsedRealtimeNanos()
            lastStartNanos = -1L
            cancelTag = null
            cancelTime = 0L
            resetFinalizeState()
            stopRequested.set(false)

            val enabledTypes = mapOf(
                ContentType.FILMS to allowed.films,
                ContentType.SERIES to allowed.series,
                ContentType.CHANNELS to allowed.channels,
                ContentType.EPG to allowed.epg
            )
            val prepStatus = context.getString(R.string.update_preparation)
            // Every per-type map is reset for all content types: counters to 0, completion to
            // false. The preparation status is set only for enabled types and left empty for the
            // others.
            while (true) {
                val old = _updateState.value
                val updated = old.copy(
                    isRunning = true,
                    progress = 0,
                    status = prepStatus,
                    currentStep = SyncStep.PREPARING,
                    error = null,
                    contentTypeProgress = ContentType.values().associateWith { 0 },
                    contentTypeCompleted = ContentType.values().associateWith { false },
                    contentTypeCurrent = ContentType.values().associateWith { 0 },
                    contentTypeTotal = ContentType.values().associateWith { 0 },
                    contentTypeStatus = ContentType.values().associateWith {
                        if (enabledTypes[it] == true) prepStatus else ""
                    },
                    contentTypeEnabled = enabledTypes
                )
                if (_updateState.compareAndSet(old, updated)) break
            }
            _updateState.tryEmit(_updateState.value)

            Log.d(TAG, "État mis à jour: isRunning=${_updateState.value.isRunning}")

            // Sauvegarder les préférences pour informer l'application que la mise à jour a commencé
            val localPrefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            // The flag is written before starting the service so that isSafeToSync and
            // syncWithService already see a run; it is rolled back below if the start fails.
            localPrefs.edit {
                putBoolean("is_updating", true)
                putString("last_update_status", context.getString(R.string.update_preparation))
                putInt("last_update_progress", 0)
            }

            // Préparer l'intent pour le service
            val intent = Intent(context, UpdateService::class.java).apply {
                action = "com.albevo.wave_iptv.UPDATE_ACTION"
                putExtra("update_films", allowed.films)
                putExtra("update_series", allowed.series)
                putExtra("update_channels", allowed.channels)
                putExtra("update_epg", allowed.epg)
                putExtra("keep_favorites", allowed.keepFavorites)
                putExtra("force_full_update", false)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            Log.d(TAG, "Intent créé avec action: ${intent.action}")
            Log.d(TAG, "Extras: films=${intent.getBooleanExtra("update_films", false)}, " +
                    "series=${intent.getBooleanExtra("update_series", false)}, " +
                    "channels=${intent.getBooleanExtra("update_channels", false)}, " +
                    "epg=${intent.getBooleanExtra("update_epg", false)}")

            // Démarrer le service
            val componentName = context.startService(intent)

            // startService returns null when the service cannot be found. It can throw when
            // background starts are not allowed, which lands in the catch below.
            if (componentName != null) {
                Log.d(TAG, "Service démarré avec succès: $componentName")
                Log.d(TAG, "Mise à jour démarrée avec options: $options")
                Log.d(TAG, "Mise Ã\u00a0 jour dÃ©marrÃ©e avec options: $allowed")
                Log.d(TAG, "Intent action: ${intent.action}")
                return Result.success(Unit)
            } else {
                Log.e(TAG, "Échec du démarrage du service")
                // Undoes the flag written above, so that the prefs and forceReset leave no trace
                // of a run that never started.
                localPrefs.edit { putBoolean("is_updating", false) }
                forceReset()
                return Result.failure(Exception("Échec du démarrage du service"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors du démarrage de la mise à jour", e)
            val detail = e.message ?: "Erreur inconnue"
            // Only the run flag, step and error are replaced; progress and status keep their last
            // values.
            while (true) {
                val old = _updateState.value
                val updated = old.copy(
                    isRunning = false,
                    currentStep = SyncStep.ERROR,
                    error = UnknownError(detail)
                )
                if (_updateState.compareAndSet(old, updated)) break
            }
            // send can suspend if the event buffer is full and no collector drains it.
            _events.send(
                ShowError(UnknownError(e.message ?: "Erreur lors du démarrage"))
            )
            return Result.failure(e)
        }
    }

    /**
     * Arrête la mise à jour en cours
     */
    suspend fun stopUpdate(): Result<Unit> {
        // With nothing running and no stop finalizing, this returns success at once and only
        // clears stopRequested.
        return try {
            val running = _updateState.value.isRunning
            if (!running && !finalizing.get()) {
                stopRequested.set(false)
                return Result.success(Unit)
            }

            Log.d(TAG, "Arrêt de la mise à jour demandé")
            stopRequested.set(true)
            // Must come before the cancel request, so that progress arriving meanwhile is already
            // dropped by handleProgressUpdate.
            beginFinalize("user_request")
            val boundService = service
            // Uses the bound service directly when possible; otherwise it falls back to a stop
            // intent, which starts the service if it is not running.
            if (boundService != null && serviceBound) {
                boundService.cancelUpdate()
                Log.d(TAG, "Arrêt demandé via le service connecté")
            } else {
                val intent = Intent(context, UpdateService::class.java).apply {
                    action = "com.albevo.wave_iptv.STOP_UPDATE"
                }
                context.startService(intent)
                Log.d(TAG, "Arrêt demandé via intent")
            }

            while (true) {
                val old = _updateState.value
                // isRunning stays true with the cleaning-up step until cancelUpdate, run later by
                // the finalizer, clears it.
                val updated = old.copy(
                    isRunning = true,
                    progress = 0,
                    status = context.getString(R.string.update_state_cleaned),
                    currentStep = SyncStep.CLEANING_UP
                )
                if (_updateState.compareAndSet(old, updated)) break
            }
            _events.send(ShowSuccess(context.getString(R.string.update_cancelled_by_user)))
            // The actual state reset happens asynchronously; this method returns success before
            // the service has stopped.
            finalizeAsync("stopUpdate")

            Log.d(TAG, "Mise à jour arrêtée")
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de l'arrêt de la mise à jour", e)
            Result.failure(e)
        }
    }

    suspend fun syncWithService() {
        // Two paths. Without a service, the prefs alone are trusted when they report a run, and a
        // stop still finalizing gets a chance to finish. With a service, the service flag and the
        // prefs flag are combined, and a missing service with prefs idle and no finalization
        // changes nothing. Any exception is only logged, so callers never see a failure.
        try {
            if (service == null) {
                val localPrefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                val prefsUpdating = isUpdatingPrefs(localPrefs)
                val prefsStatus = readStatus(localPrefs, prefsUpdating)
                val prefsProgress = readProgress(localPrefs)

                if (prefsUpdating) {
                    Log.d(TAG, "Synchronisation via SharedPreferences: isUpdating=$prefsUpdating, status=$prefsStatus, progress=$prefsProgress")
                    while (true) {
                        val old = _updateState.value
                        val updated = old.copy(
                            isRunning = true,
                            progress = prefsProgress,
                            status = prefsStatus,
                            currentStep = toPhase(prefsStatus)
                        )
                        if (_updateState.compareAndSet(old, updated)) break
                    }
                    return
                } else if (finalizing.get()) {
                    cancelIfIdle("sync_prefs")
                }
            }

            // Synchroniser l'état avec les préférences partagées
            service?.let { boundService ->
                val isUpdatingFlag = boundService.updating
                val localPrefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                val prefsUpdating = isUpdatingPrefs(localPrefs)
                // Either source reporting a run counts as updating, so an auto update flagged only
                // in the prefs keeps isRunning true.
                val syncIsUpdating = isUpdatingFlag || prefsUpdating

                val serviceStatus = readServiceStatus(boundService)
                // A non-blank service status wins; otherwise the prefs status is used, with the
                // preparation fallback applied only while updating.
                val syncStatus = if (serviceStatus.isNotBlank()) serviceStatus else readStatus(localPrefs, syncIsUpdating)
                // While the service runs, its own progress is used; after it stops, the higher
                // value wins. For example, service 40 with prefs 100 gives 100, so a finished run
                // still shows completion.
                val syncProgress = if (isUpdatingFlag) {
                    readServiceProgress(boundService)
                } else {
                    val serviceProgress = readServiceProgress(boundService)
                    val prefsProgress = readProgress(localPrefs)
                    maxOf(serviceProgress, prefsProgress)
                }

                Log.d(TAG, "Synchronisation avec le service: isUpdating=$isUpdatingFlag, status=$syncStatus, progress=$syncProgress")

                // An idle service with an empty status or zero progress carries no information.
                // The state is then left as is, except that a local isRunning is either finished
                // through the pending stop or force-reset as stale.
                if (!syncIsUpdating && (syncStatus.isEmpty() || syncProgress <= 0)) {
                    // Pas d'info significative -> ne pas écraser l'état actuel
                    if (!syncIsUpdating && _updateState.value.isRunning) {
                        if (finalizing.get()) {
                            cancelIfIdle("sync")
                        } else {
                            Log.w(TAG, "Incohérence détectée: état local dit isRunning=true mais service dit false")
                            forceReset()
                        }
                    }
                } else {
                    while (true) {
                        val oldState = _updateState.value
                        val newState = oldState.copy(
                            isRunning = syncIsUpdating,
                            progress = syncProgress,
                            status = syncStatus,
                            currentStep = if (syncIsUpdating) toPhase(syncStatus) else SyncStep.IDLE
                        )
                        if (_updateState.compareAndSet(oldState, newState)) break
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la synchronisation avec le service", e)
        }
    }

    internal fun readProgress(prefs: SharedPreferences): Int {
        // Clamped to 0..100, so a stored 150 reads as 100 and -5 reads as 0.
        val raw = prefs.getInt("last_update_progress", 0)
        return raw.coerceIn(0, 100)
    }

    internal fun readStatus(prefs: SharedPreferences, isUpdating: Boolean): String {
        // Precedence: the trimmed overall status, then the trimmed content status, then the
        // preparation string, the last only while updating; otherwise the result is empty.
        val status = prefs.getString("last_update_status", "")?.trim().orEmpty()
        if (status.isNotEmpty()) return status
        val contentStatus = prefs.getString("last_update_content_status", "")?.trim().orEmpty()
        if (contentStatus.isNotEmpty()) return contentStatus
        return if (isUpdating) context.getString(R.string.update_preparation) else ""
    }

    internal fun isUpdatingPrefs(prefs: SharedPreferences): Boolean =
        prefs.getBoolean("is_updating", false) || prefs.getBoolean("is_auto_update_in_progress", false)

    /**
     * The first match wins. The first five checks are case-sensitive and the last three ignore
     * case. Any unmatched status maps to IDLE, unlike handleProgressUpdate, which keeps the
     * current step.
     */
    private fun toPhase(status: String): SyncStep = when {
        status.contains("films") -> SyncStep.UPDATING_FILMS
        status.contains("séries") -> SyncStep.UPDATING_SERIES
        status.contains("chaînes") -> SyncStep.UPDATING_CHANNELS
        status.contains("EPG") || status.contains("guide") -> SyncStep.UPDATING_EPG
        status.contains("nettoyage") -> SyncStep.CLEANING_UP
        status.contains("terminé", ignoreCase = true) -> SyncStep.COMPLETED
        status.contains("erreur", ignoreCase = true) -> SyncStep.ERROR
        status.contains("préparation", ignoreCase = true) -> SyncStep.PREPARING
        else -> SyncStep.IDLE
    }

    // Lecture par réflexion sur le service, avec repli sur les préférences
    fun readServiceProgress(service: UpdateService): Int {
        // Looks up a public no-argument getCurrentProgress by reflection. A missing method, a
        // thrown exception, null or a non-numeric result all fall through to the service's own
        // IPTVPrefs value, which is not clamped, and finally to 0.
        val fromService = runCatching {
            (service.javaClass.getMethod("getCurrentProgress").invoke(service) as? Number)?.toInt()
        }.getOrNull()
        return fromService ?: runCatching {
            service.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getInt("last_update_progress", 0)
        }.getOrNull() ?: 0
    }

    // Lecture par réflexion sur le service, avec repli sur les préférences
    fun readServiceStatus(service: UpdateService): String {
        // Blank results from either source are treated as absent, so the result is either a
        // non-blank status or an empty string.
        val fromService = runCatching {
            (service.javaClass.getMethod("getCurrentStatus").invoke(service) as? String)?.takeIf { it.isNotBlank() }
        }.getOrNull()
        return fromService ?: runCatching {
            service.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .getString("last_update_status", "")?.takeIf { it.isNotBlank() }
        }.getOrNull() ?: ""
    }

    /**
     * Extrait le type de contenu (en minuscules) d'une clé de préférence suffixée
     */
    internal fun contentKeyFromPrefKey(key: String): String? {
        // Only suffixed keys match. For example, "last_update_content_total_Films" gives "films",
        // while the unsuffixed "last_update_content_total" or a blank suffix gives null.
        val suffix = when {
            key.startsWith("last_update_content_progress_") -> key.removePrefix("last_update_content_progress_")
            key.startsWith("last_update_content_current_") -> key.removePrefix("last_update_content_current_")
            key.startsWith("last_update_content_total_") -> key.removePrefix("last_update_content_total_")
            key.startsWith("last_update_content_completed_") -> key.removePrefix("last_update_content_completed_")
            key.startsWith("last_update_content_status_") -> key.removePrefix("last_update_content_status_")
            else -> null
        }
        return suffix?.takeIf { it.isNotBlank() }?.lowercase(Locale.ROOT)
    }

    internal fun contentTypeFromLabel(label: String): ContentType? =
        when (label.lowercase(Locale.ROOT)) {
            "films", "film", "movies", "vod" -> ContentType.FILMS
            "series", "séries", "serie", "shows" -> ContentType.SERIES
            "chaines", "chaînes", "channels", "live" -> ContentType.CHANNELS
            "epg", "guide", "guide_tv", "tvguide" -> ContentType.EPG
            else -> null
        }

    /**
     * For each field, the key suffixed with the lowercased label is read, and the unsuffixed
     * generic key is used when it is absent. A value of -1 or a blank status means missing and
     * keeps the existing map entry. Completion has no missing case and is always written, false by
     * default. For example, label "Films" reads "last_update_content_progress_films", and a stored
     * 120 is saved as 100.
     */
    internal fun saveContentProgress(contentType: ContentType, label: String) {
        val key = label.lowercase(Locale.ROOT)
        val progressKey = "last_update_content_progress_$key"
        val currentKey = "last_update_content_current_$key"
        val totalKey = "last_update_content_total_$key"
        val completedKey = "last_update_content_completed_$key"
        val statusKey = "last_update_content_status_$key"
        val progress = if (prefs.contains(progressKey)) {
            prefs.getInt(progressKey, -1)
        } else {
            prefs.getInt("last_update_content_progress", -1)
        }
        val current = if (prefs.contains(currentKey)) {
            prefs.getInt(currentKey, -1)
        } else {
            prefs.getInt("last_update_content_current", -1)
        }
        val total = if (prefs.contains(totalKey)) {
            prefs.getInt(totalKey, -1)
        } else {
            prefs.getInt("last_update_content_total", -1)
        }
        val completed = if (prefs.contains(completedKey)) {
            prefs.getBoolean(completedKey, false)
        } else {
            prefs.getBoolean("last_update_content_completed", false)
        }
        val status = if (prefs.contains(statusKey)) {
            prefs.getString(statusKey, "")
        } else {
            prefs.getString("last_update_content_status", "")
        }.orEmpty()

        // Only the entry for contentType is replaced in copies of the maps; the entries of other
        // types are carried over unchanged.
        while (true) {
            val old = _updateState.value
            val newProgress = old.contentTypeProgress.toMutableMap()
            if (progress >= 0) newProgress[contentType] = progress.coerceIn(0, 100)
            val newCompleted = old.contentTypeCompleted.toMutableMap()
            newCompleted[contentType] = completed
            val newCurrent = old.contentTypeCurrent.toMutableMap()
            if (current >= 0) newCurrent[contentType] = current
            val newTotal = old.contentTypeTotal.toMutableMap()
            if (total >= 0) newTotal[contentType] = total
            val newStatus = old.contentTypeStatus.toMutableMap()
            if (status.isNotBlank()) newStatus[contentType] = status
            val updated = old.copy(
                contentTypeProgress = newProgress,
                contentTypeCompleted = newCompleted,
                contentTypeCurrent = newCurrent,
                contentTypeTotal = newTotal,
                contentTypeStatus = newStatus
            )
            if (_updateState.compareAndSet(old, updated)) break
        }
    }

    companion object {
        private const val TAG = "UpdateRepository"

        /**
         * The unsuffixed keys that saveContentProgress falls back to; "last_update_content_type"
         * is not read in this class.
         */
        val CONTENT_PREF_KEYS = setOf(
            "last_update_content_type",
            "last_update_content_progress",
            "last_update_content_current",
            "last_update_content_total",
            "last_update_content_completed",
            "last_update_content_status"
        )

        /**
         * Volatile so that the unlocked first read in getInstance sees a fully published instance.
         */
        @Volatile
        private var instance: UpdateRepository? = null

        /**
         * Double-checked locking: the second check inside the lock returns an instance created by
         * another thread. The application context is stored, so the singleton never holds an
         * Activity, and the first context passed wins for the life of the process.
         */
        fun getInstance(context: Context): UpdateRepository {
            return instance ?: synchronized(this) {
                instance?.let { return it }
                val new = UpdateRepository(context.applicationContext)
                instance = new
                new
            }
        }
    }
}
