/*
 * Maps each sync UpdateState onto the EPG screen. A running sync shows the loading overlay, and a
 * completed sync with no error hides it. An ERROR step or any attached error hides the overlay,
 * logs the state, and shows a long toast chosen by error type.
 */
package app.epg

import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment
import app.util.AppUtils
import sync.state.AuthenticationError
import sync.state.DatabaseError2
import sync.state.NetworkError
import sync.state.SyncStep
import sync.state.UnknownError
import sync.state.UpdateState

class EpgSyncStateObserver(private val fragment: EpgFragment) {
    fun onStateChanged(state: UpdateState) {
        // Mettre à jour l'overlay de chargement
        if (state.isRunning) {
            fragment.setOverlayVisible(true)
        } else if (state.currentStep == SyncStep.COMPLETED && state.error == null) {
            fragment.setOverlayVisible(false)
        } else if (state.currentStep == SyncStep.ERROR || state.error != null) {
            android.util.Log.e(
                "com.albevo.wave_iptv.EpgFragment",
                "Échec de la mise à jour: ${state.error}"
            )
            // With an ERROR step but a null error, the overlay is hidden and no toast is shown.
            fragment.setOverlayVisible(false)

            // Afficher un message d'erreur
            state.error?.let { error ->
                val errorMessage = when (error) {
                    is NetworkError -> "Erreur réseau lors de la mise à jour"
                    is DatabaseError2 -> "Erreur de base de données lors de la mise à jour"
                    is AuthenticationError -> "Erreur d'authentification"
                    is UnknownError -> "Erreur inconnue lors de la mise à jour"
                }
                // The when has no else branch, so it must cover every error subtype, and a new
                // subtype will not compile until it gets a message here.
                AppUtils.makeCustomToast(
                    fragment.requireContext(),
                    errorMessage,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }
}
