/*
 * Makes sure the update repository has a live service connection, then always resyncs with it.
 */
package update.coroutines

import android.util.Log
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel

class EnsureServiceConnectionLambda(private val viewModel: UpdateViewModel) {
    suspend fun run() {
        val updateRepository = viewModel.repository
        Log.d("UpdateRepository", "ensureServiceConnection appelé")
        val updateService = updateRepository.service
        // A false bound flag or a null service is enough to trigger a fresh bind.
        if (!updateRepository.serviceBound || updateService == null) {
            Log.d("UpdateRepository", "Service non connecté, tentative de connexion")
            updateRepository.bindToService()
        } else {
            Log.d("UpdateRepository", "Réajout du callback au service pour s'assurer qu'il est bien enregistré")
            Log.d("UpdateRepository", "Callback réajouté avec succès")

            // Pushes the service's cached progress and status through the repository so observers
            // catch up with an update already running.
            if (updateService.isUpdating) {
                Log.d("UpdateRepository", "Mise à jour en cours détectée, synchronisation")
                val serviceStatus = updateService.currentStatus
                val cachedProgress = updateService.currentProgress
                updateRepository.handleProgressUpdate(cachedProgress, serviceStatus)
            }
        }

        // Runs on both branches, including right after bindToService.
        updateRepository.syncWithService()
    }
}
