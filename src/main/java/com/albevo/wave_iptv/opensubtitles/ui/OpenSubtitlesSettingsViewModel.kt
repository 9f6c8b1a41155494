/*
 * Holds the state of the OpenSubtitles settings screen as LiveData and runs its actions in
 * viewModelScope. refresh and refreshQuota reload the stored switch, language and session, then
 * the account infos, then the language list, one after another on an IO coroutine. The two fetches
 * each have a 15-second time cache and an atomic in-flight flag. Login, logout and language
 * changes are handed to LoginLambda, LogoutLambda and SetPreferredLanguage along with this view
 * model. Outcomes reach the UI as string resource ids in message, which toastMessage turns into
 * text.
 */
package com.albevo.wave_iptv.opensubtitles.ui

import android.app.Application
import android.os.SystemClock
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.util.SingleLiveEvent
import app.data.OpenSubtitlesRepository
import kotlinx.coroutines.launch
import app.dialog.LoginLambda
import app.dialog.LogoutLambda
import app.dialog.SetPreferredLanguage
import opensubtitles.OpenSubtitlesInfos
import opensubtitles.OpenSubtitlesLanguage
import opensubtitles.SubtitleProvider
import app.session.SubscriptionManager
import java.util.concurrent.atomic.AtomicBoolean

class OpenSubtitlesSettingsViewModel(application: Application) : AndroidViewModel(application) {

    val subtitleProvider: SubtitleProvider = OpenSubtitlesRepository.getInstance(application)
    val subscriptionManager = SubscriptionManager.getInstance(application)

    /**
     * Derived from whether the key string is non-blank, and refresh and refreshQuota recompute it
     * the same way. setEnabled and login refuse to act unless it is true.
     */
    val keyConfigured = MutableLiveData(
        !"YOUR_OPENSUBTITLES_API_KEY".isBlank()
    )
    val premiumAvailable = MutableLiveData(isPremiumAvailable())
    val loading = MutableLiveData(false)
    val loadingLanguages = MutableLiveData(false)
    val selectedLanguage = MutableLiveData<String?>(null)
    val errorText = MutableLiveData<String?>(null)
    val languages = MutableLiveData<List<OpenSubtitlesLanguage>>(emptyList())
    val visitedInfos = MutableLiveData<OpenSubtitlesInfos?>(null)
    val subtitlesEnabled = MutableLiveData(false)
    /**
     * One-shot events carrying string resource ids, which toastMessage resolves to text.
     */
    val message = SingleLiveEvent<Int>()

    // Ensures only one in-flight request per endpoint (languages / infos).
    val loadingInfosFetch = java.util.concurrent.atomic.AtomicBoolean(false)
    val loadingLanguagesFetch = java.util.concurrent.atomic.AtomicBoolean(false)

    // Timestamps for simple in-memory caching (elapsedRealtime ms)
    @Volatile var lastInfosLoad: Long = 0L
    @Volatile var lastLanguagesLoad: Long = 0L
    // Cache TTL to avoid re-fetching too often (ms)
    val cacheTtlMs = 15_000L

    /**
     * Any exception from the subscription manager counts as no premium, so callers get false
     * instead of a crash.
     */
    fun isPremiumAvailable(): Boolean {
        return try {
            subscriptionManager.isSubscriptionAvailable
        } catch (e: Exception) {
            false
        }
    }

    /**
     * The two flags use postValue, so this may be called from any thread. The three loads run in
     * order in one IO coroutine, and either fetch may return at once while still inside its cache
     * window.
     */
    fun refresh() {
        keyConfigured.postValue(!"YOUR_OPENSUBTITLES_API_KEY".isBlank())
        premiumAvailable.postValue(isPremiumAvailable())
        // Load remote info and languages in background
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            refreshSessionState()
            loadInfos()
            loadLanguages()
        }
    }

    /**
     * Sets LiveData values directly, so it must run on the main thread. Each exit clears loading,
     * but nothing here sets it true.
     */
    fun setEnabled(enabled: Boolean) {
        val isKeyConfigured = keyConfigured.value ?: false
        if (!isKeyConfigured) {
            message.value = R.string.opensubtitles_api_key_missing
            loading.value = false
            return
        }

        if (!isPremiumAvailable()) {
            message.value = R.string.opensubtitles_premium_required
            loading.value = false
            return
        }

        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            subtitleProvider.setEnabled(enabled)
            kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
                // Update UI on main thread
                loading.value = false
                message.value = R.string.opensubtitles_settings_updated
            }
        }
    }

    suspend fun loadInfos(force: Boolean = false) {
        val now = SystemClock.elapsedRealtime()
        // Example: a last load at 40_000 ms and now at 50_000 ms gives 10_000 < 15_000, so the
        // call returns without a request unless force is true.
        if (!force && now - lastInfosLoad < cacheTtlMs) return
    // The time is stamped before the request. A failed fetch, or a call that then finds another
    // fetch in flight, therefore still blocks retries until the TTL passes.
    lastInfosLoad = now
        // Ensure only one request at a time
        if (!loadingInfosFetch.compareAndSet(false, true)) return
        try {
            // The cast assumes the provider is the repository instance obtained above.
            val result = (subtitleProvider as OpenSubtitlesRepository).fetchInfos()
            // On failure getOrNull yields null, which clears visitedInfos and turns both quota
            // values below to null.
            val infos = result.getOrNull()
            visitedInfos.postValue(infos)
        } finally {
            loadingInfosFetch.set(false)
        }
    }

    suspend fun loadLanguages(force: Boolean = false) {
        val now = SystemClock.elapsedRealtime()
        if (!force && now - lastLanguagesLoad < cacheTtlMs) return
    lastLanguagesLoad = now
        if (!loadingLanguagesFetch.compareAndSet(false, true)) return
        try {
            val result = (subtitleProvider as OpenSubtitlesRepository).fetchLanguages()
            // A failed fetch keeps the previous list and is only logged.
            if (result.isSuccess) {
                languages.postValue(result.getOrThrow())
            }
            result.exceptionOrNull()?.let {
                Log.w("OpenSubtitlesSettingsVM", "Failed to load OpenSubtitles languages", it)
            }
        } finally {
            loadingLanguagesFetch.set(false)
        }
    }

    // --- Account, quota and messages that OpenSubtitlesSettingsFragment shows ---------------------

    val repository: OpenSubtitlesRepository get() = subtitleProvider as OpenSubtitlesRepository
    val isLoggedIn = MutableLiveData(false)
    val username = MutableLiveData<String?>(null)
    /**
     * Both quota views recompute whenever visitedInfos changes, and they stay null while no infos
     * are loaded.
     */
    val quotaRemaining: LiveData<Int?> = visitedInfos.map { it?.quota?.remaining }
    val quotaUsedToday: LiveData<Int?> = visitedInfos.map { infos ->
        val quota = infos?.quota
        // Example: limit 20 and remaining 5 give 15 used. If either value is missing, the result
        // is null.
        if (quota?.limit != null && quota.remaining != null) quota.limit - quota.remaining else null
    }

    /** The [message] events as text, for the fragment's toast; cleared once shown. */
    val toastMessage = MediatorLiveData<String?>().apply {
        // Null ids are skipped, so only clearToast resets the text.
        addSource(message) { resId -> if (resId != null) value = application.getString(resId) }
    }

    fun clearToast() {
        toastMessage.value = null
    }

    /** Reads the stored switch, language and session into the screen's state. */
    suspend fun refreshSessionState() {
        // postValue lets this run on the IO coroutine started by refresh and refreshQuota.
        subtitlesEnabled.postValue(subtitleProvider.preferences.getEnabled())
        selectedLanguage.postValue(subtitleProvider.preferences.getPreferredLanguage())
        // Any exception from ensureValidSession is treated as logged out.
        val loggedIn = runCatching { subtitleProvider.ensureValidSession() }.getOrDefault(false)
        isLoggedIn.postValue(loggedIn)
        // The stored username is shown only while the session is valid.
        username.postValue(if (loggedIn) repository.authStore.username else null)
    }

    /** Same checks, in the same order, as the login dialog's button (DispatchingClickListener kind 0). */
    fun login(username: String, password: String) {
        // The first failing check wins, so a missing key is reported before missing premium or
        // empty fields.
        when {
            keyConfigured.value != true -> message.value = R.string.opensubtitles_api_key_missing
            !isPremiumAvailable() -> message.value = R.string.opensubtitles_premium_required
            username.isBlank() || password.isBlank() -> message.value = R.string.opensubtitles_login_missing_fields
            else -> {
                // loading is set before the launch, and the lambda runs on the main dispatcher
                // that viewModelScope uses by default.
                loading.value = true
                viewModelScope.launch { LoginLambda(this@OpenSubtitlesSettingsViewModel, username, password).invoke(this) }
            }
        }
    }

    fun logout() {
        // Unlike login, this makes no key or premium check.
        loading.value = true
        viewModelScope.launch { LogoutLambda(this@OpenSubtitlesSettingsViewModel).invoke(this) }
    }

    fun setPreferredLanguage(language: String?) {
        viewModelScope.launch { SetPreferredLanguage(this@OpenSubtitlesSettingsViewModel, language).invoke(this) }
    }

    /** The quota (and the rest of the account state) read again from the service. */
    fun refreshQuota() {
        // Sets the values directly, so this must be called on the main thread.
        keyConfigured.value = !"YOUR_OPENSUBTITLES_API_KEY".isBlank()
        premiumAvailable.value = isPremiumAvailable()
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            refreshSessionState()
            // force bypasses the TTL for the infos that carry the quota, while the language list
            // still honors its cache.
            loadInfos(force = true)
            loadLanguages()
        }
    }
}
