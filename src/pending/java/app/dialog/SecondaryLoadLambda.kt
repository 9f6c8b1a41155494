/*
 * Loads subtitles with true, then clears the loading flag only after that suspend call returns.
 */
package app.dialog

import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsViewModel
import kotlinx.coroutines.CoroutineScope

class SecondaryLoadLambda(private val model: OpenSubtitlesSettingsViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.loadSubtitles(true)
        model.loading.value = false
    }
}
