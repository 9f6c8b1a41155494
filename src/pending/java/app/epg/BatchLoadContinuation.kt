package app.epg

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * Charge les programmes des chaînes par lots : d'abord depuis le cache, puis depuis la source
 * pour les chaînes manquantes. Chaque lot non vide est transmis à batchUpdated, et batchCompleted
 * est appelé à la fin, même en cas d'erreur.
 */
suspend fun EpgBatchLoader.batchLoad(
    coroutineScope: CoroutineScope,
    progId: Long,
    groupChannels: MutableList<SimpleChannel>,
    startIndex: Long,
    channelGroup: ChannelGroup,
    dataLimit: Int,
    startTimeStr: String,
    endTimeStr: String,
    contentType: PlaybackRepository,
    startOfDaySystem: Instant2,
    endOfDaySystem: Instant2,
    deliveryMethod: Boolean,
    batchUpdated: Function1<Map<String, Any>, Unit>,
    batchCompleted: Function0<Unit>
) {
    // Fonction interne utilitaire : exécute batchCompleted sur le thread principal si demandé
    suspend fun callCompleted() {
        if (deliveryMethod) {
            withContext(Dispatchers.Main) { batchCompleted() }
        } else {
            batchCompleted()
        }
    }
    try {
        val loadContext = createLoadContext(progId)
        // Résultats cumulés de tous les lots
        val combinedSource = LinkedHashMap<String, Any>()
        var debounceScheduler = System.currentTimeMillis()
        // Cancellation is checked only between batches, so a batch already started runs to its
        // end.
        while (coroutineScope.isActive && !groupChannels.isEmpty()) {
            // Caps the last batch at what remains. With batchSize 20 and 7 channels left, this
            // takes 7.
            val batchSize2 = Math.min(batchSize, groupChannels.size)
            val subList = groupChannels.take(batchSize2)
            // Removes the taken channels from the caller's list, so the list shrinks batch by
            // batch. If the loop stops early, the unprocessed channels stay in it.
            groupChannels.subList(0, batchSize2).clear()

            val batchResults = LinkedHashMap<String, Any>()
            val cached = loadCachedPrograms(progId, startIndex, channelGroup, dataLimit, subList)
            if (!cached.isEmpty()) {
                combinedSource.putAll(cached)
                batchResults.putAll(cached)
            }

            // Chaînes absentes du cache, à charger depuis la source
            val emptyChannels = subList.filter { ch -> !cached.containsKey(ch.id) }
            // Channels without a tvgId are never fetched and get no entry in this batch.
            val tvgIds = emptyChannels.mapNotNull { ch -> ch.tvgId }

            if (!tvgIds.isEmpty()) {
                val programs = withContext(Dispatchers.IO) {
                    fetchPrograms(progId, tvgIds, startTimeStr, endTimeStr)
                }
                val batchMap = groupPrograms(
                    programs,
                    emptyChannels,
                    contentType,
                    startOfDaySystem,
                    endOfDaySystem,
                    dataLimit,
                    loadContext
                )
                combinedSource.putAll(batchMap)
                batchResults.putAll(batchMap)
                // Only freshly fetched results are written back; entries that came from the cache
                // are not saved again.
                saveToCache(progId, startIndex, channelGroup, dataLimit, batchMap)
            }

            // A batch with nothing from the cache or the fetch produces no batchUpdated call.
            if (!batchResults.isEmpty()) {
                if (deliveryMethod) {
                    withContext(Dispatchers.Main) { batchUpdated(batchResults) }
                } else {
                    batchUpdated(batchResults)
                }
            }

            // Cède la main périodiquement pour ne pas monopoliser le dispatcher
            if (System.currentTimeMillis() - debounceScheduler > yieldIntervalMs) {
                yield()
                debounceScheduler = System.currentTimeMillis()
            }
        }
        callCompleted()
    } catch (error: Exception) {
        Log.e(tag, "Erreur lors du chargement par lots", error)
        // A failure still reports completion, so the caller is not left waiting.
        callCompleted()
    } finally {
        // Resets isLoading on every exit path, including errors.
        isLoading.set(false)
    }
}
