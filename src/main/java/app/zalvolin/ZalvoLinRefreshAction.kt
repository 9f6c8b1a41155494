/*
 * Reloads the hub state for one user and playlist on the IO dispatcher through
 * ZalvoLinStateLoader, forces isLoading off, and posts the result to the view model's state.
 */
package app.zalvolin

import com.albevo.wave_iptv.zalvolin.ZalvoLinViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ZalvoLinRefreshAction(
    private val userId: Long,
    private val playlistId: Long,
    private val viewModel: ZalvoLinViewModel
) {
    suspend fun run() {
        viewModel.state.postValue(
            withContext(Dispatchers.IO) {
                ZalvoLinStateLoader(userId, playlistId, viewModel).load()
            }.copy(isLoading = false)
        )
    }
}
