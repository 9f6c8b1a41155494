/*
 * Turns the OpenSubtitles enabled flag on or off, and enabling first requires a valid session and
 * a connection. If that check fails, it forces subtitlesEnabled to false and posts a
 * connect-required message without touching preferences. Otherwise it writes the flag and reloads
 * it from shared preferences into subtitlesEnabled.
 */
package app.dialog

import android.util.Log
import androidx.core.content.edit
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Dedicated use-case for enabling/disabling OpenSubtitles.
 */
internal class SetSubtitlesEnabled(
    private val enabled: Boolean,
    private val viewModel: OpenSubtitlesSettingsViewModel
) {
    suspend operator fun invoke(viewModelScope: CoroutineScope) {
        // Enabling needs a valid session and a live connection; disabling always goes through
        val connected = if (enabled) {
            // An exception from either check counts as false, and && skips isConnected when the
            // session check fails.
            runCatching { viewModel.subtitleProvider.ensureValidSession() }.getOrDefault(false) &&
                runCatching { viewModel.subtitleProvider.isConnected() }.getOrDefault(false)
        } else {
            true
        }

        if (!connected) {
            viewModel.subtitlesEnabled.value = false
            viewModel.message.value = R.string.opensubtitles_connect_required
            return
        }
        
        runCatching {
            viewModel.subtitleProvider.preferences.sharedPreferences.edit {
                putBoolean("open_subtitles_enabled", enabled)
            }
        }.onFailure { throwable ->
            Log.w(
                "OpenSubtitlesSettingsVM",
                "Failed to set OpenSubtitles enabled=$enabled",
                throwable
            )
        }
        // The UI value comes from storage rather than from enabled, so a failed write shows the
        // previously stored flag. A missing key or a failed read gives false.
        viewModel.subtitlesEnabled.value =
            runCatching { viewModel.subtitleProvider.preferences.sharedPreferences.getBoolean("open_subtitles_enabled", false) }.getOrDefault(false)
    }
}
