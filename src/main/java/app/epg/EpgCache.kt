/*
 * Caches EPG schedules per playlist, group, date and offset, together with a per-channel programme
 * cache, channel names and per-key state subjects. Keys are strings from buildKey, and parseKey
 * turns them back into parts. getCachedEpg returns a stored map only while its age, taken from
 * lastFetchTimes, is below a TTL that depends on the date. refreshEntries stores fresh data, or
 * calls invalidateEntry when every list is empty, and both then publish the inactive state.
 * epgCache and secondaryCache are accessed under the shared lock in every shown call except the
 * reads and the expiry removal in getCachedEpg.
 */
package app.epg

import android.util.Log
import androidx.collection.LruCache
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import io.reactivex.rxjava3.subjects.Subject
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter

object EpgCache {
    /**
     * Maximum number of entries in epgCache, fixed once in init from the heap size.
     */
    val EPG_CACHE_SIZE: Int
    internal val DATE_FORMATTER: DateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE
    internal val epgCache: CacheEvictionListener
    internal val channelCache: LruCache<String, String>
    /**
     * Monitor taken around most epgCache operations and all secondaryCache operations, including
     * those in cachedData and storeResult.
     */
    internal val lock = Any()
    /**
     * Maps a cache key to its group id. getCachedEpg adds keys on a fresh hit and clearCaches
     * empties it.
     */
    internal val pendingLoads = ConcurrentHashMap<String, Long>()
    internal val secondaryCache = CacheEvictionListener(100, 1)
    /**
     * One subject per key while that key is active. publishState creates it on true and removes it
     * on false.
     */
    internal val subjects = ConcurrentHashMap<String, Subject<Boolean>>()
    internal val loadSignal = Mutex()
    internal val refreshSignal = Mutex()
    /**
     * Epoch milliseconds at which each key was last stored. A missing time counts as 0, so
     * getCachedEpg treats the entry as expired.
     */
    internal val lastFetchTimes = ConcurrentHashMap<String, Long>()
    internal val channelCacheTimes: LruCache<String, Long>
    /**
     * Keys whose fresh hit has already been queued. Only invalidateEntry removes a key, which lets
     * a later hit queue it again.
     */
    internal val prefetchKeys = ConcurrentHashMap.newKeySet<String>()
    internal val pendingKeys = ConcurrentHashMap.newKeySet<String>()
    internal val activeKeys = ConcurrentHashMap.newKeySet<String>()
    internal val cacheGate = Mutex()
    /**
     * Set while a coroutine from refreshEntries is clearing pendingKeys, so only one such
     * coroutine runs at a time.
     */
    internal val pollStarted = AtomicBoolean(false)
    /**
     * The SupervisorJob keeps one failed launch from cancelling the other launches in this scope.
     */
    internal val cacheScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    init {
        // Cache sizes grow with the available heap
        val heapMaxMb = (Runtime.getRuntime().maxMemory() / (1024 * 1024)).toInt()
        // Example: a heap of 300 MB falls in the <= 384 band, which gives 3,200 EPG entries and
        // 1,900 channel entries. Every band value already lies inside the coerceIn bounds.
        EPG_CACHE_SIZE = when {
            heapMaxMb <= 192 -> 1_800
            heapMaxMb <= 256 -> 2_400
            heapMaxMb <= 384 -> 3_200
            heapMaxMb <= 512 -> 4_200
            heapMaxMb <= 768 -> 5_200
            else -> 6_000
        }.coerceIn(1_800, 6_000)
        val channelCacheSize = when {
            heapMaxMb <= 192 -> 1_000
            heapMaxMb <= 256 -> 1_400
            heapMaxMb <= 384 -> 1_900
            heapMaxMb <= 512 -> 2_400
            heapMaxMb <= 768 -> 3_000
            else -> 3_600
        }.coerceIn(1_000, 3_600)
        epgCache = CacheEvictionListener(EPG_CACHE_SIZE, 0)
        channelCache = LruCache(channelCacheSize)
        channelCacheTimes = LruCache(channelCacheSize)
        Log.i(
            "EPGCache",
            "Cache sizing adaptatif: heapMaxMb=$heapMaxMb, epgCacheSize=$EPG_CACHE_SIZE, logoCacheSize=$channelCacheSize",
        )
    }

    /**
     * Example: playlist 3, group 7, offset 0 gives "v2|3|7|<ISO yyyy-MM-dd date>|0".
     */
    private fun buildKey(playlistId: Long, groupId: Long, date: LocalDate, offset: Int): String =
        "v2|$playlistId|$groupId|${DATE_FORMATTER.format(date)}|$offset"

    /**
     * Accepts the five-part "v2" form and also a four-part form without the prefix. It returns
     * null on any other part count, or when an id, the date or the offset fails to parse.
     */
    fun parseKey(key: String): CacheKey? {
        val parts = key.split("|")
        val normalized = when {
            parts.size == 5 && parts[0] == "v2" -> parts.subList(1, 5)
            parts.size == 4 -> parts
            else -> return null
        }

        val playlistId = normalized[0].toLongOrNull() ?: return null
        val groupId = normalized[1].toLongOrNull() ?: return null
        val date = try {
            checkNotNull(DATE_FORMATTER) { "formatter" }
            DATE_FORMATTER.parse(normalized[2], LocalDate.FROM)
        } catch (_: Exception) {
            return null
        }
        val offset = normalized[3].toIntOrNull() ?: return null
        return CacheKey(playlistId, groupId, date, offset)
    }

    /**
     * Empties only the schedule cache and its fetch times. The per-channel cache, the name caches
     * and the subjects are left untouched.
     */
    suspend fun clearEpgCache() {
        withContext(Dispatchers.IO) {
            synchronized(lock) {
                epgCache.evictAll()
            }
            lastFetchTimes.clear()
        }
    }

    fun getCachedEpg(
        playlistId: Long,
        groupId: Long,
        date: LocalDate,
        offset: Int
    ): Map<String, List<ProgramGuideSchedule>>? {
        val key = buildKey(playlistId, groupId, date, offset)
        @Suppress("UNCHECKED_CAST")
        val cached = epgCache.get(key) as Map<String, List<ProgramGuideSchedule>>? ?: return null
        val lastFetch = lastFetchTimes[key] ?: 0L
        val today = LocalDate.now()
        // Today's entries expire sooner than those of other days
        val ttl = if (date.compareTo(today) == 0) 6_000_000L else if (date.isAfter(today)) 36_000_000L else 50_000_000L
        return if (System.currentTimeMillis() - lastFetch < ttl) {
            // The check here skips most relaunches. add() inside the coroutine is atomic, so when
            // two hits race, only one of them records the key in pendingKeys and pendingLoads.
            if (!prefetchKeys.contains(key)) {
                cacheScope.launch(Dispatchers.Default) {
                    if (prefetchKeys.add(key)) {
                        pendingKeys.add(key)
                        pendingLoads[key] = groupId
                    }
                }
            }
            cached
        } else {
            epgCache.remove(key)
            lastFetchTimes.remove(key)
            null
        }
    }

    suspend fun refreshEntries(
        playlistId: Long,
        groupId: Long,
        group: LocalDate,
        offset: Int,
        entries: Map<String, List<ProgramGuideSchedule>>
    ) {
        val key = buildKey(playlistId, groupId, group, offset)
        // Example: {"a": [], "b": []} has no programmes, so the key is invalidated instead of
        // stored.
        if (entries.values.any { it.isNotEmpty() }) {
            val hasPendingKeys = withContext(Dispatchers.Default) { pendingKeys.isNotEmpty() }
            // compareAndSet lets only one caller start the clearing coroutine. The finally block
            // reopens the flag even if the clear fails.
            if (hasPendingKeys && pollStarted.compareAndSet(false, true)) {
                cacheScope.launch(Dispatchers.IO) {
                    try {
                        refreshSignal.withLock { pendingKeys.clear() }
                    } finally {
                        pollStarted.set(false)
                    }
                }
            }
            withContext(Dispatchers.Default) {
                synchronized(lock) {
                    // Drops the per-channel results for every channel in the new data, so
                    // cachedData cannot return stale lists for them.
                    for (channelId in entries.keys) {
                        secondaryCache.remove(channelId)
                    }
                }
            }
            withContext(Dispatchers.IO) {
                // The stored value and its fetch time are written together under loadSignal, which
                // serializes concurrent stores.
                loadSignal.withLock {
                    synchronized(lock) {
                        epgCache.put(key, entries)
                    }
                    lastFetchTimes[key] = System.currentTimeMillis()
                }
            }
        } else invalidateEntry(playlistId, groupId, group, offset)
        // In the empty case invalidateEntry has already removed the subject, so this call finds
        // none and emits nothing.
        publishState(key, false)
    }

    suspend fun invalidateEntry(
        playlistId: Long,
        groupId: Long,
        group: LocalDate,
        offset: Int
    ) {
        val key = buildKey(playlistId, groupId, group, offset)
        withContext(Dispatchers.IO) {
            synchronized(lock) {
                epgCache.remove(key)
            }
        }
        lastFetchTimes.remove(key)
        publishState(key, false)
        // Removing the prefetch mark lets the next fresh hit for this key queue it again.
        prefetchKeys.remove(key)
        cacheGate.withLock {
            activeKeys.remove(key)
        }
        // This clears the whole per-channel cache and all pending loads, not only the data for
        // this key.
        clearCaches()
    }

    fun clearCaches() {
        // The size is read and the cache evicted under one lock hold, so the count matches what
        // was removed.
        val evicted = synchronized(lock) {
            val size = secondaryCache.size()
            secondaryCache.evictAll()
            size
        }
        val pendingSize = pendingLoads.size
        pendingLoads.clear()
        Pair(evicted, pendingSize)
    }

    fun publishState(key: String, active: Boolean) {
        if (active) {
            val subject = subjects.computeIfAbsent(key, createStateSubject)
            subject.onNext(true)
        } else {
            // Subscribers get a final false, and the next true for the key starts a new subject.
            subjects.remove(key)?.onNext(false)
        }
    }

    fun publishStateFor(
        playlistId: Long,
        groupId: Long,
        date: LocalDate,
        offset: Int,
        active: Boolean
    ) {
        publishState(buildKey(playlistId, groupId, date, offset), active)
    }

    fun getChannelName(channelId: String): String? {
        // The name and its time live in two separate LRU caches of equal size. A missing time, or
        // one 24 hours old or more, yields null.
        val cachedTime = channelCacheTimes.get(channelId) ?: return null
        // Entries are valid for 24 hours
        return if (System.currentTimeMillis() - cachedTime < 86_400_000L) {
            channelCache.get(channelId)
        } else {
            null
        }
    }

    /** The programme list kept for one single-channel lookup key, or null. */
    @Suppress("UNCHECKED_CAST")
    fun cachedData(key: String): List<com.albevo.wave_iptv.EPGEntity>? =
        synchronized(lock) { secondaryCache.get(key) as List<com.albevo.wave_iptv.EPGEntity>? }

    /** Keeps [entries] for one single-channel lookup key (the per-channel cache holds 100). */
    fun storeResult(key: String, entries: List<com.albevo.wave_iptv.EPGEntity>) {
        // Shares the lock with the removals in refreshEntries and the eviction in clearCaches.
        synchronized(lock) { secondaryCache.put(key, entries) }
    }
}
