package app.epg

import android.util.Log
import kotlinx.coroutines.sync.withLock
import org.threeten.bp.LocalDate as ChannelGroup

/**
 * Nettoie le cache EPG selon l'âge et la date des entrées.
 * Supprime les clés invalides, les entrées anciennes ou jamais chargées et celles dont la date est passée.
 */
internal suspend fun cleanEpgCache() {
    // The finally block always runs, so the poll flag is cleared on every path, including an
    // exception or an early break.
    try {
        val toRemove = mutableListOf<String>()
        val now = System.currentTimeMillis()
        val today = ChannelGroup.now()
        Log.d("EPGCache", "Nettoyage du cache - Taille avant: ${EpgCache.epgCache.size()}")

        // Créer une copie pour éviter ConcurrentModificationException
        val keysCopy = EpgCache.loadSignal.withLock { EpgCache.epgCache.snapshot().keys.toList() }

        for (key in keysCopy) {
            // A key with no recorded fetch time counts as fetched at 0, so it is always old enough
            // to remove.
            val lastFetch = EpgCache.lastFetchTimes[key] ?: 0L
            val keyData = EpgCache.parseKey(key)

            // A key that cannot be parsed has no date to judge by, so it is removed at once.
            if (keyData == null) {
                Log.w("EPGCache", "Clé de cache invalide trouvée lors du nettoyage: $key")
                toRemove.add(key)
                continue
            }
            val date = keyData.date

            // Déterminer l'âge max selon la date
            val currentDay = ChannelGroup.now()
            // Today's entries expire after 100 min (6,000,000 ms), later dates after 10 h, and
            // earlier dates after 50,000,000 ms.
            val maxAge = when {
                date.compareTo(currentDay) == 0 -> 100 * 60 * 1000L // aujourd'hui: 100 min
                date.isAfter(currentDay) -> 10 * 60 * 60 * 1000L // date postérieure: 10 h
                else -> 50_000_000L // autres: ~13,9 h
            }

            // Conditions de suppression
            val isLocked = EpgCache.pendingKeys.contains(key)
            val isOld = now - lastFetch > maxAge
            // A past date is removed even if still fresh, unless its group is in pendingKeys.
            val isPast = date.compareTo(today) < 0 && !isLocked

            // The loop stops once removals reach a quarter of the current size, so with a size
            // under 4 the limit is 0 and the first match ends the scan.
            if (isOld || isPast) {
                toRemove.add(key)
                // Limiter le nombre d'entrées supprimées à la fois
                if (toRemove.size >= EpgCache.epgCache.size() / 4) break
            }
        }
        // Supprimer les entrées identifiées
        if (toRemove.isNotEmpty()) {
            // Only the cache removal is under loadSignal; the side maps are cleared afterwards
            // without the lock.
            EpgCache.loadSignal.withLock { toRemove.forEach { EpgCache.epgCache.remove(it) } }
            toRemove.forEach {
                EpgCache.lastFetchTimes.remove(it)
                EpgCache.subjects.remove(it)
                EpgCache.prefetchKeys.remove(it)
            }

            Log.d("EPGCache", "Nettoyage du cache - ${toRemove.size} entrées supprimées, taille après: ${EpgCache.epgCache.size()}")
        }
    } finally {
        EpgCache.pollStarted.set(false)
    }
}
