/*
 * Loads the session with true, then clears the loading flag only after that suspend call returns.
 */
package app.dialog

import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsViewModel
import kotlinx.coroutines.CoroutineScope

class InitialLoadLambda(private val model: OpenSubtitlesSettingsViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.loadSession(true)
        model.loading.value = false
    }
}
