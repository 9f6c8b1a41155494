/*
 * Clears the series and EPG caches for the given reason, each inside its own try so a failure in
 * one still lets the other run, then logs that the trim ran.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EPGCache
import com.albevo.wave_iptv.MyApplication

class AggressiveTrimTask(private val reason: String, private val application: MyApplication) {

    suspend fun run() {
        try {
            // Only an already created SeriesCache is cleared
            try {
                SeriesCache.instance?.clear()
            } catch (e: Exception) {
                Log.w("MyApplication", "SeriesCache.clear failed ($reason)", e)
            }

            try {
                EPGCache.clearCache()
            } catch (e: Exception) {
                Log.w("MyApplication", "EPGCache.clearCache failed ($reason)", e)
            }

            Log.i("MyApplication", "Aggressive memory trim executed ($reason)")
        } finally {
            // In finally so the flag clears even when run exits by an exception.
            application.aggressiveTrimInProgress.set(false)
        }
    }
}
