/*
 * Drops all EPG cache state whose parsed key date equals the given day. Under the loadSignal lock
 * it removes matching epgCache entries and records their keys. If any were removed it calls
 * clearCaches. Then, outside the lock, it drops matching fetch times, publishes a false state for
 * matching subjects, and removes the recorded keys from the prefetch and active sets.
 */
package app.epg

import android.util.Log
import kotlinx.coroutines.sync.withLock
import org.threeten.bp.LocalDate

private const val TAG = "EPGCache"

public suspend fun cleanupEpgCache(day: LocalDate): Int {
    val dateStr = EpgCache.DATE_FORMATTER.format(day)
    Log.d(TAG, "\uD83D\uDDD1\uFE0F Nettoyage du cache EPG pour la date: $dateStr")
    val removedKeys = mutableListOf<String>()

    // 1. Supprimer les caches pour le jour spécifié
    EpgCache.loadSignal.withLock {
        // The loop walks the snapshot's keys while removing from epgCache itself.
        val currentCache = EpgCache.epgCache.snapshot()

        currentCache.keys.forEach { key ->
            val parsed = EpgCache.parseKey(key)
            // A key that parseKey cannot parse yields null, so it never matches and is kept.
            val shouldRemove = parsed?.date == day

            if (shouldRemove) {
                removedKeys.add(key)
                EpgCache.epgCache.remove(key)
                Log.v(TAG, "\uD83D\uDDD1\uFE0F Cache supprimé: $key")
            }
        }

        Log.d(TAG, "\uD83D\uDDD1\uFE0F ${removedKeys.size} entrées de cache supprimées pour $dateStr")
    }

    // clearCaches runs only when at least one entry was removed.
    if (removedKeys.isNotEmpty()) {
        EpgCache.clearCaches()
    }

    // 2. Nettoyer les expirations
    val expirationKeysToRemove = EpgCache.lastFetchTimes.keys.filter { key ->
        val parsed = EpgCache.parseKey(key)
        parsed?.date == day
    }
    expirationKeysToRemove.forEach { EpgCache.lastFetchTimes.remove(it) }

    // 3. Nettoyer les sujets de chargement pour la date spécifiée
    val subjectsToRemove = EpgCache.subjects.keys.filter { key ->
        val parsed = EpgCache.parseKey(key)
        parsed?.date == day
    }
    // Matching subjects are not deleted here. Each one gets publishState(key, false).
    subjectsToRemove.forEach { key -> EpgCache.publishState(key, false) }

    // Only keys removed in step 1 are dropped from prefetchKeys and activeKeys.
    removedKeys.forEach { EpgCache.prefetchKeys.remove(it) }
    EpgCache.activeKeys.removeAll(removedKeys)

    // The Int returned is Log.i's result, not a count of removed entries.
    return Log.i(TAG, "\u2705 Cache nettoyé pour $dateStr : ${removedKeys.size} entrées, ${expirationKeysToRemove.size} expirations, ${subjectsToRemove.size} sujets de chargement supprimés")
}
