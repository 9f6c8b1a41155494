/*
 * Re-reads OpenSubtitles state from preferences and the repository and publishes it to the view
 * model. It loads subtitles only for a live session, and reloads the session when infos is empty.
 */
package app.dialog

import com.albevo.wave_iptv.opensubtitles.ui.OpenSubtitlesSettingsViewModel
import kotlinx.coroutines.CoroutineScope

class RefreshSubtitlesLambda(private val model: OpenSubtitlesSettingsViewModel) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each read is wrapped so a failing source yields false or null instead of aborting the
        // refresh.
        val enabled = runCatching {
            model.repository.preferences.prefs.getBoolean("open_subtitles_enabled", false)
        }.getOrDefault(false)

        val loggedIn = runCatching { model.repository.ensureValidSession() }.getOrDefault(false)
        // isConnected is queried only after the session check passes.
        val connected = if (!loggedIn) false else runCatching { model.repository.isConnected() }.getOrDefault(false)
        val username = runCatching {
            model.repository.authStore.prefs().getString("username", null)
        }.getOrNull()
        val language = runCatching {
            model.repository.preferences.prefs.getString("open_subtitles_pref_lang", null)
        }.getOrNull()

        model.enabled.value = enabled
        // Both checks must pass; a valid session without a connection shows as logged out.
        model.loggedIn.value = loggedIn && connected
        model.username.value = username
        model.language.value = language
        if (loggedIn && connected) {
            model.loadSubtitles(false)
        } else model.infoMessage.value = null

        val bearer = model.infos.value
        // Null or empty infos triggers loadSession(false), after any subtitle load above.
        if (bearer == null || bearer.isEmpty()) {
            model.loadSession(false)
        }
    }
}
