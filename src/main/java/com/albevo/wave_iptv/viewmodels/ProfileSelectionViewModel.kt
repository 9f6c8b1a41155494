package com.albevo.wave_iptv.viewmodels

import android.app.Application
import android.util.Log
import androidx.leanback.widget.c0_2
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.remotesync.SyncManager
import com.albevo.wave_iptv.entity.PlaylistEntity
import com.albevo.wave_iptv.entity.UserEntity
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
    @JvmField val executor: ExecutorService = Executors.newSingleThreadExecutor()

    // --- LiveData principaux ---
    /** The profiles shown in the grid (refreshProfiles). */
    @JvmField val statusLiveData = MutableLiveData<List<UserEntity>>()
    /** True once a playlist is active: the screen then closes. */
    @JvmField val loadingState = MutableLiveData(false)
    /** The playlists to choose from when the chosen profile has several. */
    @JvmField val messages = MutableLiveData<List<PlaylistEntity>?>()
    /** The profile whose playlist is being chosen. */
    @JvmField val errors = MutableLiveData<Long?>()

    // --- LiveData pour la sélection utilisateur ---
    val activeProfile = MediatorLiveData<Long>()
    /** Error messages shown as toasts. */
    @JvmField val selectedProfile = MutableLiveData<String?>()

    val isProfile = MutableLiveData(false)

    // LiveData pour la playlist sélectionnée
    @JvmField val selectedPlaylist = MediatorLiveData<Boolean>()


    // --- LiveData calculés ---
    val profiles: LiveData<List<UserEntity>>
    val selectedPlaylistIdLiveData: LiveData<Long?>
    /** The active user's playlists. */
    @JvmField val profilesLiveData: LiveData<List<PlaylistEntity>>
    /** The active playlist's name. */
    @JvmField val mediatorLiveData: LiveData<String?>

    init {
        // Récupérer les instances via AppDatabase
        val db = AppDatabase.getInstance(application)!!
        userDao = db.userDao()
        playlistDao = db.playlistDao()
        sessionRepository = SessionManager.getInstance(application)
        // Its payload is cast to PlaylistSyncMappingDao in maybePullAfterActivation.
        syncMappingDaoHolder = ChannelHistoryManager(application, 25)

        appRepository = c0_2(application, 5)
        premiumManager = SubscriptionManager.getInstance(application)

        // LiveData listeners
        profiles = statusLiveData.map { profileList ->
            if (profileList == null) Collections.emptyList() else profileList
        }

        selectedPlaylistIdLiveData = sessionRepository.activePlaylistIdData.map { playlistId -> playlistId }
        profilesLiveData = sessionRepository.activeUserIdData.switchMap { userId ->
            @Suppress("UNCHECKED_CAST")
            (playlistDao.observeByUser(userId ?: -1L) as LiveData<List<PlaylistEntity>>)
        }
        mediatorLiveData = sessionRepository.activePlaylistData.map { playlist -> (playlist as PlaylistEntity?)?.name }

        // Runs during construction, so sync starts as soon as the ViewModel is created.
        handleLoginWithUserDataSync(); // Synchronisation au démarrage
        // The grid's first fill; later results reload it the same way (ProfileSelectionCallback).
        executor.execute { refreshProfiles() }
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
                    // 2. Synchroniser les favoris et les paramètres du profil
                    SyncManager.getInstance(getApplication()).requestSync(currentUserId, sessionRepository.activePlaylistId)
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
        if (premiumManager.isSubscriptionAvailable() || hasMapping) {
            // Premium alone is not enough: a pull needs a remote playlist id, so premium without a
            // mapping only logs a skip.
            if (hasMapping) {
                val sessionId = sessionRepository.getSyncSessionId()
                val sessionArg =
                    if (sessionId == null || sessionId.trim { it <= ' ' }.isEmpty()) null else sessionId
                appRepository.W(userId, sessionArg, remotePlaylistId, false)
                    .addOnFailureListener { e: Exception -> Log.e("ProfileSelectionVM", "Pull failed", e) }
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
        Log.w(
            "ProfileSelectionVM",
            "Session mise à jour - Utilisateur: $userId, Playlist: $playlistId"
        )
        maybePullAfterActivation(userId, playlistId)
    }

    /** Reloads every profile into statusLiveData (on the executor). */
    fun refreshProfiles() {
        statusLiveData.postValue(ArrayList(userDao.listAll()))
    }

    /** Activates the profile with its only playlist. */
    fun selectPlaylistForUser(userId: Long, playlistId: Long) {
        onSessionUpdated(userId, playlistId)
    }

    override fun onCleared() {
        // Lets queued sync work finish but accepts no new tasks.
        executor.shutdown()
    }

    companion object {
        /** Ids of profiles whose delete is running. */
        @JvmField
        val activeSessions: MutableSet<Long> = Collections.newSetFromMap(ConcurrentHashMap<Long, Boolean>())
    }

}
