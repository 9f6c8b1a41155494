/*
 * Wraps several callbacks in one Function<Any?, Any?>. The constructor's nr picks the branch, and
 * type holds that branch's target, cast when apply runs. Branches 0, 3, 4 and 5 cast the argument
 * to Throwable and report a failure to an activity or to the search adapter. Branches 1 and 2 pass
 * the argument to a stored lambda. Any other nr treats type as a URL and the argument as response
 * text to cache.
 */
package app.epg

import android.os.SystemClock
import android.util.Log
import app.api.CacheEntry
import app.api.IptvApi
import com.albevo.wave_iptv.ActorDetailsActivity
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.LoadingActivity
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.VideoPlayerActivity
import java.util.function.Function

/** Fonctions `Function<T,R>` à usages multiples. */
internal class CallbackDispatcher(
    val type: Any?,
    private val nr: Int
) : Function<Any?, Any?> {

    /**
     * Branches 0 to 5 handle errors and return null; the else branch caches the response text.
     */
    override fun apply(error: Any?): Any? {
        return when (nr) {
            0 -> {
                val error = error as Throwable
                val b = type as ActorDetailsActivity
                b.runOnUiThread { b.showEmpty(b.getString(R.string.error_movies)) }
                null
            }
            // Branches 1 and 2 are identical: type must be a one-argument lambda, and the lambda's
            // own result is returned rather than null.
            1 -> (type as (Any?) -> Any?).invoke(error)
            2 -> (type as (Any?) -> Any?).invoke(error)
            3 -> {
                val error = error as Throwable
                val b = type as FilmDetailsActivity
                Log.e("FilmDetailsActivity", "Erreur finale lors du chargement Progression/Favoris film", error)
                b.mainHandler.post {
                    b.showCentralStatus(
                        b.getString(R.string.film_status_info_unavailable),
                        true
                    )
                }
                null
            }
            4 -> {
                val error = error as Throwable
                val b = type as SearchResultAdapter
                // The branch frees one request slot and clears the fetching flag before posting
                // processQueue, so the next queued search can start; processQueue runs later on
                // the adapter's handler, not inside this call.
                b.activeRequests--
                b.fetching = false
                b.handler.post {
                    b.processQueue()
                }
                null
            }
            5 -> {
                val error = error as Throwable
                val b = type as LoadingActivity
                b.showError(b.getString(R.string.error_chargement))
                null
            }
            else -> {
                val url: String? = type as String?
                val response: String? = error as String?

                if (url != null && response != null) {
                    // Writes are serialized on IptvApi.cacheLock. The entry is stamped with
                    // SystemClock.elapsedRealtime(), which wall-clock changes do not affect. A
                    // null URL or null response skips caching.
                    synchronized(IptvApi.cacheLock) {
                        IptvApi.cache.put(url, CacheEntry(response, SystemClock.elapsedRealtime()))
                    }
                }
                // The response is returned unchanged, including null, so the caller gets the same
                // text whether or not it was cached.
                response
            }
        }
    }
}
