package com.albevo.wave_iptv

import android.util.Log
import androidx.collection.LruCache
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Gestionnaire de cache pour les chaînes TV et les données associées.
 * Ce singleton gère le cache des chaînes TV, la navigation, le mode favoris,
 * et le cache EPG. Tous les caches sont isolés par userId et playlistId.
 */
object ChannelCache {
    private const val TAG = "ChannelCache"
    /**
     * Two hours in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000 ms. getEpgForChannel drops an EPG
     * entry once it is older than this.
     */
    private const val CACHE_TTL = 2 * 60 * 60 * 1000L
    private const val PAGE_SIZE = 20

    private val _currentGroupLiveData = MutableLiveData<String?>()
    val currentGroupLiveData: LiveData<String?> = _currentGroupLiveData

    private val _channelsLiveData = MutableLiveData<List<ChaineTVEntity>>()
    val channelsLiveData: LiveData<List<ChaineTVEntity>> = _channelsLiveData

    private val _currentChannelIndexLiveData = MutableLiveData<Int>()
    val currentChannelIndexLiveData: LiveData<Int> = _currentChannelIndexLiveData

    private val _lastSelectedChannelIdLiveData = MutableLiveData<String?>()
    val lastSelectedChannelIdLiveData: LiveData<String?> = _lastSelectedChannelIdLiveData

    private var currentGroup: String? = null
    private var channels: List<ChaineTVEntity> = emptyList()
    private var currentChannelIndex: Int = -1
    private var lastSelectedChannelId: String? = null
    /**
     * -1 means no group is selected. It starts at -1 so the favorites check in setCurrentGroup is
     * false by default.
     */
    private var lastSelectedGroupId: Long? = -1L
    var isFavoritesMode: Boolean = false
        private set
    private var originalGroupForFavorites: String? = null

    private var currentUserId: Long = -1L
    private var currentPlaylistId: Long = -1L

    private val paginatedCache = mutableMapOf<String, MutableList<List<ChaineTVEntity>>>()
    private val channelTvgIdIndex = mutableMapOf<String, ChaineTVEntity>()
    private val channelPositionIndex = mutableMapOf<String, Int>()
    /**
     * Public and mutable, so other code can change this index outside setChannels.
     */
    val channelInternalIdIndex = mutableMapOf<String, Int>()
    private val epgCache = LruCache<String, List<EPGEntity>>(100)
    private val cacheTimestamps = mutableMapOf<String, Long>()

    private fun generateCacheKey(baseKey: String): String {
        // Every cache key is prefixed with the session, so the same group or tvgId under another
        // user or playlist never collides. For example, user 7, playlist 3 and base key "Sports"
        // give "7_3_Sports".
        val key = "${currentUserId}_${currentPlaylistId}_$baseKey"
        Log.v(TAG, "generateCacheKey: '$baseKey' -> '$key'")
        return key
    }

    /**
     * Vérifie si la session actuelle est valide
     * @return true si la session est valide, false sinon
     */
    private fun isSessionValid(): Boolean {
        // A session is valid only when both ids have been set away from -1.
        val isValid = currentUserId != -1L && currentPlaylistId != -1L
        if (!isValid) {
            Log.w(TAG, "isSessionValid: Session INVALIDE - currentUserId=$currentUserId, currentPlaylistId=$currentPlaylistId")
        }
        return isValid
    }

    /**
     * Définit la session active pour les caches
     * @param userId L'ID de l'utilisateur
     * @param playlistId L'ID de la playlist
     */
    fun setActiveSession(userId: Long, playlistId: Long) {
        Log.d(TAG, "=== setActiveSession CALLED ===")
        Log.d(TAG, "setActiveSession: Paramètres reçus - userId=$userId, playlistId=$playlistId")
        Log.d(TAG, "setActiveSession: Session actuelle - currentUserId=$currentUserId, currentPlaylistId=$currentPlaylistId")

        if (currentUserId != userId || currentPlaylistId != playlistId) {
            Log.w(TAG, "setActiveSession: CHANGEMENT DE SESSION détecté!")
            Log.w(TAG, "setActiveSession: Ancienne session ($currentUserId, $currentPlaylistId) -> Nouvelle session ($userId, $playlistId)")

            // The old session's caches are cleared before the new ids are stored. Otherwise
            // entries keyed under the old prefix would stay in memory, unused.
            clearAllCaches()

            currentUserId = userId
            currentPlaylistId = playlistId
            Log.i(TAG, "setActiveSession: Session mise à jour et caches vidés pour utilisateur $userId, playlist $playlistId")
        } else {
            Log.d(TAG, "setActiveSession: Session inchangée, pas de vidage de cache nécessaire")
        }
        Log.d(TAG, "=== setActiveSession FINISHED ===")
    }

    /**
     * Définit le groupe actuel de chaînes
     * @param group Le nom du groupe de chaînes
     */
    fun setCurrentGroup(group: String?) {
        Log.d(TAG, "=== setCurrentGroup CALLED ===")
        Log.d(TAG, "setCurrentGroup: Paramètre reçu - group='$group'")
        Log.d(TAG, "setCurrentGroup: Groupe actuel - currentGroup='$currentGroup'")

        if (!isSessionValid()) {
            Log.e(TAG, "setCurrentGroup: Session invalide, opération IGNORÉE")
            return
        }

        // Cas spécial Favoris: forcer une clé stable
        val favoritesGroupId = -999L
        // In favorites mode, or when the last selected group id is the favorites marker -999, the
        // requested group is ignored. currentGroup is pinned to "groupId:-999", so favorites pages
        // always share one cache key.
        if (!isFavoritesMode && lastSelectedGroupId != favoritesGroupId) {
            if (currentGroup != group) {
                Log.i(TAG, "setCurrentGroup: CHANGEMENT DE GROUPE détecté!")
                Log.i(TAG, "setCurrentGroup: Ancien groupe '$currentGroup' -> Nouveau groupe '$group' pour session ($currentUserId, $currentPlaylistId)")
                currentGroup = group
                _currentGroupLiveData.postValue(group)
                // Réinitialiser les chaînes pour le nouveau groupe
                setChannels(emptyList())
            } else {
                Log.d(TAG, "setCurrentGroup: Groupe inchangé ('$group'), aucune action")
            }
            Log.d(TAG, "=== setCurrentGroup FINISHED ===")
            return
        }

        // En mode favoris, s'assurer d'utiliser une clé stable
        val stableKey = "groupId:$favoritesGroupId"
        if (currentGroup != stableKey) {
            Log.i(TAG, "setCurrentGroup: Forcer clé de groupe FAVORIS stable -> '$stableKey'")
            currentGroup = stableKey
            _currentGroupLiveData.postValue(stableKey)
        } else {
            Log.d(TAG, "setCurrentGroup: Déjà en clé FAVORIS stable, aucune action")
        }
        Log.d(TAG, "=== setCurrentGroup FINISHED ===")
    }

    /**
     * Définit les chaînes disponibles
     * @param channelList La liste des chaînes à mettre en cache
     */
    fun setChannels(channelList: List<ChaineTVEntity>) {
        Log.d(TAG, "=== setChannels CALLED ===")
        Log.d(TAG, "setChannels: Paramètre reçu - ${channelList.size} chaînes")

        if (!isSessionValid()) {
            Log.e(TAG, "setChannels: Session invalide, opération IGNORÉE")
            return
        }

        // Filtrer les chaînes masquées (isHidden = true) pour l'interface utilisateur
        // Les chaînes masquées n'apparaissent pas dans la liste d'affichage
        // Cela garantit aussi que l'indexation utilise la même liste filtrée
        val filteredChannels = channelList.filter { channel -> !channel.isHidden }
        if (filteredChannels.size != channelList.size) {
            val hiddenCount = channelList.size - filteredChannels.size
            Log.d(TAG, "setChannels: $hiddenCount chaînes filtrées car masquées")
        }

        if (filteredChannels.isNotEmpty()) {
            Log.d(TAG, "setChannels: Première chaîne - ID=${filteredChannels[0].id}, nom='${filteredChannels[0].nom}', tvgId='${filteredChannels[0].tvgId}'")
            if (filteredChannels.size > 1) {
                Log.d(TAG, "setChannels: Dernière chaîne - ID=${filteredChannels.last().id}, nom='${filteredChannels.last().nom}', tvgId='${filteredChannels.last().tvgId}'")
            }
        }

        Log.i(TAG, "setChannels: Mise à jour avec ${filteredChannels.size} chaînes visibles pour session ($currentUserId, $currentPlaylistId), groupe '$currentGroup'")

        // The new list is assigned before the index and selection are adjusted.
        // setLastSelectedChannelId and setCurrentChannelIndex search `channels`, so they must see
        // the filtered list, not the old one.
        this.channels = filteredChannels

        // Gestion cohérente des index et de l'état
        if (filteredChannels.isEmpty()) {
            // Liste vide : réinitialiser tout état
            currentChannelIndex = -1
            Log.d(TAG, "setChannels: Liste vide, réinitialisation de l'index à -1")
            _currentChannelIndexLiveData.postValue(currentChannelIndex)

            // Effacer aussi l'ID sélectionné si la liste devient vide
            Log.d(TAG, "setChannels: Liste vide, effacement de lastSelectedChannelId")
            setLastSelectedChannelId(null)
        } else if (currentChannelIndex >= filteredChannels.size || currentChannelIndex < 0) {
            // Index invalide : réinitialiser à 0 ET mettre à jour l'ID de la chaîne sélectionnée
            Log.w(TAG, "setChannels: Index ${currentChannelIndex} invalide pour liste de ${filteredChannels.size} éléments, réinitialisation à 0")
            currentChannelIndex = 0
            _currentChannelIndexLiveData.postValue(currentChannelIndex)

            // Mettre à jour aussi l'ID de la chaîne sélectionnée
            val firstChannelId = filteredChannels[0].id
            val firstChannelIdStr = firstChannelId.toString()
            Log.d(TAG, "setChannels: Mise à jour lastSelectedChannelId vers '$firstChannelIdStr' (premier de la liste)")
            // currentChannelIndex is already 0 here, so the lookup inside setLastSelectedChannelId
            // finds index 0 and does not call setCurrentChannelIndex again.
            setLastSelectedChannelId(firstChannelIdStr)
        } else {
            // Index valide : conserver l'état actuel
            Log.d(TAG, "setChannels: Index ${currentChannelIndex} valide, conservation de l'index et de l'ID de chaîne actuels")
            // Ne pas toucher à lastSelectedChannelId car l'index est valide
        }
        _channelsLiveData.postValue(filteredChannels)

        // Reconstruire les index pour la recherche par tvgId
        Log.d(TAG, "setChannels: Reconstruction des index...")
        // The three indexes are rebuilt from the filtered list, so their positions match
        // `channels`. Hidden channels and channels with a null or blank tvgId get no entry. If two
        // channels share a tvgId, the later one overwrites the earlier.
        channelTvgIdIndex.clear()
        channelPositionIndex.clear()
        channelInternalIdIndex.clear()
        filteredChannels.forEachIndexed { position, channel ->
            channel.tvgId?.let { tvgId ->
                if (tvgId.isNotBlank()) {
                    channelTvgIdIndex[tvgId] = channel
                    channelPositionIndex[tvgId] = position
                    channelInternalIdIndex[tvgId] = channel.id
                    Log.v(TAG, "setChannels: Index ajouté - tvgId='$tvgId' -> position=$position, internalId=${channel.id}")
                } else {
                    Log.w(TAG, "setChannels: Chaîne ${channel.nom} (ID ${channel.id}) a un tvgId vide")
                }
            } ?: run {
                Log.w(TAG, "setChannels: Chaîne ${channel.nom} (ID ${channel.id}) a un tvgId null")
            }
        }
        Log.i(TAG, "setChannels: Index reconstruits avec ${channelTvgIdIndex.size} entrées")

        // Mettre à jour le cache paginé si on a un groupe actuel
        currentGroup?.let { group ->
            val key = generateCacheKey(group)
            Log.d(TAG, "setChannels: Mise à jour du cache paginé pour clé '$key'")
            val groupCache = paginatedCache.computeIfAbsent(key, ChannelCacheSetChannelsClosure2x1)
            // Ceiling division gives the page count. For 45 channels, (45 + 19) / 20 = 3 pages
            // covering indices 0–19, 20–39 and 40–44. An empty list gives 0 pages, so the group
            // cache ends up empty.
            val totalPages = (filteredChannels.size + PAGE_SIZE - 1) / PAGE_SIZE
            // Existing pages for this key are dropped, so a shorter new list leaves no stale
            // trailing pages.
            groupCache.clear()
            for (i in 0 until totalPages) {
                val start = i * PAGE_SIZE
                val end = minOf(start + PAGE_SIZE, filteredChannels.size)
                if (start < filteredChannels.size) {
                    // Each page is a subList view over filteredChannels, not a separate copy.
                    groupCache.add(filteredChannels.subList(start, end))
                }
            }
            Log.i(TAG, "setChannels: Cache paginé mis à jour pour '$group' avec ${groupCache.size} pages (session $currentUserId, $currentPlaylistId)")
        }
        Log.d(TAG, "=== setChannels FINISHED ===")
    }

    /**
     * Obtient la page spécifiée de chaînes pour un groupe donné
     * @param groupId L'ID du groupe de chaînes
     * @param page Le numéro de page à récupérer
     * @return Liste des chaînes pour la page demandée
     */
    fun getChannelsPage(groupId: String?, page: Int): List<ChaineTVEntity> {
        Log.d(TAG, "getChannelsPage: groupId='$groupId', page=$page")
        if (!isSessionValid() || groupId == null) {
            Log.w(TAG, "getChannelsPage: Session invalide ou groupId null -> liste vide")
            return emptyList()
        }
        val key = generateCacheKey(groupId)
        // getOrNull returns null for a page past the end or below zero. The code then falls back
        // to slicing the full list.
        val cachedPage = paginatedCache[key]?.getOrNull(page)
        if (cachedPage != null) {
            Log.d(TAG, "getChannelsPage: Page $page trouvée en cache pour '$groupId' (session $currentUserId, $currentPlaylistId)")
            return cachedPage
        }
        // Fallback si page non trouvée mais groupe courant correspond
        if (currentGroup == groupId) {
            // Page n starts at n * 20. For example, page 2 of 45 channels is indices 40–44. A
            // start at or beyond the list size yields an empty page.
            val start = page * PAGE_SIZE
            val end = minOf(start + PAGE_SIZE, channels.size)
            val pageChannels = if (start < channels.size) {
                val retrievedChannels = channels.subList(start, end)
                Log.d(TAG, "getChannelsPage: Page $page chargée depuis la liste complète pour '$groupId'")
                // Stocker en cache pour éviter de recalculer
                val groupCache = paginatedCache.computeIfAbsent(key, ChannelCacheGetChannelsPageClosure2)
                // When the group cache holds exactly `page` entries, the slice is appended as entry
                // `page`. When it holds more, the existing entry is replaced; when fewer, the slice
                // is not cached.
                if (groupCache.size == page) {
                    groupCache.add(retrievedChannels)
                } else if (groupCache.size > page) {
                    groupCache[page] = retrievedChannels // Replace if exists
                }
                retrievedChannels
            } else {
                Log.w(TAG, "getChannelsPage: Index de début $start >= taille liste ${channels.size}")
                emptyList()
            }
            return pageChannels
        }
        Log.w(TAG, "getChannelsPage: Page $page non trouvée ou groupe '$groupId' non courant")
        return emptyList()
    }

    /**
     * Obtient la prochaine chaîne dans la séquence actuelle
     * @return La prochaine chaîne ou null si indisponible
     */
    fun getNextChannel(): ChaineTVEntity? {
        Log.d(TAG, "=== getNextChannel CALLED ===")
        Log.d(TAG, "getNextChannel: Mode=${if (isFavoritesMode) "FAVORIS" else "GROUPE"}, taille=${channels.size}")

        if (!isSessionValid() || channels.isEmpty()) {
            Log.w(TAG, "getNextChannel: Session invalide ou liste vide, retour null")
            return null
        }
        // Moving next wraps around. With 5 channels, index 4 goes to 0. With no selection (-1),
        // the first channel is chosen.
        val nextIndex = if (currentChannelIndex == -1) 0 else (currentChannelIndex + 1) % channels.size
        Log.d(TAG, "getNextChannel: Index actuel $currentChannelIndex -> Index suivant $nextIndex")
        setCurrentChannelIndex(nextIndex)
        val nextChannel = channels.getOrNull(nextIndex)

        if (nextChannel != null) {
            Log.i(TAG, "getNextChannel: Chaîne suivante - ID=${nextChannel.id}, nom='${nextChannel.nom}'")
        } else {
            Log.e(TAG, "getNextChannel: Chaîne suivante NULL à l'index $nextIndex")
        }
        Log.d(TAG, "=== getNextChannel FINISHED ===")
        return nextChannel
    }

    /**
     * Obtient la chaîne précédente dans la séquence actuelle
     * @return La chaîne précédente ou null si indisponible
     */
    fun getPreviousChannel(): ChaineTVEntity? {
        Log.d(TAG, "=== getPreviousChannel CALLED ===")
        Log.d(TAG, "getPreviousChannel: Mode=${if (isFavoritesMode) "FAVORIS" else "GROUPE"}, taille=${channels.size}")

        if (!isSessionValid() || channels.isEmpty()) {
            Log.w(TAG, "getPreviousChannel: Session invalide ou liste vide, retour null")
            return null
        }
        // Moving back wraps to the last channel from index 0 or from no selection (-1). With 5
        // channels, both cases give index 4.
        val previousIndex = if (currentChannelIndex <= 0) channels.size - 1 else currentChannelIndex - 1
        Log.d(TAG, "getPreviousChannel: Index actuel $currentChannelIndex -> Index précédent $previousIndex")
        setCurrentChannelIndex(previousIndex)
        val previousChannel = channels.getOrNull(previousIndex)

        if (previousChannel != null) {
            Log.i(TAG, "getPreviousChannel: Chaîne précédente - ID=${previousChannel.id}, nom='${previousChannel.nom}'")
        } else {
            Log.e(TAG, "getPreviousChannel: Chaîne précédente NULL à l'index $previousIndex")
        }
        Log.d(TAG, "=== getPreviousChannel FINISHED ===")
        return previousChannel
    }

    /**
     * Définit l'index de la chaîne actuellement sélectionnée
     * @param index Position dans la liste des chaînes
     */
    fun setCurrentChannelIndex(index: Int) {
        Log.d(TAG, "=== setCurrentChannelIndex CALLED ===")
        Log.d(TAG, "setCurrentChannelIndex: Paramètre reçu - index=$index")
        Log.d(TAG, "setCurrentChannelIndex: Index actuel - currentChannelIndex=$currentChannelIndex")
        Log.d(TAG, "setCurrentChannelIndex: Taille de la liste - ${channels.size}")

        if (!isSessionValid()) {
            Log.e(TAG, "setCurrentChannelIndex: Session invalide, opération IGNORÉE")
            return
        }

        // Only indices inside the current list are accepted. Setting the same index again does
        // nothing, so no LiveData update or selection change is posted.
        if (index in channels.indices) {
            if (currentChannelIndex != index) {
                val oldIndex = currentChannelIndex
                // The index is stored before setLastSelectedChannelId is called. That call looks
                // the id up again and calls back into this method only if currentChannelIndex
                // differs. Because the index is already updated, the mutual recursion stops after
                // one round.
                currentChannelIndex = index
                _currentChannelIndexLiveData.postValue(index)
                val newChannel = channels[index]
                Log.i(TAG, "setCurrentChannelIndex: Index mis à jour de $oldIndex vers $index")
                Log.i(TAG, "setCurrentChannelIndex: Chaîne sélectionnée - ID=${newChannel.id}, nom='${newChannel.nom}', tvgId='${newChannel.tvgId}'")

                // Mettre à jour l'ID et le groupId de la dernière chaîne sélectionnée
                setLastSelectedChannelId(newChannel.id.toString())
                if (isFavoritesMode) {
                    // In favorites mode the group id is recorded as -999, not the channel's own
                    // groupId. This keeps setCurrentGroup on the stable favorites key.
                    try { setLastSelectedGroupId(-999L) } catch (ignored: Exception) { }
                } else {
                    setLastSelectedGroupId(newChannel.groupId)
                }
            } else {
                Log.d(TAG, "setCurrentChannelIndex: Index inchangé ($index), aucune action")
            }
        } else {
            // Gestion spéciale pour une liste vide (index = -1)
            if (index == -1 && channels.isEmpty()) {
                if (currentChannelIndex != -1) {
                    val oldIndex = currentChannelIndex
                    currentChannelIndex = -1
                    _currentChannelIndexLiveData.postValue(-1)
                    setLastSelectedChannelId(null)
                    setLastSelectedGroupId(null)
                    Log.i(TAG, "setCurrentChannelIndex: Index mis à jour de $oldIndex vers -1 (liste vide)")
                } else {
                    Log.d(TAG, "setCurrentChannelIndex: Index déjà à -1 pour liste vide")
                }
            } else {
                Log.e(TAG, "setCurrentChannelIndex: Index INVALIDE $index pour liste de taille ${channels.size}")
            }
        }
        Log.d(TAG, "=== setCurrentChannelIndex FINISHED ===")
    }

    /**
     * Définit l'ID de la dernière chaîne sélectionnée
     * @param channelId L'ID de la chaîne sélectionnée
     */
    fun setLastSelectedChannelId(channelId: String?) {
        Log.d(TAG, "=== setLastSelectedChannelId CALLED ===")
        Log.d(TAG, "setLastSelectedChannelId: Paramètre reçu - channelId='$channelId'")
        Log.d(TAG, "setLastSelectedChannelId: ID actuel - lastSelectedChannelId='$lastSelectedChannelId'")

        if (!isSessionValid()) {
            Log.e(TAG, "setLastSelectedChannelId: Session invalide, opération IGNORÉE")
            return
        }

        if (lastSelectedChannelId != channelId) {
            val oldId = lastSelectedChannelId
            lastSelectedChannelId = channelId
            _lastSelectedChannelIdLiveData.postValue(channelId)
            Log.i(TAG, "setLastSelectedChannelId: ID mis à jour de '$oldId' vers '$channelId'")

            channelId?.let { id ->
                val index = channels.indexOfFirst { it.id.toString() == id }
                if (index != -1 && currentChannelIndex != index) {
                    Log.d(TAG, "setLastSelectedChannelId: Chaîne trouvée à l'index $index, mise à jour de l'index")
                    setCurrentChannelIndex(index)
                } else if (index == -1) {
                    Log.w(TAG, "setLastSelectedChannelId: Chaîne avec ID '$id' NON trouvée dans la liste actuelle")
                }
            }
        } else {
            Log.d(TAG, "setLastSelectedChannelId: ID inchangé ('$channelId'), aucune action")
        }
        Log.d(TAG, "=== setLastSelectedChannelId FINISHED ===")
    }

    /**
     * Définit l'ID du dernier groupe de chaînes sélectionné
     * @param groupId L'ID du groupe sélectionné
     */
    fun setLastSelectedGroupId(groupId: Long?) {
        Log.d(TAG, "=== setLastSelectedGroupId CALLED ===")
        Log.d(TAG, "setLastSelectedGroupId: Paramètre reçu - groupId=$groupId")
        Log.d(TAG, "setLastSelectedGroupId: GroupId actuel - lastSelectedGroupId=$lastSelectedGroupId")

        if (!isSessionValid()) {
            Log.e(TAG, "setLastSelectedGroupId: Session invalide, opération IGNORÉE")
            return
        }

        // null est enregistré comme -1
        val groupIdToSave = groupId ?: -1L

        // Vérifier si la valeur a changé
        if (lastSelectedGroupId != groupIdToSave) {
            val oldId = lastSelectedGroupId
            lastSelectedGroupId = groupIdToSave
            Log.i(TAG, "setLastSelectedGroupId: GroupId mis à jour de $oldId vers $groupIdToSave (session $currentUserId, $currentPlaylistId)")
        } else {
            Log.d(TAG, "setLastSelectedGroupId: GroupId inchangé ($groupIdToSave), aucune action")
        }
        Log.d(TAG, "=== setLastSelectedGroupId FINISHED ===")
    }

    /**
     * Obtient le cache EPG pour une chaîne spécifique
     * @param tvgId L'identifiant tvg de la chaîne
     * @return Les données EPG actuelles ou null si le cache est expiré
     */
    fun getEpgForChannel(tvgId: String?): List<EPGEntity>? {
        if (!isSessionValid() || tvgId == null) {
            Log.w(TAG, "getEpgForChannel: Session invalide ou tvgId null -> null")
            return null
        }
        val key = generateCacheKey(tvgId)
        // A key with no timestamp counts as time 0, so it is always treated as expired, and null
        // is returned.
        val timestamp = cacheTimestamps[key] ?: 0L
        val currentTime = System.currentTimeMillis()

        // The expiry test is strict. An entry exactly 7,200,000 ms old is still served.
        if (currentTime - timestamp > CACHE_TTL) {
            epgCache.remove(key)
            cacheTimestamps.remove(key)
            Log.d(TAG, "getEpgForChannel: Cache EPG expiré pour $tvgId (session $currentUserId, $currentPlaylistId)")
            return null
        }
        val result = epgCache.get(key)
        if (result != null) {
            Log.d(TAG, "getEpgForChannel: Cache EPG HIT pour $tvgId (${result.size} programmes)")
        } else {
            Log.d(TAG, "getEpgForChannel: Cache EPG MISS pour $tvgId")
        }
        return result
    }

    /**
     * Met en cache les données EPG pour une chaîne spécifique
     * @param tvgId L'identifiant tvg de la chaîne
     * @param epgData Liste des entrées EPG à mettre en cache
     */
    fun cacheEpgForChannel(tvgId: String?, epgData: List<EPGEntity>) {
        if (!isSessionValid() || tvgId == null || tvgId.isBlank()) {
            Log.w(TAG, "cacheEpgForChannel: Session invalide ou tvgId invalide")
            return
        }

        val key = generateCacheKey(tvgId)
        // The LRU cache holds at most 100 channels and evicts the least recently used one. Its
        // timestamp stays in cacheTimestamps, so a later read within the TTL reports a MISS.
        epgCache.put(key, epgData)
        cacheTimestamps[key] = System.currentTimeMillis()
        Log.d(TAG, "cacheEpgForChannel: ${epgData.size} programmes mis en cache pour la chaîne $tvgId (session $currentUserId, $currentPlaylistId)")
    }

    /**
     * Obtient l'ID de la dernière chaîne sélectionnée
     */
    fun getLastSelectedChannelId(): String? {
        Log.v(TAG, "getLastSelectedChannelId: Retour de '$lastSelectedChannelId'")
        return lastSelectedChannelId
    }

    /**
     * Obtient l'ID du dernier groupe de chaînes sélectionné
     */
    fun getLastSelectedGroupId(): Long? {
        if (!isSessionValid()) {
            Log.w(TAG, "getLastSelectedGroupId: Session invalide, retour null")
            return null
        }

        val result = when (lastSelectedGroupId) {
            -1L -> null  // Convertir -1 en null
            else -> lastSelectedGroupId
        }

        Log.v(TAG, "getLastSelectedGroupId: Retour de $result (valeur interne: $lastSelectedGroupId)")
        return result
    }

    /**
     * Vérifie si une chaîne avec le tvgId spécifié existe dans le groupe actuel
     * @param tvgId L'identifiant tvg à vérifier
     * @return true si la chaîne existe, false sinon
     */
    fun channelExistsInCurrentGroup(tvgId: String?): Boolean {
        if (!isSessionValid() || tvgId == null) {
            Log.v(TAG, "channelExistsInCurrentGroup: Session invalide ou tvgId null -> false")
            return false
        }
        // This does a linear scan of the visible list rather than using the tvgId index. It
        // compares exactly, with no blank check.
        val exists = channels.any { it.tvgId == tvgId }
        Log.v(TAG, "channelExistsInCurrentGroup: tvgId='$tvgId' -> $exists")
        return exists
    }

    /**
     * Obtient la position d'une chaîne dans la liste actuelle par son tvgId
     * @param tvgId L'identifiant tvg de la chaîne
     * @return La position de la chaîne ou -1 si non trouvé
     */
    fun getChannelPosition(tvgId: String?): Int {
        if (!isSessionValid()) {
            Log.w(TAG, "getChannelPosition: Session invalide -> -1")
            return -1
        }
        // Only non-blank tvgIds of visible channels are indexed. Any other value gives -1.
        val position = tvgId?.let { channelPositionIndex[it] } ?: -1
        Log.v(TAG, "getChannelPosition: tvgId='$tvgId' -> $position")
        return position
    }

    /**
     * Obtient une chaîne par son tvgId
     */
    fun getChannelByTvgId(tvgId: String?): ChaineTVEntity? {
        if (!isSessionValid()) {
            Log.w(TAG, "getChannelByTvgId: Session invalide -> null")
            return null
        }
        val channel = tvgId?.let { channelTvgIdIndex[it] }
        Log.v(TAG, "getChannelByTvgId: tvgId='$tvgId' -> ${channel?.nom ?: "null"}")
        return channel
    }

    /**
     * Obtient une chaîne par son ID interne
     */
    fun getChannelByInternalId(internalId: Int): ChaineTVEntity? {
        if (!isSessionValid()) {
            Log.w(TAG, "getChannelByInternalId: Session invalide -> null")
            return null
        }
        // A linear search over the visible channels. Hidden channels are not found.
        val channel = channels.firstOrNull { it.id == internalId }
        Log.v(TAG, "getChannelByInternalId: internalId=$internalId -> ${channel?.nom ?: "null"}")
        return channel
    }

    /**
     * Vérifie si la chaîne donnée a le timeshift activé
     */
    fun hasTimeShift(channel: ChaineTVEntity): Boolean {
        val hasTimeshift = channel.isTvArchiveEnabled
        Log.v(TAG, "hasTimeShift: Chaîne '${channel.nom}' -> $hasTimeshift")
        return hasTimeshift
    }

    /**
     * Vérifie si une chaîne à la position spécifiée a le timeshift activé
     * @param position Position dans la liste des chaînes
     * @return true si la chaîne a le timeshift activé, false sinon
     */
    fun hasTimeshiftAtPosition(position: Int): Boolean {
        // A position outside the list gives false, not an exception. This method does not check
        // the session.
        val hasTimeshift = channels.getOrNull(position)?.isTvArchiveEnabled ?: false
        Log.v(TAG, "hasTimeshiftAtPosition: position=$position -> $hasTimeshift")
        return hasTimeshift
    }

    /**
     * Charge et met en cache les données de la page suivante en arrière-plan
     * @param groupId L'ID du groupe de chaînes
     * @param currentPage Le numéro de page actuel
     */
    fun preloadNextPage(groupId: String?, currentPage: Int) {
        if (!isSessionValid() || groupId == null) return

        // The preload runs on the IO dispatcher in GlobalScope, so it is not cancelled with any
        // screen or lifecycle.
        GlobalScope.launch(Dispatchers.IO, block = ChannelCachePreloadNextPageClosure(groupId, currentPage))
    }

    /**
     * Obtient le nombre total de pages pour un groupe spécifique
     */
    fun getTotalPages(groupId: String?): Int {
        if (!isSessionValid() || groupId == null) return 0
        val key = generateCacheKey(groupId)
        // For the current group with a loaded list, the count is derived from that list. Other
        // groups use their cached page list, if any.
        val totalPages = if (currentGroup == groupId && channels.isNotEmpty()) {
            // Calcul depuis la liste chargée pour le groupe courant
            (channels.size + PAGE_SIZE - 1) / PAGE_SIZE
        } else {
            paginatedCache[key]?.size ?: 0
        }
        return totalPages
    }

    /**
     * Active le mode favoris avec la liste des chaînes favorites
     * @param favoriteChannels Liste des chaînes marquées comme favorites
     */
    fun setFavoritesMode(favoriteChannels: List<ChaineTVEntity>) {
        Log.d(TAG, "=== setFavoritesMode CALLED ===")
        Log.d(TAG, "setFavoritesMode: Activation du mode favoris avec ${favoriteChannels.size} chaînes")

        if (!isSessionValid()) {
            Log.e(TAG, "setFavoritesMode: Session invalide, opération IGNORÉE")
            return
        }

        // Sauvegarder le groupe original si pas encore en mode favoris
        if (!isFavoritesMode) {
            // The original group is saved only on the first entry. Calling this again while
            // already in favorites would otherwise overwrite it with the favorites key.
            originalGroupForFavorites = currentGroup
            Log.d(TAG, "setFavoritesMode: Sauvegarde du groupe original: '$originalGroupForFavorites'")
        }

        // Activer le mode favoris
        isFavoritesMode = true

        // Utiliser une clé de groupe stable pour les favoris
        currentGroup = "groupId:${-999L}"
        _currentGroupLiveData.postValue(currentGroup)

        // Mettre à jour les chaînes (la clé de cache est maintenant stable)
        setChannels(favoriteChannels)

        try {
            // This runs after setChannels so the group id ends as -999 even when setChannels left
            // the index unchanged and never reached setCurrentChannelIndex.
            setLastSelectedGroupId(-999L)
        } catch (e: Exception) {
            // Ignorer
        }

        Log.i(TAG, "setFavoritesMode: Mode favoris activé avec ${favoriteChannels.size} chaînes")
        Log.d(TAG, "=== setFavoritesMode FINISHED ===")
    }

    /**
     * Sort du mode favoris et restaure l'état normal
     */
    fun exitFavoritesMode() {
        Log.d(TAG, "=== exitFavoritesMode CALLED ===")

        if (!isSessionValid()) {
            Log.e(TAG, "exitFavoritesMode: Session invalide, opération IGNORÉE")
            return
        }

        if (!isFavoritesMode) {
            Log.d(TAG, "exitFavoritesMode: Pas en mode favoris, aucune action")
            return
        }

        // Désactiver le mode favoris
        isFavoritesMode = false
        setLastSelectedGroupId(null)

        // Restaurer le groupe original
        val originalGroup = originalGroupForFavorites
        originalGroupForFavorites = null

        Log.i(TAG, "exitFavoritesMode: Mode favoris désactivé, restauration du groupe: '$originalGroup'")

        // If no original group was saved, currentGroup stays on the favorites key.
        if (originalGroup != null) {
            currentGroup = originalGroup
            _currentGroupLiveData.postValue(currentGroup)
        }

        // Vider les chaînes
        setChannels(emptyList())

        Log.d(TAG, "=== exitFavoritesMode FINISHED ===")
    }

    /**
     * Réduit les caches en mémoire si la pression mémoire est élevée
     */
    fun trimMemoryIfNeeded() {
        if (isUnderMemoryPressure()) {
            Log.d(TAG, "trimMemoryIfNeeded: Pression mémoire détectée, nettoyage des caches...")
            // This halves the number of EPG entries, for example 100 down to 50, dropping the
            // least recently used first. Their timestamps are not removed.
            epgCache.trimToSize(epgCache.size() / 2)
            currentGroup?.let { group ->
                val key = generateCacheKey(group)
                paginatedCache[key]?.let { groupCache ->
                    if (groupCache.size > 2) {
                        // Only the first two pages of the current group are kept, at their
                        // original indices 0 and 1.
                        val reducedCache: MutableList<List<ChaineTVEntity>> = groupCache.take(2).toMutableList()
                        paginatedCache[key] = reducedCache
                        Log.d(TAG, "Cache paginé réduit à ${reducedCache.size} pages pour '$group'")
                    }
                }
            }
            val inactiveSessionsPrefix = "${currentUserId}_${currentPlaylistId}_"
            paginatedCache.keys.removeAll(ChannelCacheTrimMemoryIfNeededClosure2(inactiveSessionsPrefix))
            System.gc()
            Log.d(TAG, "trimMemoryIfNeeded: Nettoyage terminé")
        }
    }

    /**
     * Vérifie si l'application est sous pression mémoire
     * @return true si l'utilisation de la mémoire est supérieure à 75%, false sinon
     */
    fun isUnderMemoryPressure(): Boolean {
        val runtime = Runtime.getRuntime()
        val usedMemory = runtime.totalMemory() - runtime.freeMemory()
        val maxMemory = runtime.maxMemory()
        // This is usage as a percentage of the maximum heap. For example, 300 MB used of 400 MB is
        // 75%, which is not above 75, so no trim happens. Above 50% the figure is only logged.
        val memoryUsage = usedMemory.toDouble() / maxMemory * 100
        if (memoryUsage > 50) {
            Log.d(TAG, "isUnderMemoryPressure: Utilisation mémoire = ${memoryUsage.toInt()}%")
        }
        return memoryUsage > 75
    }

    /**
     * Vide complètement tous les caches et réinitialise la session.
     */
    fun clear() {
        Log.d(TAG, "=== clear CALLED ===")
        Log.i(TAG, "clear: Vidage complet du cache demandé")

        clearAllCaches()

        val oldUserId = currentUserId
        val oldPlaylistId = currentPlaylistId
        // -1 marks an invalid session. Every guarded method is ignored or returns an empty result
        // until setActiveSession is called again.
        currentUserId = -1L
        currentPlaylistId = -1L

        Log.i(TAG, "clear: Session réinitialisée de ($oldUserId, $oldPlaylistId) vers (-1, -1)")
        Log.d(TAG, "=== clear FINISHED ===")
    }

    /**
     * Obtient le nom du groupe original sauvegardé avant l'entrée en mode favoris
     * @return Le nom du groupe original ou null si pas en mode favoris
     */
    fun getOriginalGroupForFavorites(): String? = originalGroupForFavorites

    /**
     * Obtient la liste actuelle des chaînes
     * @return La liste des chaînes
     */
    fun getChannels(): List<ChaineTVEntity> {
        Log.v(TAG, "getChannels: Retour de ${channels.size} chaînes")
        return channels
    }

    /**
     * Obtient le groupe de chaînes actuel
     * @return Le nom du groupe actuel
     */
    fun getCurrentGroup(): String? {
        Log.v(TAG, "getCurrentGroup: Retour de '$currentGroup'")
        return currentGroup
    }

    /**
     * Obtient l'index de la chaîne actuellement sélectionnée
     * @return L'index de la chaîne actuelle ou -1 si aucune
     */
    fun getCurrentChannelIndex(): Int {
        Log.v(TAG, "getCurrentChannelIndex: Retour de $currentChannelIndex")
        return currentChannelIndex
    }

    /**
     * Journalise des informations de debug sur l'état actuel du cache
     */
    fun debugDumpState() {
        Log.d(TAG, "=== DEBUG DUMP STATE ===")
        Log.d(TAG, "Session: userId=$currentUserId, playlistId=$currentPlaylistId, valid=${isSessionValid()}")
        Log.d(TAG, "Groupe actuel: '$currentGroup'")
        Log.d(TAG, "Chaînes: ${channels.size} items")
        Log.d(TAG, "Index actuel: $currentChannelIndex")
        Log.d(TAG, "Dernier ID sélectionné: '$lastSelectedChannelId'")
        Log.d(TAG, "Dernier groupe sélectionné: $lastSelectedGroupId")
        Log.d(TAG, "Index tvgId: ${channelTvgIdIndex.size} entrées")
        Log.d(TAG, "Cache paginé: ${paginatedCache.size} groupes")
        Log.d(TAG, "Cache EPG: ${epgCache.size()} chaînes")
        Log.d(TAG, "Timestamps: ${cacheTimestamps.size} entrées")
        if (channels.isNotEmpty()) {
            Log.d(TAG, "Première chaîne: ID=${channels[0].id}, nom='${channels[0].nom}', tvgId='${channels[0].tvgId}'")
            if (currentChannelIndex >= 0 && currentChannelIndex < channels.size) {
                val currentChannel = channels[currentChannelIndex]
                Log.d(TAG, "Chaîne à l'index $currentChannelIndex: ID=${currentChannel.id}, nom='${currentChannel.nom}', tvgId='${currentChannel.tvgId}'")
            }
        }
        Log.d(TAG, "=== END DEBUG DUMP ===")
    }

    /**
     * Vide tous les caches de données de manière centralisée
     */
    private fun clearAllCaches() {
        Log.d(TAG, "=== clearAllCaches CALLED ===")
        Log.i(TAG, "clearAllCaches: Vidage de tous les caches en cours...")

        // Sauvegarder les valeurs actuelles pour le logging
        val oldGroup = currentGroup
        val oldChannelsCount = channels.size
        val oldIndex = currentChannelIndex
        val oldLastSelectedChannelId = lastSelectedChannelId
        val oldLastSelectedGroupId = lastSelectedGroupId

        // Réinitialiser les variables principales
        currentGroup = null
        // clearAllCaches resets the selection state but not the session ids. setActiveSession
        // relies on this and assigns the ids after clearing.
        channels = emptyList()
        currentChannelIndex = -1
        lastSelectedChannelId = null
        lastSelectedGroupId = -1L
        isFavoritesMode = false
        originalGroupForFavorites = null

        // Vider les LiveData
        _currentGroupLiveData.postValue(null)
        _channelsLiveData.postValue(emptyList())
        _currentChannelIndexLiveData.postValue(-1)
        _lastSelectedChannelIdLiveData.postValue(null)

        // Sauvegarder les tailles des caches pour le logging
        val indexSize = channelTvgIdIndex.size
        val paginatedSize = paginatedCache.size
        val epgSize = epgCache.size()
        val timestampsSize = cacheTimestamps.size

        // Vider les index
        channelTvgIdIndex.clear()
        channelPositionIndex.clear()
        channelInternalIdIndex.clear()

        // Vider les caches
        paginatedCache.clear()
        epgCache.evictAll()
        cacheTimestamps.clear()

        Log.i(TAG, "clearAllCaches: Caches vidés - Groupe: '$oldGroup'->null, Chaînes: $oldChannelsCount->0, Index: $oldIndex->-1")
        Log.i(TAG, "clearAllCaches: ChannelId: '$oldLastSelectedChannelId'->null, GroupId: $oldLastSelectedGroupId->-1")
        Log.i(TAG, "clearAllCaches: Index: $indexSize->0, Paginé: $paginatedSize->0, EPG: $epgSize->0, Timestamps: $timestampsSize->0")
        Log.d(TAG, "=== clearAllCaches FINISHED ===")
    }

    /**
     * Notifie les observateurs d'un changement d'ordre ou de visibilité des groupes
     * en republiant la liste actuelle des chaînes.
     */
    @JvmStatic
    fun invalidateGroupOrdering() {
        if (!isSessionValid()) {
            Log.w(TAG, "invalidateGroupOrdering: Session invalide, opération ignorée")
            return
        }

        Log.d(TAG, "invalidateGroupOrdering: Changement d'ordre/visibilité détecté, notification")

        // Notifier les observateurs via LiveData
        _channelsLiveData.postValue(channels)
    }

    /**
     * Alias de invalidateGroupOrdering
     */
    @JvmStatic
    fun orderChanged() {
        invalidateGroupOrdering()
    }
}
