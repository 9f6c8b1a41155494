/*
 * Tracks the progress of a content update carried out by UpdateService and exposes it as a
 * StateFlow of UpdateState plus a one-shot event flow. The state is fed from several places: the
 * UpdateService.UpdateCallback object, a listener on the "IPTVPrefs" keys is_updating,
 * last_update_status and last_update_progress, and syncWithService, which reads either the bound
 * service or those same preferences. startUpdate sets a PREPARING state, sends an update intent
 * and writes the preferences, while stopUpdate calls the bound service or sends a stop intent. A
 * single instance is shared through getInstance and holds the application context. Binding is
 * asynchronous, so updateService and isBound stay empty until onServiceConnected runs.
 */
package com.albevo.wave_iptv.update.repository

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.os.IBinder
import android.util.Log
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.update.model.UpdateError
import com.albevo.wave_iptv.update.model.UpdateEvent
import com.albevo.wave_iptv.update.model.UpdateOptions
import com.albevo.wave_iptv.update.model.UpdateState
import com.albevo.wave_iptv.update.model.UpdateStats
import com.albevo.wave_iptv.update.model.UpdateStep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateRepository private constructor(internal val context: Context) {

    companion object {
        private const val TAG = "UpdateRepository"

        /**
         * Volatile so that a thread reading INSTANCE outside the lock sees an instance that
         * another thread has fully published.
         */
        @Volatile
        private var INSTANCE: UpdateRepository? = null

        /**
         * Double-checked locking: the unlocked read covers the common case, and the second null
         * check inside synchronized stops two first callers from each building an instance. The
         * application context is stored so that the singleton does not keep an Activity alive.
         */
        fun getInstance(context: Context): UpdateRepository {
            Log.d(TAG, "getInstance appelé, INSTANCE actuelle: $INSTANCE")
            return INSTANCE ?: synchronized(this) {
                Log.d(TAG, "Création d'une nouvelle instance de UpdateRepository")
                INSTANCE ?: UpdateRepository(context.applicationContext).also {
                    INSTANCE = it
                    Log.d(TAG, "Nouvelle instance créée: $it")
                }
            }
        }
    }

    // État de la mise à jour
    internal val _updateState = MutableStateFlow(UpdateState())
    /**
     * Read-only view for collectors; all writes go through _updateState.update or an assignment to
     * its value.
     */
    val updateState: StateFlow<UpdateState> = _updateState.asStateFlow()

    // Events de la mise à jour
    internal val _updateEvents = Channel<UpdateEvent>(Channel.BUFFERED)
    /**
     * receiveAsFlow hands each event to one collector only, so several collectors split the events
     * between them instead of each receiving all of them; with a BUFFERED channel, send suspends
     * only once the buffer is full.
     */
    val updateEvents = _updateEvents.receiveAsFlow()

    // Service et connexion
    private var updateService: UpdateService? = null
    /**
     * Set in onServiceConnected even when the binder cast fails, so callers check both isBound and
     * updateService.
     */
    private var isBound = false
    /**
     * Coroutines launched here run on the IO dispatcher, so handlers that touch state from here
     * run off the main thread.
     */
    private val repositoryScope = CoroutineScope(Dispatchers.IO)

    // Préférences pour surveiller les changements
    private lateinit var prefs: SharedPreferences

    // Callback pour recevoir les mises à jour du service
    private val updateCallback = object : UpdateService.UpdateCallback {
        // Both overrides only log and forward to the private handlers; onServiceConnected and
        // ensureServiceConnection also call this one directly to replay the service's current
        // progress.
        override fun onProgressUpdate(status: String, progress: Int) {
            Log.d(TAG, "=== CALLBACK REÇU: onProgressUpdate ===")
            Log.d(TAG, "Status: $status, Progress: $progress")
            Log.d(TAG, "Thread: ${Thread.currentThread().name}")
            handleProgressUpdate(status, progress)
        }

        override fun onUpdateComplete(success: Boolean, message: String) {
            Log.d(TAG, "=== CALLBACK REÇU: onUpdateComplete ===")
            Log.d(TAG, "Success: $success, Message: $message")
            Log.d(TAG, "Thread: ${Thread.currentThread().name}")
            handleUpdateComplete(success, message)
        }
    }

    // Connexion au service
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.d(TAG, "onServiceConnected appelé")
            // The safe cast makes any binder that is not an app.epg.UpdateServiceBinder yield a
            // null updateService instead of throwing.
            val binder = service as? app.epg.UpdateServiceBinder
            updateService = binder?.service
            isBound = true

            updateService?.let { svc ->
                Log.d(TAG, "Ajout du callback UpdateRepository au service")
                Log.d(TAG, "Callback ajouté au service avec succès")

                // Log de l'état actuel du service
                Log.d(TAG, "État du service - isUpdating: ${svc.isUpdating()}")
                Log.d(TAG, "État du service - currentStatus: ${svc.getCurrentStatus()}")
                Log.d(TAG, "État du service - currentProgress: ${svc.getCurrentProgress()}")

                // Si une mise à jour est en cours, nous devons le communiquer immédiatement
                if (svc.isUpdating()) {
                    // When an update is already running at bind time, its current status and
                    // progress are pushed at once so the state does not wait for the next change
                    // before showing it.
                    val currentStatus = svc.getCurrentStatus()
                    val currentProgress = svc.getCurrentProgress()
                    Log.d(TAG, "Mise à jour déjà en cours, appel immédiat de handleProgressUpdate")
                    Log.d(TAG, "Status: $currentStatus, Progress: $currentProgress")
                    updateCallback.onProgressUpdate(currentStatus!!, currentProgress)
                }
            } ?: run {
                Log.e(TAG, "updateService est null après la connexion!")
            }

            Log.d(TAG, "Service connecté et callback configuré")

            // Launched on repositoryScope after the connection state above has been set.
            repositoryScope.launch(block = UpdateRepositoryServiceConnectionOnServiceConnectedClosure1x2(this@UpdateRepository))
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Only the local references are cleared here; because isBound is now false,
            // unbindFromService will not call unbindService for this connection.
            updateService = null
            isBound = false
            Log.d(TAG, "Service déconnecté et callback supprimé")
        }
    }

    // Listener pour les changements dans SharedPreferences
    private val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        Log.d(TAG, "🔍 PREFS LISTENER DÉCLENCHÉ - Clé: $key, Thread: ${Thread.currentThread().name}")
        // Keys other than the three handled here, including a null key, are ignored.
        when (key) {
            "is_updating" -> {
                val isRunning = prefs.getBoolean("is_updating", false)
                val status = prefs.getString("last_update_status", "") ?: ""
                val progress = prefs.getInt("last_update_progress", 0)

                Log.d(TAG, "🔍 is_updating changé: isRunning=$isRunning, status='$status', progress=$progress")

                // Any change of is_updating to false is reported as a successful completion, with
                // the last stored status as the message.
                if (isRunning) {
                    Log.d(TAG, "🔍 Mise à jour en cours - appel handleProgressUpdate")
                    handleProgressUpdate(status, progress)
                } else {
                    Log.d(TAG, "🔍 Mise à jour terminée - appel handleUpdateComplete")
                    handleUpdateComplete(true, status)
                }
            }
            "last_update_status", "last_update_progress" -> {
                // Status and progress writes are forwarded only while is_updating is true, so a
                // write made after an update has finished does not set isRunning back to true.
                val isRunning = prefs.getBoolean("is_updating", false)
                val status = prefs.getString("last_update_status", "") ?: ""
                val progress = prefs.getInt("last_update_progress", 0)

                Log.d(TAG, "🔍 Status/Progress changé: isRunning=$isRunning, status='$status', progress=$progress")

                if (isRunning) {
                    Log.d(TAG, "🔍 Mise à jour active - appel handleProgressUpdate")
                    handleProgressUpdate(status, progress)
                } else {
                    Log.d(TAG, "🔍 Mise à jour inactive - pas d'action")
                }
            }
        }
    }

    /**
     * The launched coroutine replays a running update from the preferences, waits 500 ms, runs the
     * UpdateRepositoryClosure1x1 block on the main thread, then waits 100 ms and calls
     * syncWithService; the listener registration below does not wait for it.
     */
    init {
        Log.d(TAG, "UpdateRepository créé - Instance: $this")

        // Observer les changements d'état de mise à jour
        observeLegacyUpdateState()

        // IMPORTANT: Synchroniser avec les SharedPreferences au démarrage
        repositoryScope.launch {
            // Vérifier l'état dans SharedPreferences
            val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            val isUpdating = prefs.getBoolean("is_updating", false)

            // A running flag with an empty status is skipped, so the state is never set to running
            // with a blank status line.
            if (isUpdating) {
                val status = prefs.getString("last_update_status", "") ?: ""
                val progress = prefs.getInt("last_update_progress", 0)

                Log.d(TAG, "Mise à jour détectée via SharedPreferences: status=$status, progress=$progress")

                // Seulement si le status n'est pas vide
                if (status.isNotEmpty()) {
                    // Appeler handleProgressUpdate pour synchroniser l'état
                    handleProgressUpdate(status, progress)
                }
            }

            // Attendre 500ms après le démarrage du repository
            delay(500)

            // withContext suspends this coroutine until the block has finished on the main thread.
            withContext(Dispatchers.Main, UpdateRepositoryClosure1x1(this@UpdateRepository))

            // Puis synchroniser avec le service
            delay(100)
            syncWithService()
        }

        // Enregistrer le listener des préférences
        prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        // The listener is registered only after prefs is assigned, because it reads that field.
        // Android keeps such listeners by weak reference, and holding it in a field of the
        // singleton keeps it reachable.
        prefs.registerOnSharedPreferenceChangeListener(prefsListener)
        Log.d(TAG, "🔍 PrefsListener ENREGISTRÉ sur IPTVPrefs - Instance: $this")
    }

    /**
     * Starting the service as a foreground service before binding lets it keep running after this
     * connection is unbound. The binding result only arrives later, in onServiceConnected; a false
     * result or an exception is only logged, and the method returns without reporting it.
     */
    internal fun bindToService() {
        Log.d(TAG, "bindToService appelé - Thread: ${Thread.currentThread().name}")
        try {
            val intent = Intent(context, UpdateService::class.java)

            // Démarrer le service explicitement au premier plan
            val startResult = androidx.core.content.ContextCompat.startForegroundService(context, intent)
            Log.d(TAG, "Service démarré (foreground): $startResult")

            // Ensuite, se connecter au service
            val result = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
            Log.d(TAG, "bindService result: $result")
            if (!result) {
                Log.e(TAG, "Échec de la liaison au service!")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la connexion au service", e)
        }
    }

    /**
     * Replays the service's running progress when already bound, otherwise tries to bind; after a
     * bind attempt, the state changes only once onServiceConnected runs.
     */
    fun ensureServiceConnection() {
        Log.d(TAG, "ensureServiceConnection appelé")
        val service = updateService
        if (isBound && service != null) {
            Log.d(TAG, "Réajout du callback au service pour s'assurer qu'il est bien enregistré")
            Log.d(TAG, "Callback réajouté avec succès")

            // Vérifier si une mise à jour est en cours
            if (service.isUpdating()) {
                Log.d(TAG, "Mise à jour en cours détectée, synchronisation")
                updateCallback.onProgressUpdate(
                    service.getCurrentStatus(),
                    service.getCurrentProgress()
                )
            }
        } else {
            // Si le service n'est pas connecté, essayer de se connecter
            Log.d(TAG, "Service non connecté, tentative de connexion")
            bindToService()
        }
    }

    /**
     * Marks the update as running and maps the status text to a step. The first keyword that
     * matches wins, so "Mise à jour des films et séries" gives UPDATING_FILMS. Text with no
     * keyword, such as "Préparation de la mise à jour...", keeps the current step. The matching
     * here is case-sensitive and has no completed, error or preparing branches, unlike
     * determineStepFromStatus.
     */
    private fun handleProgressUpdate(status: String, progress: Int) {
        Log.d(TAG, "=== handleProgressUpdate APPELÉ ===")
        Log.d(TAG, "Status: $status")
        Log.d(TAG, "Progress: $progress")
        Log.d(TAG, "Thread actuel: ${Thread.currentThread().name}")

        val step = when {
            status.contains("films") -> UpdateStep.UPDATING_FILMS
            status.contains("séries") -> UpdateStep.UPDATING_SERIES
            status.contains("chaînes") -> UpdateStep.UPDATING_CHANNELS
            status.contains("EPG") || status.contains("guide") -> UpdateStep.UPDATING_EPG
            status.contains("nettoyage") -> UpdateStep.CLEANING_UP
            else -> _updateState.value.currentStep
        }

        Log.d(TAG, "État actuel avant mise à jour: isRunning=${_updateState.value.isRunning}, status=${_updateState.value.status}, progress=${_updateState.value.progress}")

        // update applies the copy atomically, so concurrent calls from the IO scope and the
        // preferences listener do not overwrite each other's fields.
        _updateState.update { current ->
            current.copy(
                isRunning = true,
                progress = progress,
                status = status,
                currentStep = step
            )
        }

        Log.d(TAG, "Nouvel état après mise à jour: isRunning=${_updateState.value.isRunning}, status=${_updateState.value.status}, progress=${_updateState.value.progress}")
        Log.d(TAG, "État émis: ${_updateState.value}")
        Log.d(TAG, "=== FIN handleProgressUpdate ===")
    }

    /**
     * Only launches the UpdateRepositoryHandleUpdateCompleteClosure block on repositoryScope,
     * passing success and message, so the caller returns before that block has run.
     */
    private fun handleUpdateComplete(success: Boolean, message: String) {
        repositoryScope.launch(block = UpdateRepositoryHandleUpdateCompleteClosure(success, message, this))
    }

    /**
     * Binds if needed, refuses to start a second run when the service or the preferences confirm
     * one is already running, then sets PREPARING, sends the update intent and records the run in
     * the preferences. Any exception becomes an ERROR state, a ShowError event and a failed
     * Result.
     */
    suspend fun startUpdate(options: UpdateOptions): Result<Unit> {
        return try {
            Log.d(TAG, "Demande de démarrage de mise à jour avec options: $options")
            Log.d(TAG, "Service lié? $isBound, Service non-null? ${updateService != null}")

            // Vérifier d'abord si le service est connecté
            if (!isBound || updateService == null) {
                // bindToService returns before the connection exists; the 500 ms wait gives
                // onServiceConnected a chance to run, and the code below still works if
                // updateService is null by then.
                Log.w(TAG, "Service non connecté, tentative de connexion...")
                bindToService()

                // Attendre un peu pour que la connexion s'établisse
                delay(500)
            }

            // Vérifier si une mise à jour est déjà en cours
            if (_updateState.value.isRunning) {
                // A local isRunning flag is not trusted on its own: it is checked against the
                // service and against the preferences before anything is decided.
                Log.w(TAG, "Une mise à jour semble déjà en cours")

                // Vérifier à la fois l'état du service et SharedPreferences
                val serviceIsUpdating = updateService?.isUpdating() ?: false
                Log.d(TAG, "État du service: isUpdating=$serviceIsUpdating")

                val prefsIsUpdating = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .getBoolean("is_updating", false)
                Log.d(TAG, "État SharedPreferences: is_updating=$prefsIsUpdating")

                // A confirmed running update ends the call with success after a sync, without
                // sending a new start intent.
                if (serviceIsUpdating || prefsIsUpdating) {
                    // Mise à jour réellement en cours, synchroniser l'état
                    Log.w(TAG, "Une mise à jour est réellement en cours, synchronisation de l'état")
                    syncWithService()
                    return Result.success(Unit)
                } else {
                    // Aucune mise à jour confirmée, réinitialiser
                    Log.w(TAG, "Ni le service ni les SharedPreferences ne confirment de mise à jour en cours - réinitialisation de l'état")
                    // No source confirms the run, so the state is cleared and the call goes on to
                    // start a new update.
                    forceResetState()
                }
            }

            // Activer l'état "en cours" AVANT d'envoyer au service
            Log.d(TAG, "Mise à jour de l'état vers PREPARING")

            // The running state is set before the intent is sent, so the UI shows the preparation
            // step at once; the failure branches below clear it again.
            _updateState.update { current ->
                current.copy(
                    isRunning = true,
                    progress = 0,
                    status = "Préparation de la mise à jour...",
                    currentStep = UpdateStep.PREPARING,
                    error = null
                )
            }

            _updateState.value = _updateState.value

            Log.d(TAG, "État mis à jour: isRunning=${_updateState.value.isRunning}")

            // Créer l'intent pour le service
            val intent = Intent(context, UpdateService::class.java).apply {
                // Matched by UpdateService to tell a start request apart from the STOP_UPDATE
                // action used in stopUpdate.
                action = "com.albevo.wave_iptv.UPDATE_ACTION"
                putExtra("update_films", options.updateFilms)
                putExtra("update_series", options.updateSeries)
                putExtra("update_channels", options.updateChannels)
                putExtra("update_epg", options.updateEPG)
                putExtra("keep_favorites", options.keepFavorites)
                putExtra("force_full_update", options.forceFullUpdate)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            Log.d(TAG, "Intent créé avec action: ${intent.action}")
            Log.d(TAG, "Extras: films=${intent.getBooleanExtra("update_films", false)}, " +
                    "series=${intent.getBooleanExtra("update_series", false)}, " +
                    "channels=${intent.getBooleanExtra("update_channels", false)}, " +
                    "epg=${intent.getBooleanExtra("update_epg", false)}")

            // A null component means the service could not be found; the running state set above
            // is cleared and the prefs are only written once the service has started.
            val component = context.startService(intent)

            if (component != null) {
                Log.d(TAG, "Service démarré avec succès: $component")
                // Écrire immédiatement dans SharedPreferences
                context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().apply {
                    // apply writes asynchronously, and each changed key fires prefsListener;
                    // is_updating set to true leads to handleProgressUpdate with the preparation
                    // text, which matches no keyword there, so the PREPARING step is kept.
                    putBoolean("is_updating", true)
                    putString("last_update_status", "Préparation de la mise à jour...")
                    putInt("last_update_progress", 0)
                    apply()
                }
            } else {
                Log.e(TAG, "Échec du démarrage du service")
                forceResetState()
                return Result.failure(Exception("Échec du démarrage du service"))
            }


            Log.d(TAG, "Mise à jour démarrée avec options: $options")
            Log.d(TAG, "Intent action: ${intent.action}")
            Result.success(Unit)

        } catch (e: Exception) {
            // The error state keeps the progress and status fields of the failed attempt and only
            // clears isRunning.
            Log.e(TAG, "Erreur lors du démarrage de la mise à jour", e)

            // Réinitialiser l'état en cas d'erreur
            _updateState.update { current ->
                current.copy(
                    isRunning = false,
                    currentStep = UpdateStep.ERROR,
                    error = UpdateError.UnknownError(e.message ?: "Erreur inconnue")
                )
            }

            _updateEvents.send(
                UpdateEvent.ShowError(
                    UpdateError.UnknownError(e.message ?: "Erreur lors du démarrage")
                )
            )
            Result.failure(e)
        }
    }

    /**
     * Does nothing and returns success when the local state is not running, whatever the service
     * itself is doing.
     */
    suspend fun stopUpdate(): Result<Unit> {
        return try {
            if (_updateState.value.isRunning) {
                Log.d(TAG, "Arrêt de la mise à jour demandé")

                // Si le service est connecté, utiliser la méthode directe
                if (updateService != null && isBound) {
                    // The bound service is stopped directly; without a binding, the STOP_UPDATE
                    // intent sent through startService reaches it instead.
                    updateService?.stopUpdate()
                    Log.d(TAG, "Arrêt demandé via le service connecté")
                } else {
                    // Sinon, envoyer un intent STOP
                    val intent = Intent(context, UpdateService::class.java).apply {
                        action = "com.albevo.wave_iptv.STOP_UPDATE"
                    }
                    context.startService(intent)
                    Log.d(TAG, "Arrêt demandé via intent")
                }

                // Mettre à jour l'état local immédiatement
                _updateState.update { current ->
                    current.copy(
                        isRunning = false,
                        progress = 0,
                        status = "Mise à jour arrêtée",
                        currentStep = UpdateStep.IDLE
                    )
                }

                _updateEvents.send(UpdateEvent.ShowSuccess("Mise à jour arrêtée"))
                Log.d(TAG, "Mise à jour arrêtée")
                Result.success(Unit)
            } else {
                Result.success(Unit)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de l'arrêt de la mise à jour", e)
            Result.failure(e)
        }
    }

    /**
     * Clears only the error, leaving progress, status and step as they are.
     */
    fun clearError() {
        _updateState.update { it.copy(error = null) }
    }

    // Synchroniser l'état avec le service
    suspend fun syncWithService() {
        // Without a service, a running update stored in the preferences is applied and the method
        // returns. Otherwise the service's isUpdating, status and progress are copied into the
        // state. If there is no service and the preferences show no running update, the let below
        // is skipped and the state stays unchanged. Exceptions are logged and not rethrown.
        try {
            if (updateService == null) {
                // Si pas de service, utiliser SharedPreferences comme fallback
                val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                val isUpdating = prefs.getBoolean("is_updating", false)
                val status = prefs.getString("last_update_status", "") ?: ""
                val progress = prefs.getInt("last_update_progress", 0)

                if (isUpdating && status.isNotEmpty()) {
                    Log.d(TAG, "Synchronisation via SharedPreferences: isUpdating=$isUpdating, status=$status, progress=$progress")

                    _updateState.update { current ->
                        current.copy(
                            isRunning = true,
                            progress = progress,
                            status = status,
                            currentStep = determineStepFromStatus(status)
                        )
                    }

                    return
                }
            }

            updateService?.let { service ->
                val isUpdating = service.isUpdating()
                val status = service.getCurrentStatus()
                val progress = service.getCurrentProgress()

                Log.d(TAG, "Synchronisation avec le service: isUpdating=$isUpdating, status=$status, progress=$progress")

                // Service inactif sans état récent: vérifier la cohérence locale
                if (!isUpdating) {
                    // An idle service with an empty status or a progress of 0 or less only resets
                    // a local state that says running, and otherwise leaves the state alone; an
                    // idle service at "Terminé" with progress 100 falls through and sets isRunning
                    // false, step IDLE, with that status kept.
                    if (status!!.isEmpty() || progress <= 0) {
                        if (!isUpdating && _updateState.value.isRunning) {
                            Log.w(TAG, "Incohérence détectée: état local dit isRunning=true mais service dit false")
                            forceResetState()
                        }
                        return@let
                    }
                }

                // For an idle service, the step is forced to IDLE whatever the status text says.
                _updateState.update { current ->
                    current.copy(
                        isRunning = isUpdating,
                        progress = progress,
                        status = status!!,
                        currentStep = if (isUpdating) determineStepFromStatus(status!!) else UpdateStep.IDLE
                    )
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur lors de la synchronisation avec le service", e)
        }
    }

    /**
     * Checks go from top to bottom and the first match wins: "Préparation des films" gives
     * UPDATING_FILMS, not PREPARING. Only the last three checks ignore case, and "Mise à jour
     * terminée" gives COMPLETED because it contains "terminé". Text that matches nothing gives
     * IDLE.
     */
    private fun determineStepFromStatus(status: String): UpdateStep {
        return when {
            status.contains("films") -> UpdateStep.UPDATING_FILMS
            status.contains("séries") -> UpdateStep.UPDATING_SERIES
            status.contains("chaînes") -> UpdateStep.UPDATING_CHANNELS
            status.contains("EPG") || status.contains("guide") -> UpdateStep.UPDATING_EPG
            status.contains("nettoyage") -> UpdateStep.CLEANING_UP
            status.contains("terminé", ignoreCase = true) -> UpdateStep.COMPLETED
            status.contains("erreur", ignoreCase = true) -> UpdateStep.ERROR
            status.contains("préparation", ignoreCase = true) -> UpdateStep.PREPARING
            else -> UpdateStep.IDLE
        }
    }

    /**
     * Public entry point to forceResetState.
     */
    fun resetUpdateState() {
        Log.d(TAG, "Réinitialisation manuelle de l'état de mise à jour")
        forceResetState()
    }

    /**
     * Builds a new UpdateState instead of copying it, so every field not listed here takes its
     * default value; lastUpdateTime and itemsUpdated are carried over from the current state.
     */
    private fun forceResetState() {
        Log.d(TAG, "Réinitialisation forcée de l'état de mise à jour")
        _updateState.update { current ->
            UpdateState(
                isRunning = false,
                progress = 0,
                status = "",
                currentStep = UpdateStep.IDLE,
                error = null,
                lastUpdateTime = current.lastUpdateTime, // Préserver l'historique
                itemsUpdated = current.itemsUpdated
            )
        }
    }

    // Volontairement vide
    private fun observeLegacyUpdateState() {}

    /**
     * The isBound guard keeps unbindService from being called on a connection that is not bound,
     * which Android rejects with an exception. updateService is not cleared here, but with isBound
     * false, startUpdate and ensureServiceConnection will bind again.
     */
    fun unbindFromService() {
        if (isBound) {
            context.unbindService(serviceConnection)
            isBound = false
            Log.d(TAG, "Service délié et callback supprimé")
        }
    }

    // Obtenir des statistiques
    fun getUpdateStats(): UpdateStats {
        // Returns the itemsUpdated field of the current state, which is the same value that
        // forceResetState preserves.
        return _updateState.value.itemsUpdated
    }

    fun unregisterPrefsListener() {
        // prefs is always assigned in init before any caller can reach this point, so the lateinit
        // field is set here.
        prefs.unregisterOnSharedPreferenceChangeListener(prefsListener)
    }
}
