package com.albevo.wave_iptv

import android.util.Log
import org.threeten.bp.LocalDate as EpgDate
import kotlinx.coroutines.Dispatchers as AppDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch as launchJob

// Précharge les données d'un groupe pour la date de base et le jour suivant (ou aujourd'hui)
internal class EPGCachePreloadGroupDataClosure2(
    private val baseDate: EpgDate,
    private val playlistId: Long,
    private val groupId: Long,
    private val offsetMinutes: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val today = EpgDate.now()
        // If baseDate is today, this loads today and tomorrow. Otherwise it loads baseDate and
        // today.
        val datesToLoad = listOf(
            baseDate,
            if (baseDate == today) baseDate.plusDays(1) else today
        )
        
        // mapNotNull drops dates that are already cached, so only dates without cached data get a
        // job, and those jobs are joined below.
        val deferreds = datesToLoad.mapNotNull { date ->
            val cacheKey = EPGCache.createCacheKey(playlistId, groupId, date, offsetMinutes)
            
            // Vérifier si déjà en cache
            val cachedData = EPGCache.getEpgForGroupAndDate(playlistId, groupId, date, offsetMinutes)
            
            // cacheKey is used only in the log message of the launched job.
            if (cachedData == null) {
                // Lancer le préchargement en arrière-plan
                scope.launchJob(AppDispatchers.IO) {
                    Log.d("EPGCache", "Préchargement initié pour $cacheKey")
                }
            } else {
                null
            }
        }
        
        // Attendre que les préchargements soient terminés
        deferreds.forEach { it.join() }
    }
}
