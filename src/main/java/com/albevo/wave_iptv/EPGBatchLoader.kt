package com.albevo.wave_iptv

import android.util.Log
import com.albevo.wave_iptv.EpgFragment.SimpleChannel
import com.albevo.wave_iptv.EpgFragment.SimpleProgram
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime
import org.threeten.bp.format.DateTimeFormatter

class EPGBatchLoader(
    private val database: AppDatabase,
    private val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z"),
) {
    internal val TAG = "EPGBatchLoader"
    // Formatter pour les 14 premiers caractères des colonnes `epg.start` / `epg.stop`.
    private val rawFormatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss")

    /** Scope d’arrière-plan (IO) pour lancer le chargement sans bloquer Main. */
    private val loaderScope = CoroutineScope(Dispatchers.IO)

    // Constantes du chargement par lots
    internal val BATCH_SIZE = 8
    internal val BATCH_INTERVAL = 50L
    internal val MAX_CONTINUOUS_LOADING_TIME = 300L
    internal val YIELD_PAUSE_TIME = 16L

    // Variable d'état pour annuler le chargement en cours
    internal val isLoading = AtomicBoolean(false)
    // Référence au job en cours pour pouvoir l'annuler si nécessaire
    private var currentJob: Job? = null

    /**
     * Charge les données EPG par lots en arrière-plan.
     *
     * @param playlistId ID de la playlist
     * @param groupId ID du groupe (catégorie)
     * @param date Date pour laquelle charger les données
     * @param visibleChannels Liste des chaînes visibles (chargées en premier)
     * @param allChannels Liste de toutes les chaînes, ajoutées après les chaînes visibles
     * @param onBatchLoaded Callback appelé après chargement de chaque lot
     * @param onComplete Callback appelé quand tout est chargé
     */
    fun loadEpgDataInBatches(
        playlistId: Long,
        groupId: Long,
        date: LocalDate,
        visibleChannels: List<ProgramGuideChannel>,
        allChannels: List<ProgramGuideChannel>,
        programOffsetMinutes: Int,
        extraEndOfDayHours: Int = 0,
        onBatchLoaded: (Map<String, List<ProgramGuideSchedule<SimpleProgram>>>) -> Unit,
        onComplete: () -> Unit
    ): Job {
        // Annuler un éventuel chargement précédent
        cancelCurrentLoading()

        // Créer une copie évolutive de la liste des chaînes pour pouvoir y ajouter les autres chaînes
        val channelsList = mutableListOf<ProgramGuideChannel>()
        // Ajouter d'abord les chaînes visibles
        channelsList.addAll(visibleChannels)
        // Puis ajouter les autres chaînes sans doublon
        allChannels.forEach { channel ->
            // Si la chaîne n'existe pas encore dans la liste, l'ajouter
            if (channelsList.none { it.id == channel.id }) {
                // Visible channels stay first, so they are fetched in the earliest batches. The
                // scan is linear per channel, so a duplicate id from allChannels is dropped and
                // its first position is kept.
                channelsList.add(channel)
            }
        }

        // Variable d'état pour suivre si le chargement est en cours
        isLoading.set(true)

        // Préparer la plage horaire pour les requêtes (par défaut du jour concerné).
        // On le fait une fois pour éviter de recalculer ces bornes à chaque lot.
        val zone = ZoneId.systemDefault()
        val initialDayStart = date.atStartOfDay(zone).toInstant()
        val baseNextDayStart =
            date.plusDays(1).atStartOfDay(zone)

        /*
         * Fenêtre de requête EPG : du début du jour jusqu'au jour suivant.
         * Avec extraEndOfDayHours = H, le jour suivant démarre à 00:00 puis on ajoute H heures.
         */
        val initialDayEnd =
            baseNextDayStart.plusHours(extraEndOfDayHours.toLong()).toInstant()

        /*
         * Requêtes Room sur le champ TEXT epg.start :
         * on applique le décalage de la grille aux bornes UTC.
         */
        val offsetSec = programOffsetMinutes * 60L
        // Both bounds move back by the grid offset, matching the clamp used during conversion.
        // For example, +60 min turns 00:00 into 23:00 of the previous day, and the end moves
        // back by one hour as well.
        val dayStart = initialDayStart.minusSeconds(offsetSec)
        val dayEnd = initialDayEnd.minusSeconds(offsetSec)

        // Ajouter 1 seconde à dayEnd pour la borne de fin de la requête
        val adjustedDayEnd = dayEnd.plusSeconds(1)

        // Format attendu pour les requêtes (aligné sur le start SQL UTC ajusté)
        val fixedStartStr = formatter.format(ZonedDateTime.ofInstant(dayStart, ZoneOffset.UTC))
        // Both bounds are UTC strings in the constructor formatter's pattern. The query compares
        // them as TEXT against epg.start, so the ordering only holds while stored values share
        // that layout. The end is one second past dayEnd.
        val fixedEndStr = formatter.format(ZonedDateTime.ofInstant(adjustedDayEnd, ZoneOffset.UTC))

        // Lancer le chargement dans le scope du loader
        val job = loaderScope.launch(
            block = EPGBatchLoaderLoadEpgDataInBatchesClosure2(
                channelsList,
                this,
                playlistId,
                groupId,
                date,
                programOffsetMinutes,
                fixedStartStr,
                fixedEndStr,
                zone,
                initialDayStart,
                initialDayEnd,
                onBatchLoaded,
                onComplete
            )
        )

        // Stocker la référence au job pour pouvoir l'annuler si nécessaire
        currentJob = job
        // The caller gets the same job that cancelCurrentLoading() will cancel on the next call.
        return job
    }

    /**
     * Vérifie si un chargement est en cours
     */
    fun isLoadingInProgress(): Boolean {
        return isLoading.get()
    }

    /**
     * Annule le chargement en cours si nécessaire
     */
    fun cancelCurrentLoading() {
        // Annuler le job en cours s'il existe
        currentJob?.cancel()
        // The job is dropped even if it has already finished, so a later cancel is a no-op.
        currentJob = null

        // Marquer comme non chargé
        isLoading.set(false)
    }

    /**
     * Charge les programmes depuis la base de données Room
     */
    internal suspend fun loadBatchFromDatabase(
        playlistId: Long,
        channelIds: List<String>,
        startTime: String,
        endTime: String
    ): List<EPGEntity> = withContext(Dispatchers.IO) {
        try {
            database.epgDao().findByChannelsAndRange(playlistId, ArrayList(channelIds), startTime, endTime)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e(TAG, "Erreur lors du chargement des données EPG", e)
            // Any other query failure yields an empty list. Callers cannot tell it apart from a batch
            // with no programmes.
            emptyList()
        }
    }

    /**
     * Extrait l'instant d'une date EPG en ignorant l'offset stocké : on parse les 14 premiers caractères
     * (yyyyMMddHHmmss) puis on interprète selon zone.
     */
    private fun parseEpgInstantIgnoringStoredOffset(value: String, zone: ZoneId): Instant {
        // On suppose que la DB contient toujours les 14 caractères au début (yyyyMMddHHmmss)
        // On ignore le reste
        val firstPart = value.take(14)
        // Throws if the first 14 characters are not a valid yyyyMMddHHmmss. That happens with
        // shorter strings too. Each caller catches this per entity and skips only that programme.
        val ldt = LocalDateTime.parse(firstPart, rawFormatter)
        // The wall-clock digits are read in the given zone. Any stored "+hhmm" suffix has no
        // effect on the result.
        return ldt.atZone(zone).toInstant()
    }

    /**
     * Vérifie si des données sont déjà en cache pour cette configuration.
     */
    internal suspend fun checkCacheForChannels(
        playlistId: Long, groupId: Long, date: LocalDate, offsetMinutes: Int, channelIds: List<String>
    ): Map<String, List<ProgramGuideSchedule<SimpleProgram>>> {
        val results = mutableMapOf<String, List<ProgramGuideSchedule<SimpleProgram>>>()
        
        // 1. Récupérer le cache complet du groupe pour ce jour
        val cachedGroupData = EPGCache.getEpgForGroupAndDate(playlistId, groupId, date, offsetMinutes)
        
        if (cachedGroupData != null) {
            // 2. Filtrer pour ne garder que les chaînes demandées
            channelIds.forEach { channelId ->
                if (channelId in cachedGroupData) {
                    // The key was just checked, so the lookup returns the cached list for that
                    // channel.
                    results[channelId] = cachedGroupData[channelId]!!
                }
            }
        }
        
        // Channels missing from the cache are simply absent, and an empty map means nothing was
        // cached.
        return results
    }

    internal fun convertToProgramGuideSchedules(
        epgEntities: List<EPGEntity>,
        channels: List<ProgramGuideChannel>,
        systemZone: ZoneId,
        dayStart: Instant,
        dayEnd: Instant,
        offsetMinutes: Int
    ): Map<String, MutableList<ProgramGuideSchedule<SimpleProgram>>> {
        val resultMap = mutableMapOf<String, MutableList<ProgramGuideSchedule<SimpleProgram>>>()
        
        // Indexer les EPG par tvgId pour un accès rapide
        val groupedEpg = epgEntities.groupBy { it.channel }

        channels.forEach { channel ->
            val tvgId = channel.tvgId
            // A channel without a tvgId, or one with no matching rows, still gets an entry with an
            // empty list.
            val epgForChannel = if (tvgId != null) groupedEpg[tvgId] ?: emptyList() else emptyList()
            
            val schedules = mutableListOf<ProgramGuideSchedule<SimpleProgram>>()
            
            epgForChannel.forEach { entity ->
                try {
                    val startInstant =
                        parseEpgInstantIgnoringStoredOffset(entity.start, systemZone)
                    val stopInstant =
                        parseEpgInstantIgnoringStoredOffset(entity.stop, systemZone)
                    val offsetMillis = offsetMinutes * 60000L
                    val startMillis = startInstant.toEpochMilli()
                    val stopMillis = stopInstant.toEpochMilli()
                    val dStart = dayStart.toEpochMilli()
                    val dEnd = dayEnd.toEpochMilli()
                    
                    // Clamping happens in the unshifted timeline, and the offset is added back
                    // afterwards. For example, with offset +60 min and a day of 00:00–24:00, the
                    // lower bound is 23:00 of the previous day. A programme from 23:30 to 00:30
                    // keeps those times and is displayed from 00:30 to 01:30.
                    val clampedStart = maxOf(startMillis, dStart - offsetMillis)
                    // Stops beyond the day end are cut off. The end can include extraEndOfDayHours
                    // if the caller passed the extended end as dayEnd.
                    val clampedStop = minOf(stopMillis, dEnd - offsetMillis)

                    // Si le programme est hors limites après clampage, on ignore
                    if (clampedStop <= clampedStart) return@forEach

                    // The shifted times are what the grid displays. originalTimes keeps the
                    // clamped values before the shift.
                    val finalStart = Instant.ofEpochMilli(clampedStart + offsetMillis)
                    val finalStop = Instant.ofEpochMilli(clampedStop + offsetMillis)

                    schedules.add(
                        ProgramGuideSchedule(
                            programId = entity.id,      // <-- ID de la base de données
                            startsAtMillis = finalStart.toEpochMilli(),  // <-- Timestamps calculés
                            endsAtMillis = finalStop.toEpochMilli(),     // <-- Timestamps calculés
                            originalTimes = app.epg.OriginalTimes(clampedStart, clampedStop),
                            isClickable = true,           // <-- Valeur initiale
                            displayTitle = entity.title,            // <-- Titre du programme
                            program = SimpleProgram(
                                id = entity.id.toString(),            // <-- ID du programme sous forme de String
                                description = entity.desc ?: "", // <-- Description (ou vide)
                                iconUrl = "",                    // <-- Pas de logo
                                metadata = entity.title,         // <-- Nom du programme
                                channelName = channel.name.toString(),
                                channel = channel as? SimpleChannel // <-- Référence à la chaîne si possible
                            ),
                            channelLogoUrl = channel.logoUrl,
                            videoUrl = channel.videoUrl ?: "",
                            isGap = entity.isEmpty
                        )
                    )
                } catch (e: Exception) {
                    // One bad entity is logged and skipped. The rest of the channel's programmes
                    // are still converted.
                    Log.e(
                        TAG,
                        "Erreur lors de la conversion d'une entité EPG pour la chaîne ${channel.id} (tvgId: $tvgId)",
                        e
                    )
                }
            }
            // Sauvegarder le résultat dans la map de retour
            resultMap[channel.id] = schedules.toMutableList()
        }
        
        return resultMap
    }

    internal suspend fun cacheBatchData(
        playlistId: Long, 
        groupId: Long, 
        date: LocalDate, 
        offsetMinutes: Int,
        data: Map<String, List<ProgramGuideSchedule<SimpleProgram>>>
    ) {
        // A batch with no programme at all (also what a failed query gives) is not cached, so the
        // next load queries the database again.
        if (data.values.all { it.isEmpty() }) return
        // Fusionner avec les données déjà présentes dans le cache
        val existingData = EPGCache.getEpgForGroupAndDate(playlistId, groupId, date, offsetMinutes)
        
        val mergedData = existingData?.toMutableMap() ?: mutableMapOf()
        // Replacement is per channel: a channel in data overwrites its whole cached list, and
        // other cached channels are kept.
        mergedData.putAll(data) // Ajoute/Remplace les nouvelles chaînes
        
        // Mettre à jour le cache global avec la version fusionnée
        EPGCache.putEpgForGroupAndDate(playlistId, groupId, date, offsetMinutes, mergedData)
        
    }
}
