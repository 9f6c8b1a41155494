/*
 * Turns a user and playlist into a ZalvoLinUiState: a session error state when either id is -1,
 * otherwise the sections from ZalvoLinSectionsLoader read on the IO dispatcher.
 */
package app.zalvolin

import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.zalvolin.ZalvoLinViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ZalvoLinStateLoader(
    private val userId: Long,
    private val playlistId: Long,
    private val viewModel: ZalvoLinViewModel
) {
    suspend fun load(): ZalvoLinUiState {
        // -1 marks a missing user or playlist in the session
        if (userId == -1L || playlistId == -1L) {
            // The error state carries no sections, and isLoading stays at its false default.
            return ZalvoLinUiState(
                errorMessage = viewModel.context().getString(R.string.error_erreur_de_session_utilisateur)
            )
        }
        val sections = withContext(Dispatchers.IO) {
            ZalvoLinSectionsLoader(viewModel.repository, userId, playlistId).load()
        }
        return ZalvoLinUiState(
            isLoading = false,
            errorMessage = null,
            sections = sections
        )
    }
}
