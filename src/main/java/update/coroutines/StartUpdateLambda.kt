/*
 * Builds content options from the active playlist's effective policy plus a stored preference,
 * then starts the update and reports a failure as an error state.
 */
package update.coroutines

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.content.ContentPolicyRepository as LocalContentStore
import app.session.SessionManager
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import kotlinx.coroutines.launch
import sync.state.PolicyOptions
import sync.state.ShowError
import sync.state.UnknownError

class StartUpdateLambda(private val viewModel: UpdateViewModel) {
    suspend fun run() {
        val appContext = viewModel.appContext()
        val activePlaylistId = SessionManager.getInstance(appContext).getActivePlaylistId()
        val sharedPreferences = appContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        // Defaults to true, so favorites are kept unless false was stored under keep_favorites.
        val booleanPreference = sharedPreferences.getBoolean("keep_favorites", true)
        val effectivePolicy = LocalContentStore(appContext).getEffectivePolicy(activePlaylistId)
        // The four content flags come from the policy; only keepFavorites comes from preferences.
        val policyOptions = PolicyOptions(
            films = effectivePolicy.films,
            series = effectivePolicy.series,
            channels = effectivePolicy.channels,
            epg = effectivePolicy.epg,
            keepFavorites = booleanPreference
        )
        // Launched in viewModelScope, so run returns without waiting and the job is cancelled when
        // the view model is cleared.
        viewModel.viewModelScope.launch {
            // A failed result emits ShowError wrapping UnknownError, using the throwable's message
            // or a fixed fallback when that message is null.
            viewModel.repository.startUpdate(policyOptions).onFailure { th ->
                viewModel.updateState.emit(ShowError(UnknownError(th.message ?: "Erreur lors du démarrage")))
            }
        }
    }
}
