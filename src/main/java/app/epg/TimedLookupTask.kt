/*
 * Runs ResolveFullscreenIdsCallable on its own single-thread executor and waits at most 140 ms for
 * the resulting pair. On timeout it cancels the lookup, logs a warning and returns null. The
 * executor is shut down on every exit.
 */
package app.epg

import android.util.Log
import app.session.SessionManager
import com.albevo.wave_iptv.EpgFragment
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import kotlin.jvm.internal.Ref

class TimedLookupTask(
    private val groupRef: Ref.ObjectRef<*>,
    private val channelRef: Ref.ObjectRef<*>,
    private val query: SessionManager,
    private val fallbackAllowed: Boolean,
    private val fragment: EpgFragment,
    private val schedule: ProgramGuideSchedule,
) {
    fun resolve(): Pair<*, *>? {
        val executor = Executors.newSingleThreadExecutor()
        try {
            val future = executor.submit(
                ResolveFullscreenIdsCallable(
                    channelIdRef = channelRef as Ref.ObjectRef<Int?>,
                    groupIdRef = groupRef as Ref.ObjectRef<Long?>,
                    sessionManager = query,
                    useDatabaseLookup = fallbackAllowed,
                    fragment = fragment,
                    schedule = schedule
                )
            )
            return try {
                // Only a timeout is caught here. An ExecutionException or InterruptedException
                // from get propagates to the caller, after the finally block has run.
                val result = future.get(140L, TimeUnit.MILLISECONDS)
                result as Pair<*, *>?
            } catch (_: TimeoutException) {
                // Passing true interrupts the worker thread if the lookup is still running.
                future.cancel(true)
                Log.w(
                    "com.albevo.wave_iptv.EpgFragment",
                    "switchToFullscreen: lookup channel/group timeout (140ms), fallback cache"
                )
                null
            }
        } finally {
            executor.shutdownNow()
        }
    }
}
