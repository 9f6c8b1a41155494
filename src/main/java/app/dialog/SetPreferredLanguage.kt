/*
 * Stores or clears the OpenSubtitles preferred language in the provider's shared preferences. It
 * then reads the stored value back into the view model's selectedLanguage, so the UI shows what
 * was actually persisted.
 */
package app.dialog

import android.util.Log
import androidx.core.content.edit
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsViewModel
import kotlinx.coroutines.CoroutineScope

internal class SetPreferredLanguage(
    private val viewModel: OpenSubtitlesSettingsViewModel,
    private val language: String?
) {
    suspend operator fun invoke(viewModelScope: CoroutineScope) {
        runCatching {
            viewModel.subtitleProvider.preferences.sharedPreferences.edit {
                // A null, empty or whitespace-only language removes the key instead of saving a
                // blank string.
                if (language.isNullOrBlank()) {
                    remove("open_subtitles_pref_lang")
                } else {
                    putString("open_subtitles_pref_lang", language)
                }
            }
        }.onFailure { throwable ->
            Log.w("OpenSubtitlesSettingsVM", "Failed to set preferred language", throwable)
        }
        // The value is read back rather than copied from language, so a failed edit leaves the
        // previously stored value. A failed read yields null.
        viewModel.selectedLanguage.value =
            runCatching { viewModel.subtitleProvider.preferences.sharedPreferences.getString("open_subtitles_pref_lang", null) }.getOrNull()
    }
}
