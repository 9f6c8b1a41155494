/*
 * Loads programme guide schedules for a queue of channels in batches inside a coroutine, draining
 * the shared queue as it goes. Each batch first asks the loader's cache for this playlist, group,
 * date and offset. Only when the cache returns nothing does it read the database, convert the rows
 * within the day's bounds and cache the result. Results build up in one map keyed by internal
 * channel ID, which is passed to the main thread after each batch. Completion is signalled on the
 * main thread when the loop ends or fails, and the loading flag is cleared last.
 */
package com.albevo.wave_iptv

import org.threeten.bp.Instant as f_2
import org.threeten.bp.LocalDate as g_2
import org.threeten.bp.ZoneId as r_2
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * Chargement des données EPG par lots
 */
internal class EPGBatchLoaderLoadEpgDataInBatchesClosure2(
    private val channelQueue: MutableList<ProgramGuideChannel>,
    private val loader: EPGBatchLoader,
    private val playlistId: Long,
    private val groupId: Long,
    private val date: g_2,
    private val programOffsetMinutes: Int,
    private val startTimeStr: String,
    private val endTimeStr: String,
    private val systemZone: r_2,
    private val startOfDaySystem: f_2,
    private val endOfDaySystem: f_2,
    private val onBatchLoaded: (programs: Map<String, List<ProgramGuideSchedule<EpgFragment.SimpleProgram>>>) -> Unit,
    private val onComplete: () -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Grows across every batch and is never cleared, so each progress notification carries
            // all programmes loaded so far, not just the latest batch.
            val allLoadedPrograms = mutableMapOf<String, List<ProgramGuideSchedule<EpgFragment.SimpleProgram>>>()
            var lastYieldTime = System.currentTimeMillis()

            // Traiter la file d'attente par lots
            while (scope.isActive && channelQueue.isNotEmpty()) {
                // Prendre un lot de chaînes
                val batchSize = minOf(loader.BATCH_SIZE, channelQueue.size)
                // With a batch size of 10 and 23 queued channels, the batches hold 10, 10 and 3
                // channels.
                val batch = channelQueue.take(batchSize)
                // removeAll drops every element equal to one in the batch, so a duplicate channel
                // later in the queue is removed too.
                channelQueue.removeAll(batch)

                // Extraire les IDs EPG pour ce lot
                val batchEpgIds = batch.mapNotNull { it.tvgId }

                // Lot sans ID EPG : passer directement au suivant
                if (batchEpgIds.isEmpty()) continue

                // Vérifier d'abord le cache en batch
                val cachedPrograms = loader.checkCacheForChannels(playlistId, groupId, date, programOffsetMinutes, batchEpgIds)

                // A batch without IDs never reaches this point, so it triggers no notification and
                // no pause.
                if (cachedPrograms.isNotEmpty()) {
                    // Convertir en format attendu
                    val formattedCached = mutableMapOf<String, List<ProgramGuideSchedule<EpgFragment.SimpleProgram>>>()
                    for ((epgId, programs) in cachedPrograms) {
                        // Cache entries are keyed by tvgId, but the accumulated map uses the
                        // internal channel ID from the shared index.
                        val internalId = ChannelCache.channelInternalIdIndex[epgId]?.toString()
                        if (internalId != null) {
                            formattedCached[internalId] = programs
                        } else {
                            // The unmapped entry is dropped, so that channel gets no schedule from
                            // this batch.
                            Log.w(
                                loader.TAG,
                                "Impossible de trouver l'ID interne pour tvgId " + epgId + " lors de l'utilisation du cache."
                            )
                        }
                    }

                    allLoadedPrograms.putAll(formattedCached)
                } else {
                    // Charger depuis la base de données en batch
                    val batchPrograms = loader.loadBatchFromDatabase(
                        playlistId, batchEpgIds, startTimeStr, endTimeStr
                    )

                    // Convertir en ProgramGuideSchedule
                    val convertedBatch = loader.convertToProgramGuideSchedules(
                        batchPrograms, batch,
                        systemZone, startOfDaySystem, endOfDaySystem, programOffsetMinutes
                    )

                    // The converted map is also stored in the cache, so a later load with the same
                    // parameters takes the cache branch.
                    allLoadedPrograms.putAll(convertedBatch)

                    // Mettre en cache en batch
                    loader.cacheBatchData(playlistId, groupId, date, programOffsetMinutes, convertedBatch)
                }

                // Notifier la progression
                withContext(
                    Dispatchers.Main,
                    EPGBatchLoaderLoadEpgDataInBatchesClosure2x2(onBatchLoaded, allLoadedPrograms)
                )

                // Pause entre les lots
                delay(loader.BATCH_INTERVAL)

                // Yield contrôlé pour éviter les blocages
                if (System.currentTimeMillis() - lastYieldTime > loader.MAX_CONTINUOUS_LOADING_TIME) {
                    // The extra pause runs only once the total time since the last pause passes
                    // the limit; the per-batch delays count toward it.
                    yield()
                    delay(loader.YIELD_PAUSE_TIME)
                    // The timer restarts only here, after the pause, not after every batch.
                    lastYieldTime = System.currentTimeMillis()
                }
            }

            // Runs only when the loop exits, because the scope is no longer active or the queue is
            // empty.
            withContext(Dispatchers.Main, EPGBatchLoaderLoadEpgDataInBatchesClosure2x3(onComplete))

        } catch (e: Exception) {
            Log.e(loader.TAG, "Erreur lors du chargement par lots", e)
            // onComplete is also signalled after a failure, so the caller hears back in both
            // cases.
            withContext(Dispatchers.Main, EPGBatchLoaderLoadEpgDataInBatchesClosure2x4(onComplete))
        } finally {
            // Runs on success, failure or cancellation, so the loader never stays flagged as
            // loading.
            loader.isLoading.set(false)
        }
    }
}
