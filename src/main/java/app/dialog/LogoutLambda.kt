/*
 * Logs out through the repository, then clears loading, shows the logout-success message and
 * refreshes.
 */
package app.dialog

import android.util.Log
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsViewModel
import kotlinx.coroutines.CoroutineScope

class LogoutLambda(private val model: OpenSubtitlesSettingsViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Because runCatching only logs the failure, the steps below still run. The success
        // message is shown even when logout throws.
        runCatching { model.repository.logout() }
            .onFailure {
                Log.w("OpenSubtitlesSettingsVM", "OpenSubtitles logout failed", it)
            }
        model.loading.value = false
        model.message.value = R.string.opensubtitles_logout_success
        model.refresh()
    }
}
