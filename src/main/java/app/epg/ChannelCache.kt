package app.epg

import android.util.Log
import androidx.lifecycle.MutableLiveData
import android.util.LruCache
import com.albevo.wave_iptv.ChaineTVEntity

/**
 * Cache centralisé pour la gestion des chaînes TV et de leur EPG,
 * rattaché à une session active (utilisateur + playlist).
 * 
 * Gestion du cache :
 * 1. Cache pagination : Pour chaque groupe, on garde les pages
 * 2. Liste des chaînes du groupe actuel
 * 3. Cache index : Pour cibler une chaîne par son tvgId
 * 4. Cache EPG et ses timestamps
 */
object ChannelCache {
    // ====================================================================================
    // 1. LIVEDATA : Données observées par l'interface utilisateur
    // ====================================================================================
    
    val groupLiveData = MutableLiveData<String?>()         // Groupe actuel
    /**
     * Each LiveData mirrors the matching working variable below. They are always updated together
     * in the setters.
     */
    val channelsLiveData = MutableLiveData<List<ChaineTVEntity>>()  // Liste des chaînes du groupe
    val channelIndexLiveData = MutableLiveData<Int>()       // Position de la chaîne sélectionnée
    val channelIdLiveData = MutableLiveData<String?>()          // ID interne de la chaîne sélectionnée

    // ====================================================================================
    // 2. DONNÉES DE TRAVAIL : Variables utilisées pour la logique métier
    // ====================================================================================
    
    @set:JvmName("assignCurrentGroup") var currentGroup: String? = null                       // Nom du groupe affiché
    @get:JvmName("channelList") @set:JvmName("assignChannels") var channels: List<ChaineTVEntity> = emptyList()       // Liste des chaînes du groupe
    /**
     * -1 is used only while the list is empty or has just been cleared. Otherwise setChannels
     * keeps this index inside the bounds of channels.
     */
    @set:JvmName("assignCurrentChannelIndex") var currentChannelIndex: Int = -1                      // Position du focus (-1 = aucun)
    @get:JvmName("lastSelectedChannelIdValue") @set:JvmName("assignLastSelectedChannelId") var lastSelectedChannelId: String? = null                  // Dernier ID interne sélectionné
    /**
     * -1 means no group is selected, and -999 marks favourites. Both values are checked elsewhere
     * in this object.
     */
    @get:JvmName("lastSelectedGroupIdValue") @set:JvmName("assignLastSelectedGroupId") var lastSelectedGroupId: Long? = -1L                   // Dernier ID de groupe sélectionné
    var favoritesMode: Boolean = false                     // Mode spécial favoris
    var savedGroup: String? = null                         // Groupe sauvegardé avant favoris

    /**
     * Données "Session Active" du ChannelCache.
     * Le userId et le playlistId sont combinés afin de partitionner le cache.
     */
    var sessionUserId: Long = -1L
    var sessionPlaylistId: Long = -1L

    // ====================================================================================
    // 3. CACHE & INDEX : Stockage optimisé des chaînes
    // ====================================================================================

    /**
     * Cache pour la pagination.
     * Format de clé : "userId_playlistId_groupe" 
     * La liste est divisée en pages (chaque page contient un certain nombre de chaînes, ici fixe à 20)
     */
    val pagedCache = LinkedHashMap<String, MutableList<List<ChaineTVEntity>>>()

    /**
     * Index optimisé pour un accès rapide O(1) à n'importe quelle chaîne
     * On garde aussi une copie de la position (index) et l'ID interne de la chaîne
     */
    val channelByTvgId = LinkedHashMap<String, ChaineTVEntity>()
    val indexByTvgId = LinkedHashMap<String, Int>()
    val internalIdByTvgId = LinkedHashMap<String, Int>()

    /**
     * Cache pour l'EPG et ses timestamps.
     */
    val epgCache = LruCache<String, Any>(100)
    val timestampCache = LinkedHashMap<String, Long>()

    // ====================================================================================
    // FONCTIONS PUBLIQUES : Gestion du focus et navigation
    // ====================================================================================

    /**
     * Nettoyage complet de tous les caches et réinitialisation de la session
     */
    fun clear() {
        Log.d("ChannelCache", "=== clear CALLED ===")
        Log.i("ChannelCache", "clear: Vidage complet du cache demandé")
        
        // The caches are emptied first, and then both ids are set to -1. After that,
        // isSessionValid is false, so every setter ignores calls until setActiveSession is called
        // again.
        clearAllCaches()
        
        // Réinitialisation de la session
        val oldUserId = sessionUserId
        val oldPlaylistId = sessionPlaylistId
        sessionUserId = -1L
        sessionPlaylistId = -1L
        
        Log.i("ChannelCache", "clear: Session réinitialisée de ($oldUserId, $oldPlaylistId) vers (-1, -1)")
        Log.d("ChannelCache", "=== clear FINISHED ===")
    }

    /**
     * Vide tous les caches
     */
    fun clearAllCaches() {
        Log.d("ChannelCache", "=== clearAllCaches CALLED ===")
        Log.i("ChannelCache", "clearAllCaches: Vidage de tous les caches en cours...")
        
        // Réinitialisation des données de travail
        val oldGroup = currentGroup
        val oldChannelCount = channels.size
        val oldIndex = currentChannelIndex
        val oldInternalId = lastSelectedChannelId
        val oldGroupId = lastSelectedGroupId
        
        currentGroup = null
        channels = emptyList()
        currentChannelIndex = -1
        lastSelectedChannelId = null
        lastSelectedGroupId = -1L
        favoritesMode = false
        savedGroup = null
        
        // Réinitialisation des LiveData
        groupLiveData.postValue(null)
        // The LiveData values are reset along with the working variables, so observers never keep
        // showing a selection from the previous session.
        channelsLiveData.postValue(emptyList())
        channelIndexLiveData.postValue(-1)
        channelIdLiveData.postValue(null)
        
        // Vidage des caches d'index
        val indexSize = channelByTvgId.size
        val pagedSize = pagedCache.size
        // The sizes are read before the clear calls only so they can appear in the log line below.
        val epgCacheSize = epgCache.size()
        val timestampSize = timestampCache.size
        
        channelByTvgId.clear()
        indexByTvgId.clear()
        internalIdByTvgId.clear()
        pagedCache.clear()
        epgCache.evictAll()
        timestampCache.clear()
        
        Log.i("ChannelCache", "clearAllCaches: Caches vidés - Groupe: '$oldGroup'->null, Chaînes: $oldChannelCount->0, Index: $oldIndex->-1")
        Log.i("ChannelCache", "clearAllCaches: ChannelId: '$oldInternalId'->null, GroupId: $oldGroupId->-1")
        Log.i("ChannelCache", "clearAllCaches: Index: $indexSize->0, Paginé: $pagedSize->0, EPG: $epgCacheSize->0, Timestamps: $timestampSize->0")
        Log.d("ChannelCache", "=== clearAllCaches FINISHED ===")
    }

    /**
     * Sort du mode favoris et restaure le groupe précédent
     */
    @JvmStatic
    fun exitFavoritesMode() {
        Log.d("ChannelCache", "=== exitFavoritesMode CALLED ===")
        
        if (!isSessionValid()) {
            Log.e("ChannelCache", "exitFavoritesMode: Session invalide, opération IGNORÉE")
            return
        }
        
        if (!favoritesMode) {
            Log.d("ChannelCache", "exitFavoritesMode: Pas en mode favoris, aucune action")
            return
        }
        
        favoritesMode = false
        if (lastSelectedGroupId == -999L) lastSelectedGroupId = -1L
        // savedGroup is cleared before the restore, so a second exit cannot restore the same group
        // again. The favoritesMode check above already returns early in that case.
        val groupToRestore = savedGroup
        savedGroup = null
        
        Log.i("ChannelCache", "exitFavoritesMode: Mode favoris désactivé, restauration du groupe: '$groupToRestore'")
        
        // Restauration du groupe sauvegardé
        groupToRestore?.let {
            currentGroup = it
            groupLiveData.postValue(it)
        }
        
        // Chargement de la liste des chaînes vide (elle sera remplacée par le groupe restauré)
        setChannels(emptyList())
        
        Log.d("ChannelCache", "=== exitFavoritesMode FINISHED ===")
    }

    /**
     * Normalise un ID : enlève le préfixe avant '_' si le reste est numérique
     */
    fun normalizeId(id: String?): String? {
        if (id.isNullOrBlank()) return null
        
        // Enlever le préfixe avant '_'
        val underscoreIndex = id.indexOf('_')
        // The underscore must be neither the first nor the last character. "abc_123" gives "123".
        // "_123", "abc_" and "abc_12x" are returned unchanged. Only the first underscore counts,
        // so "a_b_12" stays unchanged because "b_12" is not all digits.
        if (underscoreIndex > 0 && underscoreIndex < id.length - 1) {
            val potentialId = id.substring(underscoreIndex + 1)
            // Vérifier que c'est un ID numérique
            if (potentialId.all { it.isDigit() }) {
                return potentialId
            }
        }
        
        return id
    }

    /**
     * Trouve l'index d'une chaîne par son ID interne
     */
    fun findChannelIndex(id: String?, list: List<ChaineTVEntity>): Int {
        if (id.isNullOrBlank()) return -1

        // This returns the first match. IDs are also compared after normalizeId, so "x_5" matches
        // a channel whose channelId is 5.
        list.forEachIndexed { index, channel ->
             val channelIdStr = channel.channelId.toString()
             if (channelIdStr.isNotBlank() && id.isNotBlank() && 
                (channelIdStr == id || normalizeId(channelIdStr) == normalizeId(id))) {
                 return index
             }
         }
        
        return -1
    }

    /**
     * Récupère une chaîne par son ID interne
     */
    fun getChannelByInternalId(internalId: Int): ChaineTVEntity? {
        if (!isSessionValid()) {
            Log.w("ChannelCache", "getChannelByInternalId: Session invalide -> null")
            return null
        }

        // The lookup is a linear search over the current list. It does not use the tvgId indexes.
        val result = channels.find { it.channelId == internalId }
        Log.v("ChannelCache", "getChannelByInternalId: internalId=$internalId -> ${result?.name ?: "null"}")
        return result
    }

    /**
     * Récupère une chaîne par son tvgId
     */
    fun getChannelByTvgId(tvgId: String?): ChaineTVEntity? {
        if (!isSessionValid()) {
            Log.w("ChannelCache", "getChannelByTvgId: Session invalide -> null")
            return null
        }

        // A null tvgId returns null without touching the index.
        val result = tvgId?.let { channelByTvgId[it] }
        Log.v("ChannelCache", "getChannelByTvgId: tvgId='$tvgId' -> ${result?.name ?: "null"}")
        return result
    }

    /**
     * Récupère la liste des chaînes du groupe actuel
     */
    fun getChannels(): List<ChaineTVEntity> {
        Log.v("ChannelCache", "getChannels: Retour de ${channels.size} chaînes")
        return channels
    }

    /**
     * Récupère l'ID interne de la dernière chaîne sélectionnée
     */
    fun getLastSelectedChannelId(): String? {
        Log.v("ChannelCache", "getLastSelectedChannelId: Retour de '$lastSelectedChannelId'")
        return lastSelectedChannelId
    }

    /**
     * Récupère l'ID du dernier groupe sélectionné
     */
    @JvmStatic
    fun getLastSelectedGroupId(): Long? {
        if (!isSessionValid()) {
            Log.w("ChannelCache", "getLastSelectedGroupId: Session invalide, retour null")
            return null
        }
        
        val value = lastSelectedGroupId
        // The internal -1 sentinel is turned back into null for callers. The favourites marker
        // -999 is returned as is.
        val result = if (value == -1L) null else value
        Log.v("ChannelCache", "getLastSelectedGroupId: Retour de $result (valeur interne: $value)")
        return result
    }

    /**
     * Vérifie si la session active est valide
     */
    fun isSessionValid(): Boolean {
        val userId = sessionUserId
        val playlistId = sessionPlaylistId
        
        // -1 is the "no session" sentinel for both ids. A session is valid only when neither id is
        // -1.
        val isValid = userId != -1L && playlistId != -1L
        if (!isValid) {
            Log.w("ChannelCache", "isSessionValid: Session INVALIDE - currentUserId=$userId, currentPlaylistId=$playlistId")
        }
        return isValid
    }

    /**
     * Définit la session active ; les caches sont vidés si elle change.
     */
    @JvmStatic
    fun setActiveSession(userId: Long, playlistId: Long) {
        Log.d("ChannelCache", "=== setActiveSession CALLED ===")
        Log.d("ChannelCache", "setActiveSession: Paramètres reçus - userId=$userId, playlistId=$playlistId")
        Log.d("ChannelCache", "setActiveSession: Session actuelle - currentUserId=${sessionUserId}, currentPlaylistId=${sessionPlaylistId}")
        
        if (sessionUserId == userId && sessionPlaylistId == playlistId) {
            Log.d("ChannelCache", "setActiveSession: Session inchangée, pas de vidage de cache nécessaire")
        } else {
            Log.w("ChannelCache", "setActiveSession: CHANGEMENT DE SESSION détecté!")
            Log.w("ChannelCache", "setActiveSession: Ancienne session ($sessionUserId, $sessionPlaylistId) -> Nouvelle session ($userId, $playlistId)")
            
            // Purger tous les caches car on change complètement de contexte utilisateur/playlist
            clearAllCaches()
            
            sessionUserId = userId
            sessionPlaylistId = playlistId
            
            Log.i("ChannelCache", "setActiveSession: Session mise à jour et caches vidés pour utilisateur $userId, playlist $playlistId")
        }
        Log.d("ChannelCache", "=== setActiveSession FINISHED ===")
    }

    /**
     * Définit la liste des chaînes pour le groupe actuel et gère automatiquement
     * la sélection/focus de la chaîne
     */
    @JvmStatic
    fun setChannels(channelList: List<ChaineTVEntity>) {
        Log.d("ChannelCache", "=== setChannels CALLED ===")
        Log.d("ChannelCache", "setChannels: Paramètre reçu - ${channelList.size} chaînes")
        
        if (!isSessionValid()) {
            Log.e("ChannelCache", "setChannels: Session invalide, opération IGNORÉE")
            return
        }

        // Filtrage des chaînes masquées
        // ChaineTVEntity.visible holds the hidden flag (M3UPlaylistUpdater sets it from isHidden),
        // so the entries with it set are the ones dropped.
        val filteredList = channelList.filter { !it.visible }
        
        if (filteredList.size != channelList.size) {
            Log.d("ChannelCache", "setChannels: ${channelList.size - filteredList.size} chaînes filtrées car masquées")
        }
        
        // Log des premières et dernières chaînes reçues
        if (filteredList.isNotEmpty()) {
            Log.d("ChannelCache", "setChannels: Première chaîne - ID=${filteredList[0].channelId}, nom='${filteredList[0].name}', tvgId='${filteredList[0].tvgId}'")
            if (filteredList.size > 1) {
                Log.d("ChannelCache", "setChannels: Dernière chaîne - ID=${filteredList.last().channelId}, nom='${filteredList.last().name}', tvgId='${filteredList.last().tvgId}'")
            }
        }
        
        Log.i("ChannelCache", "setChannels: Mise à jour avec ${filteredList.size} chaînes visibles pour session ($sessionUserId, $sessionPlaylistId), groupe '$currentGroup'")

        // Mise à jour de la liste de travail
        channels = filteredList
        
        // Détermination du focus
        if (filteredList.isEmpty()) {
            currentChannelIndex = -1
            Log.d("ChannelCache", "setChannels: Liste vide, réinitialisation de l'index à -1")
            channelIndexLiveData.postValue(-1)
            // Nettoyer aussi l'ID sélectionné si la liste est vide
            Log.d("ChannelCache", "setChannels: Liste vide, effacement de lastSelectedChannelId")
            // The session was already checked above, so this call always runs. It clears the
            // selected ID and pushes null to channelIdLiveData.
            setLastSelectedChannelId(null)
        } else {
            // PRIORITÉ: Ne pas forcer la première chaîne si l'utilisateur a déjà une sélection
            val internalIdToSelect = lastSelectedChannelId
            // A previous selection found in the new list wins over the current index, so the focus
            // follows the same channel even if its position changed.
            val existingFocusIndex = findChannelIndex(internalIdToSelect, filteredList)
            
            if (existingFocusIndex >= 0) {
                // On a trouvé la chaîne précédemment sélectionnée
                // On conserve le focus sur cette chaîne sans forcer à la première
                Log.d("ChannelCache", "setChannels: Chaîne sélectionnée '$internalIdToSelect' retrouvée à l'index $existingFocusIndex, conservation du focus utilisateur.")
                
                if (currentChannelIndex != existingFocusIndex) {
                    currentChannelIndex = existingFocusIndex
                    channelIndexLiveData.postValue(existingFocusIndex)
                }
                
                if (internalIdToSelect != null) {
                    channelIdLiveData.postValue(internalIdToSelect)
                }
            } else {
                // Pas de sélection précédente valide ou chaîne plus accessible
                // Vérifier si l'index actuel est toujours valide
                val listSize = filteredList.size
                // If the previous channel is gone, the old position is kept when it is still in
                // range. The focus may then land on a different channel at that position, and its
                // ID becomes the new selection.
                val isIndexValid = currentChannelIndex >= 0 && currentChannelIndex < listSize
                
                if (isIndexValid) {
                    Log.d("ChannelCache", "setChannels: Index $currentChannelIndex reste valide, conservation du focus courant.")
                    val newInternalId = filteredList[currentChannelIndex].channelId.toString()
                    if (lastSelectedChannelId != newInternalId) {
                        lastSelectedChannelId = newInternalId
                        channelIdLiveData.postValue(newInternalId)
                    } else {
                        // The ID is pushed to channelIdLiveData even when it is unchanged, so
                        // observers are notified again after every setChannels.
                        channelIdLiveData.postValue(newInternalId)
                    }
                } else {
                    // If the position is also out of range (including -1), the focus falls back to
                    // the first channel.
                    Log.w("ChannelCache", "setChannels: Index $currentChannelIndex invalide pour liste de ${filteredList.size} éléments, recentrage sur la première chaîne.")
                    currentChannelIndex = 0
                    channelIndexLiveData.postValue(0)
                    val newInternalId = filteredList[0].channelId.toString()
                    if (lastSelectedChannelId != newInternalId) {
                        lastSelectedChannelId = newInternalId
                        channelIdLiveData.postValue(newInternalId)
                    } else {
                        channelIdLiveData.postValue(newInternalId)
                    }
                }
            }
        }
        
// Notification des changements via les LiveData
            channelsLiveData.postValue(filteredList)

        // Reconstruction des index pour accès rapide
        Log.d("ChannelCache", "setChannels: Reconstruction des index...")
        // The three tvgId indexes are cleared and rebuilt together, so they always describe the
        // same list as channels.
        channelByTvgId.clear()
        indexByTvgId.clear()
        internalIdByTvgId.clear()
        
        filteredList.forEachIndexed { index, cha ->
            val tvgId = cha.tvgId
            // Channels with a null or blank tvgId are left out of all three indexes. If two
            // channels share a tvgId, the later one overwrites the earlier entries.
            if (tvgId != null && tvgId.isNotBlank()) {
                channelByTvgId[tvgId] = cha
                indexByTvgId[tvgId] = index
                internalIdByTvgId[tvgId] = cha.channelId
                Log.v("ChannelCache", "setChannels: Index ajouté - tvgId='$tvgId' -> position=$index, internalId=${cha.channelId}")
            } else {
                Log.w("ChannelCache", "setChannels: Chaîne ${cha.name} (ID ${cha.channelId}) a un tvgId ${if (tvgId == null) "null" else "vide"}")
            }
        }
        
        Log.i("ChannelCache", "setChannels: Index reconstruits avec ${channelByTvgId.size} entrées")

        // Gestion du cache pagination pour CE groupe spécifique
        val group = currentGroup
        if (group != null) {
            // Clé de cache : "userId_playlistId_groupe"
            val normalizedGroup = "${sessionUserId}_${sessionPlaylistId}_$group"
            Log.v("ChannelCache", "generateCacheKey: '$group' -> '$normalizedGroup'")
            Log.d("ChannelCache", "setChannels: Mise à jour du cache paginé pour clé '$normalizedGroup'")
            
            // The entry for this key is created if needed and then always cleared below, so each
            // call rebuilds every page of this group from scratch instead of appending to old
            // pages.
            pagedCache.computeIfAbsent(normalizedGroup) { mutableListOf() }
            
            // Découpage en pages de 20 chaînes
            val pageSize = 20
            val totalPages = (filteredList.size + pageSize - 1) / pageSize
            // Page count is a ceiling division. For 45 channels, (45 + 19) / 20 = 3 pages of 20,
            // 20 and 5 channels. An empty list gives 0 pages, but the key stays in pagedCache with
            // an empty page list.
            val pages = pagedCache[normalizedGroup]!!
            pages.clear()
            
            for (p in 0 until totalPages) {
                val fromIndex = p * pageSize
                val toIndex = minOf(fromIndex + pageSize, filteredList.size)
                if (fromIndex < filteredList.size) {
                    // Each page is a subList view of filteredList, which is a new list built by
                    // filter, so the pages stay consistent with each other and with channels.
                    pages.add(filteredList.subList(fromIndex, toIndex))
                }
            }
            
            Log.i("ChannelCache", "setChannels: Cache paginé mis à jour pour '$group' avec ${pages.size} pages (session $sessionUserId, $sessionPlaylistId)")
        }
        
        Log.d("ChannelCache", "=== setChannels FINISHED ===")
    }

    /**
     * Change l'index de la chaîne sélectionnée
     */
    @JvmStatic
    fun setCurrentChannelIndex(index: Int) {
        Log.d("ChannelCache", "=== setCurrentChannelIndex CALLED ===")
        Log.d("ChannelCache", "setCurrentChannelIndex: Paramètre reçu - index=$index")
        Log.d("ChannelCache", "setCurrentChannelIndex: Index actuel - currentChannelIndex=$currentChannelIndex")
        Log.d("ChannelCache", "setCurrentChannelIndex: Taille de la liste - ${channels.size}")
        
        if (!isSessionValid()) {
            Log.e("ChannelCache", "setCurrentChannelIndex: Session invalide, opération IGNORÉE")
            return
        }

        // Vérification que l'index est valide pour la liste actuelle
        if (index >= 0 && index < channels.size) {
            val oldIndex = currentChannelIndex
            if (oldIndex != index) {
                currentChannelIndex = index
                channelIndexLiveData.postValue(index)
                
                val ch = channels[index]
                Log.i("ChannelCache", "setCurrentChannelIndex: Index mis à jour de $oldIndex vers $index")
                Log.i("ChannelCache", "setCurrentChannelIndex: Chaîne sélectionnée - ID=${ch.channelId}, nom='${ch.name}', tvgId='${ch.tvgId}'")
                
                // Sauvegarder automatiquement l'ID interne
                setLastSelectedChannelId(ch.channelId.toString())
                
                // Mise à jour de l'ID du groupe (spécial si favoris)
                if (favoritesMode) {
                    try {
                        setLastSelectedGroupId(-999L)
                    } catch (e: Exception) {
                    }
                } else {
                    // Outside favourites mode, the selected group id is taken from the channel's
                    // dbId.
                    setLastSelectedGroupId(ch.dbId)
                }
            } else {
                Log.d("ChannelCache", "setCurrentChannelIndex: Index inchangé ($index), aucune action")
            }
        } else if (index == -1 && channels.isEmpty()) {
            // Cas particulier: liste vide, l'index -1 est valide
            val oldIndex = currentChannelIndex
            if (oldIndex != -1) {
                currentChannelIndex = -1
                channelIndexLiveData.postValue(-1)
                setLastSelectedChannelId(null)
                // Passing null stores -1, which getLastSelectedGroupId reports as null.
                setLastSelectedGroupId(null)
                Log.i("ChannelCache", "setCurrentChannelIndex: Index mis à jour de $oldIndex vers -1 (liste vide)")
            } else {
                Log.d("ChannelCache", "setCurrentChannelIndex: Index déjà à -1 pour liste vide")
            }
        } else {
            Log.e("ChannelCache", "setCurrentChannelIndex: Index INVALIDE $index pour liste de taille ${channels.size}")
        }
        
        Log.d("ChannelCache", "=== setCurrentChannelIndex FINISHED ===")
    }

    /**
     * Change le groupe de chaînes actuellement affiché
     * En mode favoris, une clé de groupe stable est forcée
     */
    @JvmStatic
    fun setCurrentGroup(group: String?) {
        Log.d("ChannelCache", "=== setCurrentGroup CALLED ===")
        Log.d("ChannelCache", "setCurrentGroup: Paramètre reçu - group='$group'")
        Log.d("ChannelCache", "setCurrentGroup: Groupe actuel - currentGroup='$currentGroup'")
        
        if (!isSessionValid()) {
            Log.e("ChannelCache", "setCurrentGroup: Session invalide, opération IGNORÉE")
            return
        }

        // Détection du mode FAVORIS via un marqueur explicite
        val isFavoritesSelected = favoritesMode || (lastSelectedGroupId == -999L)
        if (isFavoritesSelected) {
            // Dans le mode favoris, on force une clé STABLE
            if (currentGroup != "groupId:-999") {
                Log.i("ChannelCache", "setCurrentGroup: Forcer clé de groupe FAVORIS stable -> 'groupId:-999'")
                // In favourites mode the requested group is ignored and the fixed key
                // "groupId:-999" is used, which also makes the pagination key stable across calls.
                currentGroup = "groupId:-999"
                groupLiveData.postValue("groupId:-999")
            } else {
                Log.d("ChannelCache", "setCurrentGroup: Déjà en clé FAVORIS stable, aucune action")
            }
            Log.d("ChannelCache", "=== setCurrentGroup FINISHED ===")
            return
        }

        if (currentGroup != group) {
            Log.i("ChannelCache", "setCurrentGroup: CHANGEMENT DE GROUPE détecté!")
            Log.i("ChannelCache", "setCurrentGroup: Ancien groupe '$currentGroup' -> Nouveau groupe '$group' pour session ($sessionUserId, $sessionPlaylistId)")
            
// Mise à jour du nom de groupe
            currentGroup = group
            groupLiveData.postValue(group)
            
            // Important: Vider la liste des chaînes du groupe précédent
            // car elle n'est plus valide pour le nouveau groupe
            setChannels(emptyList())
        } else {
            Log.d("ChannelCache", "setCurrentGroup: Groupe inchangé ('$group'), aucune action")
        }
        
        Log.d("ChannelCache", "=== setCurrentGroup FINISHED ===")
    }

    /**
     * Sauvegarde l'ID interne de la dernière chaîne sélectionnée
     */
    @JvmStatic
    fun setLastSelectedChannelId(channelId: String?) {
        Log.d("ChannelCache", "=== setLastSelectedChannelId CALLED ===")
        Log.d("ChannelCache", "setLastSelectedChannelId: Paramètre reçu - channelId='$channelId'")
        Log.d("ChannelCache", "setLastSelectedChannelId: ID actuel - lastSelectedChannelId='$lastSelectedChannelId'")
        
        if (!isSessionValid()) {
            Log.e("ChannelCache", "setLastSelectedChannelId: Session invalide, opération IGNORÉE")
            return
        }

        if (lastSelectedChannelId != channelId) {
            val oldId = lastSelectedChannelId
            lastSelectedChannelId = channelId
            channelIdLiveData.postValue(channelId)
            Log.i("ChannelCache", "setLastSelectedChannelId: ID mis à jour de '$oldId' vers '$channelId'")
            
            // Mise à jour automatique de l'index si cette chaîne est dans la liste actuelle
            if (channelId != null) {
                val index = findChannelIndex(channelId, channels)
                // The index check avoids a redundant setCurrentChannelIndex when the focus is
                // already on this channel.
                if (index != -1 && currentChannelIndex != index) {
                    Log.d("ChannelCache", "setLastSelectedChannelId: Chaîne trouvée à l'index $index, mise à jour de l'index")
                    setCurrentChannelIndex(index)
                } else if (index == -1) {
                    Log.w("ChannelCache", "setLastSelectedChannelId: Chaîne avec ID '$channelId' NON trouvée dans la liste actuelle")
                }
            }
        } else {
            Log.d("ChannelCache", "setLastSelectedChannelId: ID inchangé ('$channelId'), aucune action")
        }
        
        Log.d("ChannelCache", "=== setLastSelectedChannelId FINISHED ===")
    }

    /**
     * Sauvegarde l'ID du groupe sélectionné
     */
    @JvmStatic
    fun setLastSelectedGroupId(groupId: Long?) {
        Log.d("ChannelCache", "=== setLastSelectedGroupId CALLED ===")
        Log.d("ChannelCache", "setLastSelectedGroupId: Paramètre reçu - groupId=$groupId")
        Log.d("ChannelCache", "setLastSelectedGroupId: GroupId actuel - lastSelectedGroupId=$lastSelectedGroupId")
        
        if (!isSessionValid()) {
            Log.e("ChannelCache", "setLastSelectedGroupId: Session invalide, opération IGNORÉE")
            return
        }

        // Utilise -1 en interne pour distinguer explicitement un "effacement" de sélection
        val newValue = groupId ?: -1L
        if (lastSelectedGroupId != newValue) {
            val oldValue = lastSelectedGroupId
            lastSelectedGroupId = newValue
            Log.i("ChannelCache", "setLastSelectedGroupId: GroupId mis à jour de $oldValue vers $newValue (session $sessionUserId, $sessionPlaylistId)")
        } else {
            Log.d("ChannelCache", "setLastSelectedGroupId: GroupId inchangé ($newValue), aucune action")
        }
        
        Log.d("ChannelCache", "=== setLastSelectedGroupId FINISHED ===")
    }
}
