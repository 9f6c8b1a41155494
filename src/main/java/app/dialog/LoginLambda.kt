/*
 * Logs in through the view model's repository and clears the loading flag. It then posts a success
 * or failure message resource and refreshes in both cases.
 */
package app.dialog

import android.util.Log
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsViewModel
import kotlinx.coroutines.CoroutineScope

class LoginLambda(
    private val model: OpenSubtitlesSettingsViewModel,
    private val username: String,
    private val password: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only the username is trimmed; the password is passed exactly as entered.
        val result = model.repository.login(username.trim(), password)
        // The flag is cleared before either branch runs, so it is off whatever the result.
        model.loading.value = false
        result
            .onSuccess {
                model.message.value = R.string.opensubtitles_login_success
                model.refresh()
            }
            .onFailure {
                // The failure is logged with its throwable and not rethrown.
                Log.w("OpenSubtitlesSettingsVM", "OpenSubtitles login failed", it)
                model.message.value = R.string.opensubtitles_login_failed
                model.refresh()
            }
    }
}
