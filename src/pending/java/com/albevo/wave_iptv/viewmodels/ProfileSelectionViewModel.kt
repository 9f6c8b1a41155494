package com.albevo.wave_iptv.viewmodels

import android.app.Application
import android.util.Log
import androidx.leanback.widget.c0_2
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.dao.UserDao
import app.epg.ChannelHistoryManager
import app.session.SessionManager
import app.session.SubscriptionManager
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * ViewModel pour la sélection de profil, playlist et la synchronisation.
 */
open class ProfileSelectionViewModel(application: Application) : AndroidViewModel(application) {

    // --- Accès DB & repositories ---
    val userDao: UserDao
    val playlistDao: PlaylistDao
    val sessionRepository: SessionManager
    val syncMappingDaoHolder: ChannelHistoryManager
    val appRepository: c0_2
    val premiumManager: SubscriptionManager
    /**
     * Single thread: startup sync work runs serially, off the main thread.
     */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    // --- LiveData principaux ---
    private val _status = MutableLiveData<FirebaseStatus?>()
    private val mutableLoadingState = MutableLiveData(false)
    private val mutableMessages = MutableLiveData<String?>()
    private val mutableErrors = MutableLiveData<String?>()

    // --- LiveData pour la sélection utilisateur ---
    val activeProfile = MediatorLiveData<Long>()
    val selectedProfile = MediatorLiveData<Long>()

    val isProfile = MutableLiveData(false)

    // LiveData pour la playlist sélectionnée
    val selectedPlaylist = MediatorLiveData<Long>()


    // --- LiveData calculés ---
    val profiles: LiveData<List<User>>
    val selectedPlaylistIdLiveData: LiveData<Long?>

    init {
        // Récupérer les instances via AppDatabase
        val db = AppDatabase.getInstance(application)
        userDao = db.userDao()
        playlistDao = db.playlistDao()
        sessionRepository = SessionManager.getInstance(application)
        // Its payload is cast to PlaylistSyncMappingDao in maybePullAfterActivation.
        syncMappingDaoHolder = ChannelHistoryManager(application, 25)

        appRepository = c0_2(application, 5)
        premiumManager = SubscriptionManager.getInstance(application)

        // LiveData listeners
        profiles = sessionRepository.activeUserIdData.map { profileList ->
            if (profileList == null) Collections.emptyList() else profileList
        }

        selectedPlaylistIdLiveData = sessionRepository.activePlaylistIdData.map { playlistId -> playlistId }

        // Runs during construction, so sync starts as soon as the ViewModel is created.
        handleLoginWithUserDataSync(); // Synchronisation au démarrage
    }

    /**
     * ✅ Méthode pour gérer la connexion et synchroniser les données utilisateur
     */
    private fun handleLoginWithUserDataSync() {
        executor.execute {
            try {
                // 1. Récupérer l'utilisateur actuel depuis votre SessionManager
                val currentUserId = sessionRepository.activeUserId

                // -1 means no active user; then no sync is attempted.
                if (currentUserId != -1L) {
                    // 2. Synchroniser les favoris
                    val favoriteRepository = FavoritesSyncManager(getApplication())
                    // Result is only logged; failures are not surfaced to the UI.
                    favoriteRepository.startSync(this) { result ->
                        // Gérer le résultat de la synchronisation des favoris
                        when {
                            result.isSuccess -> Log.d("Sync", "Favoris synchronisés avec succès")
                            result.isFailure -> Log.e("Sync", "Échec synchronisation favoris", result.exceptionOrNull())
                        }
                    }

                    // 3. Synchroniser les données du profil
                    val userRepository = UserRepository(getApplication())
                    // The user id is narrowed to Int; an id beyond the Int range would wrap.
                    userRepository.loadAllUserSettingsFromFirestore(
                        userId = currentUserId.toInt(),
                        onComplete = { /* fermer progress */ },
                        onSuccess = {
                            Log.d("Sync", "Paramètres utilisateur synchronisés avec succès")
                        },
                        onFailure = { exception ->
                            Log.e("Sync", "Erreur synchronisation paramètres", exception)
                        }
                    )
                }
            } catch (e: Exception) {
                // Catches only exceptions thrown synchronously here; callback failures are
                // reported by their own handlers.
                Log.e("Login", "Erreur synchronisation au démarrage", e)
            }
        }
    }

    /**
     * Récupère une chaîne depuis le contexte
     */
    fun getString2(resId: Int): String {
        return getApplication<Application>().getString(resId)
    }

    /**
     * Tente un pull après activation, selon premium ou mapping existant.
     */
    fun maybePullAfterActivation(userId: Long, playlistId: Long) {
        // -1 means no playlist selected; nothing to pull.
        if (playlistId == -1L) return

        // Vérifier si un mapping existe
        val mapping =
            (syncMappingDaoHolder.payload as PlaylistSyncMappingDao).findByPlaylist(playlistId)
        val remotePlaylistId =
            if (mapping != null) mapping.remotePlaylistUuid else null
        // A blank or whitespace-only remote uuid counts as no mapping.
        val hasMapping = remotePlaylistId != null && !remotePlaylistId.trim { it <= ' ' }.isEmpty()

        // Si premium ou mapping existant → effectuer pull
        if ((premiumManager != null && premiumManager.isSubscriptionAvailable()) || hasMapping) {
            // Premium alone is not enough: a pull needs a remote playlist id, so premium without a
            // mapping only logs a skip.
            if (hasMapping) {
                val sessionId = sessionRepository.getSyncSessionId()
                val sessionArg =
                    if (sessionId == null || sessionId.trim { it <= ' ' }.isEmpty()) null else sessionId
                appRepository.W(userId, sessionArg, remotePlaylistId, false)
                    .addOnFailureListener { e -> Log.e("ProfileSelectionVM", "Pull failed", e) }
            } else {
                Log.d(
                    "ProfileSelectionVM",
                    "maybePullAfterActivation() skipped: no mapping for playlistId=$playlistId"
                )
            }
        } else {
            Log.d(
                "ProfileSelectionVM",
                "maybePullAfterActivation() skipped: non premium and no mapping"
            )
        }
    }

    /**
     * Appelle ce méthode à chaque mise à jour de session pour synchroniser pull si nécessaire.
     */
    fun onSessionUpdated(userId: Long, playlistId: Long) {
        // The session is persisted before the pull so the pull acts on the newly active user and
        // playlist.
        sessionRepository.setActiveUserAndPlaylist(userId, playlistId)
        SessionLogger.w(
            "ProfileSelectionVM",
            "Session mise à jour - Utilisateur: $userId, Playlist: $playlistId"
        )
        maybePullAfterActivation(userId, playlistId)
    }

    override fun onCleared() {
        // Lets queued sync work finish but accepts no new tasks.
        executor.shutdown()
    }

    companion object {
        private val activeSessions = Collections.newSetFromMap<User?>(ConcurrentHashMap<User?, Boolean?>())
    }

}
