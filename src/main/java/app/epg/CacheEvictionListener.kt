/*
 * Clears related EpgCache entries when an entry leaves this LruCache; kind picks which tables are
 * cleared and which value type is expected. Any other kind falls through to LruCache's own
 * entryRemoved.
 */
package app.epg

import android.util.LruCache

class CacheEvictionListener(maxSize: Int, private val kind: Int) : LruCache<String, Any>(maxSize) {
    override fun entryRemoved(
        evicted: Boolean,
        key: String?,
        oldValue: Any?,
        newValue: Any?
    ) {
        when (kind) {
            0 -> {
                val k = key as String
                // The cast throws ClassCastException if a kind-0 cache holds anything but a Map.
                oldValue as Map<*, *>
                // newValue is null when an entry is evicted or removed, not when put replaces it,
                // so replacing a value keeps the related state.
                if (newValue == null) {
                    EpgCache.lastFetchTimes.remove(k)
                    EpgCache.subjects.remove(k)
                    EpgCache.prefetchKeys.remove(k)
                    EpgCache.activeKeys.remove(k)
                }
            }
            1 -> {
                val k = key as String
                oldValue as List<*>
                if (newValue == null) {
                    EpgCache.pendingLoads.remove(k)
                }
            }
            else -> super.entryRemoved(evicted, key, oldValue, newValue)
        }
        return
    }
}
