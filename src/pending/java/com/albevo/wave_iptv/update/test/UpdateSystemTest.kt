/*
 * Runs a scripted check of the update system against the repository from
 * UpdateRepository.getInstance and returns a pass/fail summary. runCompleteTest calls four private
 * steps in a fixed order: initial state, start, in progress, stop. There is a 2-second wait
 * between start and the in-progress check. Each step reads the first value of
 * repository.updateState and returns a description string, or null to signal failure.
 * testViewModel separately builds an UpdateViewModel and reports its first state and helper
 * results, and cleanup should be called once the tests are done.
 */
package com.albevo.wave_iptv.update.test

import android.app.Application
import android.content.Context
import android.util.Log
import com.albevo.wave_iptv.update.model.UpdateOptions
import com.albevo.wave_iptv.update.model.UpdateStep
import com.albevo.wave_iptv.update.repository.UpdateRepository
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/**
 * Classe de test pour le système de mise à jour
 */
class UpdateSystemTest(private val context: Context) {
    
    companion object {
        private const val TAG = "UpdateSystemTest"
    }
    
    /**
     * All steps share this one repository, so the stop step acts on whatever update the start step
     * launched.
     */
    private val repository = UpdateRepository.getInstance(context)
    private val testScope = CoroutineScope(Dispatchers.Main + Job())
    
    /**
     * Résultat de test
     */
    data class TestResult(
        val success: Boolean,
        val details: List<String>
    ) {
        // Prefixes the details with a success or failure marker and puts each detail on its own
        // line.
        override fun toString(): String {
            return if (success) {
                "✅ SUCCÈS\n${details.joinToString("\n")}"
            } else {
                "❌ ÉCHEC\n${details.joinToString("\n")}"
            }
        }
    }
    
    /**
     * Test complet du système de mise à jour
     */
    suspend fun runCompleteTest(): TestResult {
        Log.d(TAG, "=== Début des tests du système de mise à jour ===")
        
        val details = mutableListOf<String>()
        // A failing step sets this to false but does not stop the later steps, so the report
        // always lists every step that ran.
        var success = true
        
        try {
            // 1. Test de l'état initial
            val initialState = testInitialState()
            // The step helpers signal failure by returning null instead of throwing.
            if (initialState != null) {
                details.add("✓ État initial: $initialState")
            } else {
                details.add("✗ État initial: ÉCHEC")
                success = false
            }
            
            // 2. Test du démarrage de mise à jour
            val startResult = testStartUpdate()
            if (startResult != null) {
                details.add("✓ Démarrage: $startResult")
            } else {
                details.add("✗ Démarrage: ÉCHEC")
                success = false
            }
            
            // Gives the started update two seconds to advance before the in-progress step samples
            // its state.
            delay(2000)
            
            // 3. Test de l'état en cours
            val progressResult = testUpdateInProgress()
            if (progressResult != null) {
                details.add("✓ En cours: $progressResult")
            } else {
                details.add("✗ En cours: ÉCHEC")
                success = false
            }
            
            // 4. Test de l'arrêt
            val stopResult = testStopUpdate()
            if (stopResult != null) {
                details.add("✓ Arrêt: $stopResult")
            } else {
                details.add("✗ Arrêt: ÉCHEC")
                success = false
            }
            
        } catch (e: Exception) {
            // Only exceptions that escape the step helpers land here, such as a cancellation
            // during the delay; the details gathered so far are kept.
            Log.e(TAG, "Erreur lors des tests", e)
            details.add("✗ Erreur générale: ${e.message}")
            success = false
        }
        
        Log.d(TAG, "=== Fin des tests ===")
        return TestResult(success, details)
    }
    
    /**
     * Test de l'état initial
     */
    private suspend fun testInitialState(): String? {
        return try {
            // first() suspends until updateState emits and then reads that single value, so this
            // checks a snapshot taken before any start call.
            val state = repository.updateState.first()
            // Passes only when nothing is running and the step is IDLE; any other combination
            // returns null.
            if (!state.isRunning && state.currentStep == UpdateStep.IDLE) {
                "État IDLE correct"
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur test état initial", e)
            null
        }
    }
    
    /**
     * Test du démarrage de mise à jour
     */
    private suspend fun testStartUpdate(): String? {
        return try {
            // Six positional flags. The same set is passed on every run, so the check always
            // starts with identical options.
            val options = UpdateOptions(true, true, false, false, true, false)
            
            val result = repository.startUpdate(options)
            if (result.isSuccess) {
                // The state is read right after startUpdate returns, so the check requires
                // isRunning to be set by then.
                val state = repository.updateState.first()
                if (state.isRunning) {
                    "Démarrage réussi, état = ${state.currentStep}"
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur test démarrage", e)
            null
        }
    }
    
    /**
     * Test de l'état en cours
     */
    private suspend fun testUpdateInProgress(): String? {
        return try {
            val state = repository.updateState.first()
            // Both branches return text, so this step fails only on an exception, and an update
            // that has already finished still counts as a pass.
            if (state.isRunning) {
                "Mise à jour en cours: ${state.status} (${state.progress}%)"
            } else {
                "Pas de mise à jour en cours"
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur test en cours", e)
            null
        }
    }
    
    /**
     * Test de l'arrêt
     */
    private suspend fun testStopUpdate(): String? {
        return try {
            val result = repository.stopUpdate()
            if (result.isSuccess) {
                // Waits half a second after a successful stop before checking that isRunning has
                // cleared.
                delay(500)
                val state = repository.updateState.first()
                if (!state.isRunning) {
                    "Arrêt réussi, état = ${state.currentStep}"
                } else {
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erreur test arrêt", e)
            null
        }
    }
    
    /**
     * Test du ViewModel
     */
    suspend fun testViewModel(): TestResult {
        Log.d(TAG, "=== Test du ViewModel ===")
        
        return try {
            // If the context is not an Application, the cast throws and the catch below turns it
            // into a failed result.
            val viewModel = UpdateViewModel(context as Application)
            val details = listOf(
                "✓ ViewModel créé avec succès",
                "✓ État initial: ${viewModel.updateState.first().currentStep}",
                "✓ Statut formaté: ${viewModel.getFormattedStatus()}",
                "✓ Mise à jour nécessaire: ${viewModel.isUpdateNeeded()}"
            )
            
            TestResult(true, details)
            
        } catch (e: Exception) {
            Log.e(TAG, "Erreur test ViewModel", e)
            TestResult(
                false,
                listOf("✗ Erreur ViewModel: ${e.message}")
            )
        }
    }
    
    /**
     * Nettoyer les ressources de test
     */
    fun cleanup() {
        // Cancels the test scope, then unbinds the shared repository from its service.
        testScope.cancel()
        repository.unbindFromService()
    }
}
