/*
 * Sets up process-wide state for the app and reacts to memory pressure. A locale chosen from saved
 * preferences or the system language is applied in attachBaseContext and again on every
 * configuration change. onCreate stores the instance for appContext(), runs quick setup on the
 * main thread, and hands Firebase, date-time and storage work to a separate thread. Memory
 * callbacks clear caches in tiers by severity. The heaviest tiers also launch a background trim
 * task, and an atomic flag lets only one such task run at a time.
 */
package com.albevo.wave_iptv

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.jakewharton.threetenabp.AndroidThreeTen
import com.bumptech.glide.Glide
import com.google.firebase.FirebaseApp
import com.google.firebase.appcheck.AppCheckProviderFactory
import com.google.firebase.perf.FirebasePerformance
import app.epg.AggressiveTrimTask
import app.epg.EpgCache
import app.epg.FontLifecycleCallbacks
import app.epg.SeriesCache
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.session.SessionManager
import app.util.AppScopeHolder
import app.util.AppUtils
import app.util.BitmapCache
import util.ContextProvider
import app.util.HotSwapProbe
import app.util.SearchCacheHolder
import util.StartupState
import app.util.StorageMaintenance
import app.util.TextSizeCache

class MyApplication : Hilt_MyApplication() {

    private val fontLifecycleCallbacks = FontLifecycleCallbacks(this)
    /**
     * SupervisorJob keeps the scope usable after a trim task fails. Each launch overrides the
     * Default dispatcher with IO.
     */
    private val memoryTrimScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Set to true by the compareAndSet in triggerAggressiveMemoryTrim and reset in that
     * coroutine's finally block, so it is true only while a trim task runs.
     */
    @JvmField
    val aggressiveTrimInProgress = AtomicBoolean(false)

    companion object {
        // Volatile because it is written in onCreate on the main thread and may be read from other
        // threads, such as the one that runs runOnCreateDeferred.
        @Volatile
        @JvmField
        var instanceRef: MyApplication? = null
        private const val TAG = "MyApplication"
        // Throws until onCreate has assigned instanceRef, so callers must not use it from
        // attachBaseContext or earlier.
        @JvmStatic
        fun appContext(): Context = instanceRef?.applicationContext
            ?: throw IllegalStateException("Application context not initialized")

        // Runs on the plain Thread started at the end of onCreate, not on the main thread. If
        // initializeApp throws IllegalStateException, getInstance is tried next. A null result
        // from both still reaches the performance setup.
        private fun runOnCreateDeferred(application: MyApplication) {
            try {
                val firebaseApp = try {
                    FirebaseApp.initializeApp(application)
                } catch (e: IllegalStateException) {
                    null
                } ?: runCatching { FirebaseApp.getInstance() }.getOrNull()

                application.configureFirebasePerformanceCollection(firebaseApp)
            } catch (e: IllegalStateException) {
                // Firebase is optional; startup continues without it
            }

            AndroidThreeTen.init(application)
            // Set after AndroidThreeTen.init, so code that checks this flag can rely on the
            // date-time library being ready. Storage maintenance runs after the flag is set.
            StartupState.initialized.set(true)
            ContextProvider.appContext = application.applicationContext
            StorageMaintenance.performStartupMaintenance(application)
        }

        // Runs from a post on the decor view. Any failure is swallowed, leaving the activity with
        // its default font.
        private fun applyFontPreferenceDeferred(decorView: View, activity: Activity) {
            try {
                val fontId = AppUtils.getUiFontId(activity)
                // 0 means no custom font selected
                if (fontId != 0) {
                    TextSizeCache.getInstance().register(fontId, decorView)
                }
            } catch (e: Exception) {
            }
        }
    }

    fun applyGlobalFontPreference(activity: Activity) {
        try {
            val rootView = activity.window?.decorView ?: return
            // Posting defers registration until the main looper handles it, after the current
            // activity callback returns. With no window, nothing is registered.
            rootView.post { applyFontPreferenceDeferred(rootView, activity) }
        } catch (e: Exception) {
        }
    }

    /**
     * Any value other than "sys_def" replaces the default locale and the application's resource
     * configuration in place.
     */
    private fun applyLanguage() {
        val languageCode = getCurrentLanguage(this)
        if (languageCode == "sys_def") return
        @Suppress("DEPRECATION")
        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        val resources = resources
        val config = Configuration(resources.configuration)
        config.setLocale(locale)
        // Direction is taken from Locale.ROOT, so layouts stay left-to-right even when "ar" is
        // selected.
        config.setLayoutDirection(Locale.ROOT)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * Each step has its own try block, so a failure in one cache still lets the later ones be
     * cleared.
     */
    private fun clearModerateCaches() {
        // 1. Search and poster preview caches (clearNonCriticalCaches)
        clearNonCriticalCaches()
        // 2. Series Cache
        try {
            val instance = synchronized(SeriesCache::class.java) {
                SeriesCache.getInstance(this)
            }
            // A null instance skips the trim silently.
            instance?.trimCaches()
        } catch (error: Exception) {
            Log.w(TAG, "SeriesCache moderate trim failed", error)
        }
        // 3. EPG channel cache
        try {
            EpgCache.clearCaches()
        } catch (error: Exception) {
            Log.w(TAG, "EPG channel cache clear failed", error)
        }
    }

    private fun clearNonCriticalCaches() {
        // Search Cache
        try {
            val searchCache = synchronized(SearchCacheHolder::class.java) {
                SearchCacheHolder.getInstance()
            }
            searchCache.lruCache.let { cache ->
                synchronized(cache) {
                    cache.evictAll()
                    searchCache.entries.clear()
                }
            }
        } catch (error: Exception) {
            Log.w(TAG, "SearchCache clear failed", error)
        }

        // Poster/Preview Cache
        try {
            val posterCache = BitmapCache.getInstance()
            posterCache.cache.let { cache ->
                synchronized(cache) {
                    cache.evictAll()
                }
            }
        } catch (error: Exception) {
            Log.w(TAG, "PosterPreviewCache clear failed", error)
        }
    }

    private fun configureFirebaseAppCheck() {
        // Firebase App Check is disabled - no Google Play Services
        Log.i(TAG, "Firebase App Check skipped: Play services unavailable")
    }

    private fun configureFirebaseEndpoints() {
        Log.i(TAG, "Firebase production endpoints active")
    }

    private fun configureFirebasePerformanceCollection(firebaseApp: FirebaseApp?) {
        // Collection is on only when both flags are false. For example, B false and C true gives
        // disabled.
        val perfEnabled = !AppUtils.isAutoUpdateEnabledB && !AppUtils.isAutoUpdateEnabledC

        try {
            val performance = FirebasePerformance.getInstance()
            performance.isPerformanceCollectionEnabled = perfEnabled
            Log.i(TAG, "Firebase Performance collection ${if (perfEnabled) "enabled" else "disabled"}")
        } catch (error: Exception) {
            Log.w(TAG, "Unable to configure Firebase Performance collection", error)
        }
    }

    /**
     * Returns the existing default app, or else tries to create one. Returns null if creation
     * fails too.
     */
    private fun ensureFirebaseAppInitialized(): FirebaseApp? {
        return try {
            FirebaseApp.getInstance()
        } catch (e: IllegalStateException) {
            try {
                FirebaseApp.initializeApp(this)
            } catch (e2: Exception) {
                null
            }
        }
    }

    /**
     * A saved non-empty value wins as is, including "sys_def". Otherwise the system language is
     * used if listed. For example, a system language of "de" gives "de", and "ja" gives "en".
     */
    private fun getCurrentLanguage(context: Context): String {
        val prefs = context.getSharedPreferences("wave_iptv_prefs", MODE_PRIVATE)
        val saved = prefs.getString("selected_language", "") ?: ""
        if (saved.isNotEmpty()) return saved

        val defaultLang = Locale.getDefault().language
        val supported = listOf("fr", "en", "es", "it", "pt", "pl", "de", "tr", "nl", "ar", "hr")
        return if (supported.contains(defaultLang)) defaultLang else "en"
    }

    private fun logApiKeyPresence() {
    }

    private fun logHotSwapDecision() {
        // Synchronous probe on the main thread, called right after startProbe in onCreate.
        val supported = HotSwapProbe.probeHotSwapSync(this)
        val status = if (supported) "SUPPORTED (shared player handoff enabled)" else
            "UNSUPPORTED (snapshot fallback enforced)"
        Log.i(TAG, "OutputSurface hot-swap status: $status \u2014 device=${HotSwapProbe.deviceSignature()}")
    }

    private fun observeTvHomeSessionState() {
        try {
            val sessionManager = SessionManager.getInstance(this)
            // observeForever has no lifecycle owner, so these observers stay registered for the
            // life of the process.
            sessionManager.activeUserIdData.observeForever { userId ->
                Log.d("TvHome", "SESSION active user=$userId")
            }
            sessionManager.activePlaylistIdData.observeForever { playlistId ->
                Log.d("TvHome", "SESSION active playlist=$playlistId")
            }
        } catch (error: Exception) {
            Log.w(TAG, "Unable to observe TV Home session state", error)
        }
    }

    /**
     * Looks up the debug factory by reflection. Returns null if the class is absent or the call
     * fails in any way.
     */
    private fun resolveDebugAppCheckProvider(): AppCheckProviderFactory? {
        return try {
            val debugFactoryClass = Class.forName(
                "com.google.firebase.appcheck.debug.DebugAppCheckProviderFactory",
            )
            val getInstance = debugFactoryClass.getMethod("getInstance")
            getInstance.invoke(null) as? AppCheckProviderFactory
        } catch (e: Exception) {
            null
        }
    }

    private fun triggerAggressiveMemoryTrim(reason: String) {
        // A call made while a trim is running is dropped, not queued.
        if (!aggressiveTrimInProgress.compareAndSet(false, true)) {
            return
        }
        memoryTrimScope.launch(Dispatchers.IO) {
            try {
                AggressiveTrimTask(reason, this@MyApplication).run()
            } finally {
                // The reset runs even if the task throws, so a failure cannot block later trims.
                aggressiveTrimInProgress.set(false)
            }
        }
    }

    /**
     * Same locale rules as applyLanguage, but it returns a new context instead of changing
     * resources. attachBaseContext needs this because the application's own resources do not exist
     * yet.
     */
    private fun updateBaseContextLocale(context: Context): Context {
        val languageCode = getCurrentLanguage(context)
        if (languageCode == "sys_def") return context
        @Suppress("DEPRECATION")
        val locale = Locale(languageCode)
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocale(locale)
        config.setLayoutDirection(Locale.ROOT)
        return context.createConfigurationContext(config)
    }

    public override fun attachBaseContext(base: Context) {
        super.attachBaseContext(updateBaseContextLocale(base))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyLanguage()
    }

    @Override
    override fun onCreate() {
        super.onCreate()
        // Assigned first so appContext() works for everything that follows, including the deferred
        // thread.
        instanceRef = this
        registerActivityLifecycleCallbacks(fontLifecycleCallbacks)

        AppUtils.detectDeviceType(this)
        HotSwapProbe.startProbe(this)
        logHotSwapDecision()
        logApiKeyPresence()
        configureFirebaseEndpoints()
        configureFirebaseAppCheck()

        // Dark mode is forced regardless of system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)

        // This thread runs in parallel with the remaining main-thread steps. Code run after
        // onCreate cannot assume Firebase or storage maintenance has finished, and should check
        // StartupState.initialized instead.
        Thread { runOnCreateDeferred(this@MyApplication) }.start()

        applyLanguage()

        observeTvHomeSessionState()
    }

    @Override
    override fun onTerminate() {
        AppScopeHolder.appScope.cancel()
        super.onTerminate()
    }

    @Override
    override fun onLowMemory() {
        super.onLowMemory()
        // Takes the same path as TRIM_MEMORY_COMPLETE: tiered cache clearing, a full Glide clear,
        // and an aggressive trim.
        clearModerateCaches()
        try {
            Glide.get(this).clearMemory()
        } catch (error: Exception) {
            Log.w(TAG, "Glide.clearMemory failed in onLowMemory", error)
        }
        triggerAggressiveMemoryTrim("on_low_memory")
    }

    @Override
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        try {
            // Glide is trimmed for every level before the branch chooses further work.
            Glide.get(this).trimMemory(level)
        } catch (error: Exception) {
            Log.w(TAG, "Glide.trimMemory failed for level=$level", error)
        }
        when {
            // Checked by equality first because UI_HIDDEN (20) sits numerically between
            // RUNNING_CRITICAL (15) and BACKGROUND (40). Without this check, level 20 would take
            // the running_critical branch.
            level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> {
                clearNonCriticalCaches()
            }
            // Branches run from highest to lowest, so each level takes only the first matching
            // branch. For example, 60 matches MODERATE, 40 matches BACKGROUND, 15 matches
            // RUNNING_CRITICAL, and 5 (RUNNING_MODERATE) matches none, getting only the Glide
            // trim.
            level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> {
                clearModerateCaches()
                try {
                    Glide.get(this).clearMemory()
                } catch (error: Exception) {
                    Log.w(TAG, "Glide.clearMemory failed at TRIM_MEMORY_COMPLETE", error)
                }
                triggerAggressiveMemoryTrim("trim_complete")
            }
            level >= ComponentCallbacks2.TRIM_MEMORY_MODERATE -> {
                clearModerateCaches()
                triggerAggressiveMemoryTrim("trim_moderate")
            }
            level >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND -> {
                clearModerateCaches()
            }
            level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> {
                clearModerateCaches()
                try {
                    Glide.get(this).clearMemory()
                } catch (error: Exception) {
                    Log.w(TAG, "Glide.clearMemory failed at TRIM_MEMORY_RUNNING_CRITICAL", error)
                }
                triggerAggressiveMemoryTrim("running_critical")
            }
            level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> {
                clearModerateCaches()
            }
        }
    }
}
