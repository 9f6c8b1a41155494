/*
 * Keeps an in-memory, size-bounded cache of EPG schedules keyed by playlist, group, date and
 * offset, plus a separate cache of channel logo URLs, with each entry's store time kept in a
 * parallel map. Reads return an entry only while it is younger than a TTL chosen by its date, and
 * a hit also schedules a background preload. Writes may launch background work on cacheScope and
 * then push false to that key's loading subject. Per-key BehaviorSubjects let UI code watch and
 * set a group's loading state. cleanOldCacheAsync trims expired or unpopular past-day entries, and
 * dispose cancels every job still running on cacheScope.
 */
package com.albevo.wave_iptv

import android.util.Log
import androidx.collection.LruCache
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate
import java.util.concurrent.ConcurrentHashMap

object EPGCache {

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings or the scope
     * itself, so background jobs keep running until dispose is called.
     */
    private val cacheScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private const val TAG = "EPGCache"

    /**
     * The LruCache here does not override sizeOf, so this limit is a count of entries, not bytes.
     */
    private const val CACHE_SIZE = 8_000

    /**
     * Today's entries live 100 minutes (6,000,000 ms), future days 10 hours (36,000,000 ms) and
     * past days 50,000,000 ms, about 13.9 hours.
     */
    private const val CACHE_TTL_CURRENT_DAY = 100 * 60 * 1000L
    private const val CACHE_TTL_FUTURE_DAY = 10 * 60 * 60 * 1000L
    private const val CACHE_TTL_PAST_DAY = 50_000_000L

    internal val cache =
        LruCache<String, Map<String, List<ProgramGuideSchedule<EpgFragment.SimpleProgram>>>>(CACHE_SIZE)
    internal val loadingSubjects = ConcurrentHashMap<String, BehaviorSubject<Boolean>>()

    internal val cacheMutex = Mutex()

    private const val LOGO_CACHE_SIZE =  5000
    internal val logoCache = LruCache<String, String>(LOGO_CACHE_SIZE)
    internal val logoCacheMutex = Mutex()

    /**
     * A plain, non-atomic flag that only prevents overlapping cleanup passes.
     */
    internal var isCleaningCache = false

    private val expirationMutex = Mutex()
    /**
     * Holds each EPG entry's store time in milliseconds; a missing stamp reads as 0, so that entry
     * always counts as expired.
     */
    internal val cacheExpiration = ConcurrentHashMap<String, Long>()
    internal val logoExpiration = LruCache<String, Long>(LOGO_CACHE_SIZE)

    internal val recentlyPreloaded = HashSet<String>()

    private const val MAX_CONCURRENT_PRELOADS = 2

    internal val popularGroups = ConcurrentHashMap.newKeySet<Long>()

    internal val preloadQueue = HashSet<String>()
    internal val preloadQueueMutex = Mutex()


    private var lastUpdated = 0L

    /**
     * For example, playlistId 3, groupId 12 and offset 60 give "3-12-<ISO date>-60". The hyphens
     * inside the ISO date are what cleanOldCacheAsync depends on when it splits the key.
     */
    internal fun createCacheKey(playlistId: Long, groupId: Long, date: LocalDate, offsetMinutes: Int): String {
        return "$playlistId-$groupId-$date-$offsetMinutes"
    }

    /**
     * Compares the date against today's date in the device's default time zone.
     */
    internal fun getTtlForDate(date: LocalDate): Long {
        val today = LocalDate.now()
        return when {
            date == today -> CACHE_TTL_CURRENT_DAY
            date.isAfter(today) -> CACHE_TTL_FUTURE_DAY
            else -> CACHE_TTL_PAST_DAY
        }
    }

    internal suspend fun cleanOldCacheAsync() {
        withContext(Dispatchers.IO) {
            if (isCleaningCache) {
                return@withContext
            }
            isCleaningCache = true
            try {
                val keysToRemove = ArrayList<String>()
                val now = System.currentTimeMillis()
                val today = LocalDate.now().toString()
                Log.d(TAG, "Nettoyage du cache - Taille avant: ${cache.size()}")

                // The snapshot copies the keys while the lock is held, so the loop below never
                // iterates over the live cache while other code writes to it.
                val keys = cacheMutex.withLock {
                    cache.snapshot().keys.toList()
                }

                for (key in keys) {
                    val timestamp = cacheExpiration[key] ?: 0L
                    // Keys have the form playlistId-groupId-yyyy-MM-dd-offsetMinutes
                    val parts = key.split("-", limit = 4)
                    if (parts.size != 4) {
                        Log.w(TAG, "Clé de cache invalide trouvée lors du nettoyage: $key")
                        keysToRemove.add(key)
                        continue
                    }
                    // With limit 4, the key "3-12-YYYY-MM-DD-60" splits into "3", "12", "YYYY" and
                    // "MM-DD-60". Joining the last two parts and taking 10 characters leaves
                    // "YYYY-MM-DD" and drops the offset.
                    val playlistId = parts[0].toLongOrNull()
                    val groupId = parts[1].toLongOrNull()
                    val datePart = "${parts[2]}-${parts[3]}".take(10)

                    // If datePart is not a valid ISO date, LocalDate.parse throws and ends the
                    // pass; the finally block still clears isCleaningCache.
                    val ttl = getTtlForDate(LocalDate.parse(datePart))
                    // Groups listed as popular keep their past-day entries until the TTL runs out.
                    val isPopular = groupId != null && popularGroups.contains(groupId)
                    val isExpired = now - timestamp > ttl
                    // Comparing the strings works because ISO dates sort in the same order as the
                    // days they name.
                    val isPastAndNotPopular = datePart < today && !isPopular

                    if (!isExpired && !isPastAndNotPopular) {
                        continue
                    }
                    keysToRemove.add(key)
                    // Remove at most a quarter of the cache per pass
                    if (keysToRemove.size >= cache.size() / 4) {
                        break
                    }
                }

                if (keysToRemove.isNotEmpty()) {
                    cacheMutex.withLock {
                        for (key in keysToRemove) {
                            cache.remove(key)
                        }
                    }
                    // The side maps are cleared outside cacheMutex. Dropping a loading subject
                    // means the next isGroupLoading call creates a new one, and older observers
                    // stop getting updates.
                    for (key in keysToRemove) {
                        cacheExpiration.remove(key)
                        loadingSubjects.remove(key)
                        recentlyPreloaded.remove(key)
                    }
                    Log.d(
                        TAG,
                        "Nettoyage du cache - ${keysToRemove.size} entrées supprimées, taille après: ${cache.size()}"
                    )
                }
            } finally {
                // Runs even when parsing or removal throws, so later cleanup passes are not
                // blocked.
                isCleaningCache = false
            }
        }
    }

    private fun triggerAsyncPreload(playlistId: Long, groupId: Long, date: LocalDate, offsetMinutes: Int) {
        val cacheKey = createCacheKey(playlistId, groupId, date, offsetMinutes)

        // A key found in recentlyPreloaded skips launching the preload closure entirely.
        if (recentlyPreloaded.contains(cacheKey)) {
            return
        }
        cacheScope.launch(Dispatchers.Default, block = EPGCacheTriggerAsyncPreloadClosure(cacheKey, groupId))
    }

    fun getEpgForGroupAndDate(
        playlistId: Long,
        groupId: Long,
        date: LocalDate,
        offsetMinutes: Int = 0
    ): Map<String, List<ProgramGuideSchedule<EpgFragment.SimpleProgram>>>? {
        val cacheKey = createCacheKey(playlistId, groupId, date, offsetMinutes)

        // LruCache.get also marks the entry as most recently used, even when it then turns out to
        // be expired.
        val cachedData = cache.get(cacheKey)
        if (cachedData != null) {
            val timestamp = cacheExpiration[cacheKey] ?: 0L
            val ttl = getTtlForDate(date)
            val isExpired = System.currentTimeMillis() - timestamp >= ttl

            // An expired entry is left in the cache and the method returns null, so the caller has
            // to reload the data.
            if (!isExpired) {
                triggerAsyncPreload(playlistId, groupId, date, offsetMinutes)
                return cachedData
            }
        }

        return null
    }

    suspend fun putEpgForGroupAndDate(
        playlistId: Long,
        groupId: Long,
        date: LocalDate,
        offsetMinutes: Int = 0,
        epgData: Map<String, List<ProgramGuideSchedule<EpgFragment.SimpleProgram>>>
    ) {
        val needsCleaning = withContext(Dispatchers.Default, EPGCachePutEpgForGroupAndDateNeedsCleaningClosure())
        if (needsCleaning && !isCleaningCache) {
            cacheScope.launch(Dispatchers.IO, block = EPGCachePutEpgForGroupAndDateClosure2())
        }

        withContext(Dispatchers.Default, EPGCachePutEpgForGroupAndDateClosure3(epgData))
        val cacheKey = createCacheKey(playlistId, groupId, date, offsetMinutes)

        withContext(Dispatchers.IO, EPGCachePutEpgForGroupAndDateClosure4(cacheKey, epgData))
        lastUpdated = System.currentTimeMillis()

        // Only a subject that already exists is notified; no subject is created here.
        loadingSubjects[cacheKey]?.onNext(false)
    }

    fun getChannelLogo(channelId: String): String? {
        // A logo counts only if it has an expiration stamp younger than 86,400,000 ms (24 hours).
        val storedAt = logoExpiration.get(channelId) ?: return null
        if (System.currentTimeMillis() - storedAt < 86_400_000)
            return logoCache.get(channelId)

        return null
    }

    suspend fun putChannelLogo(channelId: String, logoUrl: String) {
        withContext(Dispatchers.IO, EPGCachePutChannelLogoClosure2(channelId, logoUrl))
    }

    fun hasChannelLogo(channelId: String): Boolean {
        // This check ignores expiry, so it can return true while getChannelLogo returns null.
        return logoCache.get(channelId) != null
    }

    fun getCacheSize(): Int {
        return cache.size()
    }

    fun getMaxCacheSize(): Int {
        return CACHE_SIZE
    }

    fun isGroupLoading(
        playlistId: Long,
        groupId: Long,
        date: LocalDate,
        offsetMinutes: Int = 0
    ): Observable<Boolean> {
        val cacheKey = createCacheKey(playlistId, groupId, date, offsetMinutes)

        val existingSubject = loadingSubjects[cacheKey]
        if (existingSubject != null) {
            // hide() hands out a read-only Observable, so callers cannot push values into the
            // shared subject.
            return existingSubject.hide()
        }

        // A new subject starts with the value false, so each new subscriber receives a value
        // straight away.
        val newSubject = BehaviorSubject.createDefault(false)
        // If two callers race, putIfAbsent keeps the first subject and both callers observe that
        // same one.
        val previousSubject = loadingSubjects.putIfAbsent(cacheKey, newSubject)

        return (previousSubject ?: newSubject).hide()
    }

    suspend fun  setGroupLoading(
        playlistId: Long,
        groupId: Long,
        date: LocalDate,
        offsetMinutes: Int = 0,
        isLoading: Boolean
    ) {
        val cacheKey = createCacheKey(playlistId, groupId, date, offsetMinutes)

        val subject = loadingSubjects.computeIfAbsent(cacheKey, EPGCacheSetGroupLoadingSubjectClosure)

        // The BehaviorSubject replays this latest value to anyone who subscribes later.
        subject.onNext(isLoading)
    }

    suspend fun preloadGroupData(
        playlistId: Long,
        groupId: Long,
        baseDate: LocalDate,
        offsetMinutes: Int = 0
    ) {
        coroutineScope(EPGCachePreloadGroupDataClosure2(baseDate, playlistId, groupId, offsetMinutes))
    }


    suspend fun preloadPopularData(
        playlistId: Long,
        offsetMinutes: Int = 0
    ) {
        withContext(Dispatchers.Default, EPGCachePreloadPopularDataClosure2(playlistId, offsetMinutes))
    }

    /**
     * Writes both logo maps directly, without taking logoCacheMutex.
     */
    fun putChannelLogoSync(channelId: String, logoUrl: String) {
        logoCache.put(channelId, logoUrl)
        logoExpiration.put(channelId, System.currentTimeMillis())
    }


    suspend fun clearCache() {
        withContext(Dispatchers.IO, EPGCacheClearCacheClosure2())
    }

    suspend fun clearCacheForDate(date: LocalDate) : Int {
        return withContext(Dispatchers.IO, EPGCacheClearCacheForDateClosure2(date))
    }

    fun getCacheStats(): Map<String, Any> {
        // Returns a snapshot of the counters as they are at the moment of the call.
        return mapOf(
            "cacheSize" to cache.size(),
            "maxSize" to CACHE_SIZE,
            "logoSize" to logoCache.size(),
            "maxLogoSize" to LOGO_CACHE_SIZE,
            "popularGroups" to popularGroups.size,
            "preloadQueueSize" to preloadQueue.size,
            "lastUpdated" to lastUpdated
        )
    }

    fun getLogoCacheSize(): Int {
        return logoCache.size()
    }

    fun deprioritizeGroup(groupId: Long) {
        // Once a group is removed here, cleanOldCacheAsync can drop its past-day entries before
        // their TTL expires.
        popularGroups.remove(groupId)
    }

    fun dispose() {
        // After this call, any later launch on cacheScope starts no work, because the scope is
        // never recreated.
        cacheScope.cancel()
    }
}
