/*
 * Defines the states and results of an app-version check, plus the singleton that runs it.
 * forceCheckForUpdates sets CHECKING, runs fetchLatest on the IO dispatcher, turns the result into
 * a final UpdateState, and then emits the result on events. fetchLatest reads the latest release
 * of the repository named by a string resource, cleans its label, picks an APK asset and compares
 * the label with the installed versionName.
 */
package com.albevo.wave_iptv.update.viewmodel

import android.content.Context
import android.text.TextUtils
import app.epg.Version
import com.albevo.wave_iptv.AppVersionFragment
import com.albevo.wave_iptv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** Steps of the app-version check. */
enum class UpdateState { IDLE, CHECKING, UPDATE_FOUND, NO_UPDATE, DOWNLOADING, DOWNLOAD_COMPLETE, ERROR }

/** What the screen shows for the app-version check. */
sealed class UpdateUiState {
    object Idle : UpdateUiState()
    object Checking : UpdateUiState()
    object UpdateFound : UpdateUiState()
    object NoUpdate : UpdateUiState()
    data class Downloading(val progress: Int) : UpdateUiState()
    object DownloadComplete : UpdateUiState()
    data class Error(val message: String) : UpdateUiState()
}

/** A newer release of the app: its version label and the APK to download (may be null). */
data class UserUpdate(val versionName: String, val downloadUrl: String?)

/** Outcome of one app-version check. */
sealed class UpdateResult {
    data class UpdateAvailable(val update: UserUpdate) : UpdateResult()
    object NoUpdate : UpdateResult()
    data class Error(val message: String) : UpdateResult()
}

/**
 * Checks the release page named by R.string.app_version_github_repo for a version newer than the
 * installed one; publishes its step in [state] and each outcome in [events].
 */
object AppVersionChecker {
    private val _state = MutableStateFlow(UpdateState.IDLE)
    val state: StateFlow<UpdateState> = _state.asStateFlow()

    /**
     * The four spare slots let emit return without suspending while results wait for slow
     * collectors. With no collector, the result is dropped, because this flow has no replay.
     */
    private val _events = MutableSharedFlow<UpdateResult>(extraBufferCapacity = 4)
    val events: SharedFlow<UpdateResult> = _events.asSharedFlow()

    suspend fun forceCheckForUpdates(context: Context) {
        _state.value = UpdateState.CHECKING
        // Any exception from the request, the parsing or the package lookup becomes an Error
        // result, so a failed check ends at ERROR rather than staying at CHECKING. When the
        // exception has no message, its toString is used instead.
        val result = try {
            withContext(Dispatchers.IO) { fetchLatest(context) }
        } catch (e: Exception) {
            UpdateResult.Error(e.message ?: e.toString())
        }
        _state.value = when (result) {
            is UpdateResult.UpdateAvailable -> UpdateState.UPDATE_FOUND
            is UpdateResult.NoUpdate -> UpdateState.NO_UPDATE
            is UpdateResult.Error -> UpdateState.ERROR
        }
        // The state is set before the emit, so a collector of events already sees the matching
        // final state.
        _events.emit(result)
    }

    private fun fetchLatest(context: Context): UpdateResult {
        val repo = context.getString(R.string.app_version_github_repo)
        val connection = URL("https://api.github.com/repos/$repo/releases/latest").openConnection() as HttpURLConnection
        connection.setRequestProperty("Accept", "application/vnd.github+json")
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        // The connection is disconnected even when reading or parsing throws. An HTTP status of
        // 400 or above makes inputStream throw, and that error reaches the catch in
        // forceCheckForUpdates.
        val json = try {
            JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } finally {
            connection.disconnect()
        }
        // The release name wins, and tag_name is used only when name is missing or empty. A label
        // that is still empty after cleaning counts as no update.
        val label = AppVersionFragment.cleanVersionString(json.optString("name").ifEmpty { json.optString("tag_name") })
        if (TextUtils.isEmpty(label)) return UpdateResult.NoUpdate
        var apkUrl: String? = null
        val assets = json.optJSONArray("assets")
        // The first asset URL ending in .apk is taken. With no assets array the loop runs zero
        // times and apkUrl stays null, which UserUpdate allows.
        for (i in 0 until (assets?.length() ?: 0)) {
            val url = assets!!.optJSONObject(i)?.optString("browser_download_url") ?: continue
            if (url.endsWith(".apk")) { apkUrl = url; break }
        }
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        // A null installed versionName is compared as "0". Only a strictly greater label is an
        // update, so equal versions give NoUpdate.
        return if (Version.parse(label) > Version.parse(installed ?: "0")) {
            UpdateResult.UpdateAvailable(UserUpdate(label, apkUrl))
        } else {
            UpdateResult.NoUpdate
        }
    }
}
