/*
 * Removes from EPGCache every entry whose key contains the text of one date. It works through the
 * program cache, the expiration map and the loading subjects, in that order. For each, matching
 * keys are collected first and removed afterwards, so no map is changed while its keys are being
 * iterated. Only the program-cache step runs under cacheMutex.
 */
package com.albevo.wave_iptv

import android.util.Log
import org.threeten.bp.LocalDate as EpgDate
import kotlinx.coroutines.CoroutineScope

internal class EPGCacheClearCacheForDateClosure2(private val date: EpgDate) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
        // LocalDate.toString yields the ISO yyyy-MM-dd form, and matching is a plain substring
        // test against each key.
        val dateStr = date.toString()
        Log.d("EPGCache", "🗑️ Nettoyage du cache EPG pour la date: $dateStr")
        
        // 1. Supprimer du cache principal
        val keysToRemove = mutableListOf<String>()
        val cacheMutex = EPGCache.cacheMutex
        cacheMutex.lock()
        try {
            // The snapshot's keys are read in full before any remove call below touches the cache.
            EPGCache.cache.snapshot().keys.forEach { key ->
                if (key.contains(dateStr)) {
                    keysToRemove.add(key)
                }
            }
            keysToRemove.forEach { 
                EPGCache.cache.remove(it)
                Log.v("EPGCache", "🗑️ Cache supprimé: $it")
            }
            Log.d("EPGCache", "🗑️ ${keysToRemove.size} entrées de cache supprimées pour $dateStr")
        } finally {
            cacheMutex.unlock(null)
        }
        
        // 2. Nettoyer les expirations
        val expirationKeysToRemove = mutableListOf<String>()
        EPGCache.cacheExpiration.keys.forEach { key ->
            if (key.contains(dateStr)) {
                expirationKeysToRemove.add(key)
            }
        }
        expirationKeysToRemove.forEach { 
            EPGCache.cacheExpiration.remove(it)
        }
        
        // 3. Nettoyer les sujets de chargement
        val subjectKeysToRemove = mutableListOf<String>()
        EPGCache.loadingSubjects.keys.forEach { key ->
            if (key.contains(dateStr)) {
                subjectKeysToRemove.add(key)
            }
        }
        subjectKeysToRemove.forEach { 
            EPGCache.loadingSubjects.remove(it)
        }
        
        // The returned Int is the result of the Log.i call, not any of the three removal counts.
        return Log.i("EPGCache", "✅ Cache nettoyé pour $dateStr : " +
                "${keysToRemove.size} entrées, " +
                "${expirationKeysToRemove.size} expirations, " +
                "${subjectKeysToRemove.size} sujets de chargement supprimés")
    }
}
