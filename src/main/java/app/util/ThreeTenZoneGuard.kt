package app.util

import android.content.Context
import android.util.Log
import app.epg.AppContextHolder
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Initializes AndroidThreeTen on demand and resolves the system time zone, falling back to
 * UTC instead of throwing.
 */
object ThreeTenZoneGuard {
    val INIT_LOCK = Any()
    val zoneInitialized = AtomicBoolean(false)

    /**
     * Idempotent, thread-safe AndroidThreeTen initialization; a failure is logged and the
     * initialization is tried again on the next call.
     */
    fun ensureThreeTenInit(context: Context?) {
        // Fast path without locking once initialization has succeeded.
        if (zoneInitialized.get()) return
        // With no context available, initialization is skipped and callers fall back to UTC.
        val appCtx = getApplicationContextOrNull(context) ?: return
        synchronized(INIT_LOCK) {
            // Checked again under the lock so two threads racing past the fast path initialize
            // only once.
            if (zoneInitialized.get()) return
            try {
                com.jakewharton.threetenabp.AndroidThreeTen.init(appCtx)
                zoneInitialized.set(true)
            } catch (t: Throwable) {
                Log.w("ThreeTenZoneGuard", "AndroidThreeTen.init failed, will retry lazily", t)
            }
        }
    }

    /**
     * Resolve a zone, never crashing the calling thread. Strategy:
     *  1) initialize AndroidThreeTen if not done yet
     *  2) try the system default zone
     *  3) fall back to UTC
     *
     * @param context optional Android Context; used to initialize AndroidThreeTen.
     * @param source a short identifier that will be logged when we fall back to UTC.
     */
    fun resolveZoneOrUtc(context: Context?, source: String): org.threeten.bp.ZoneId {
        ensureThreeTenInit(context)
        try {
            // Failures here are caught so that zone lookup never crashes the caller.
            return org.threeten.bp.ZoneId.systemDefault()
        } catch (e: org.threeten.bp.zone.ZoneRulesException) {
            // falls through to UTC below
        } catch (t: Throwable) {
            Log.w("ThreeTenZoneGuard", "Zone resolution failed", t)
        }
        Log.e("ThreeTenZoneGuard", "Unable to resolve time zone ($source); falling back to UTC")
        return org.threeten.bp.ZoneOffset.UTC
    }

    fun getApplicationContextOrNull(context: Context?): Context? {
        // The application context is preferred so no Activity is kept alive.
        if (context != null && context.applicationContext != null) return context.applicationContext
        return try {
            AppContextHolder.getAppContext()
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Returns the system default zone, or UTC as a safe fallback.
     */
    fun systemZone(context: Context?): org.threeten.bp.ZoneId {
        val ctx = getApplicationContextOrNull(context)
        ensureThreeTenInit(ctx)
        return try {
            org.threeten.bp.ZoneId.systemDefault()
        } catch (e: org.threeten.bp.zone.ZoneRulesException) {
            // This retries the lookup once through resolveZoneOrUtc, which returns UTC if it fails
            // again.
            resolveZoneOrUtc(ctx, "systemDefault")
        } catch (t: Throwable) {
            Log.w("ThreeTenZoneGuard", "Zone resolution failed", t)
            resolveZoneOrUtc(ctx, "systemDefault")
        }
    }

    /** The user's time zone as a java.time zone (UTC when it cannot be resolved). */
    @JvmStatic
    fun zoneOf(context: Context?): java.time.ZoneId =
        java.time.ZoneId.of(resolveZoneOrUtc(context, "zoneOf").id)
}
