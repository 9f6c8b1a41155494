/*
 * Finishes an update run by clearing the group-count caches and the EPG cache, starting background
 * reloads of the counts, and broadcasting a groups-updated intent. It then records the result in
 * the repository's state flow and sends events that match the outcome. All of the cache work sits
 * inside one try block, so a failure there is only logged and the state and events are still
 * published. The error kind is picked from words found in the message.
 */
package com.albevo.wave_iptv.update.repository

import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.albevo.wave_iptv.EPGCache
import com.albevo.wave_iptv.GroupCountCache
import com.albevo.wave_iptv.MediaGroupCountCache
import com.albevo.wave_iptv.update.model.UpdateError
import com.albevo.wave_iptv.update.model.UpdateEvent
import com.albevo.wave_iptv.update.model.UpdateStep

import io.reactivex.rxjava3.schedulers.Schedulers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal class UpdateRepositoryHandleUpdateCompleteClosure(
    private val success: Boolean,
    private val message: String,
    private val repository: UpdateRepository
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        Log.d("UpdateRepository", "Mise à jour terminée - Succès: $success, Message: $message")
        
        // Invalider les caches de comptage et recharger en arrière-plan
        try {
            MediaGroupCountCache.invalidateCache()
            GroupCountCache.invalidateCache()
            // Invalider le cache EPG en arrière-plan
            withContext(Dispatchers.IO) {
                // withContext suspends until the EPG cache is cleared on the IO dispatcher, so the
                // clear finishes before the count reloads below are started.
                EPGCache.clearCache()
                Log.d("UpdateRepository", "Cache EPG invalidé après mise à jour complète")
            }
            // The database and the active user and playlist ids are read once here and shared by
            // the three reloads.
            val db = com.albevo.wave_iptv.AppDatabase.getInstance(repository.context)
            val activeUserId = com.albevo.wave_iptv.managers.SessionManager.getInstance(repository.context).getActiveUserId()
            val activePlaylistId = com.albevo.wave_iptv.managers.SessionManager.getInstance(repository.context).getActivePlaylistId()
            // Recharger les caches (fire-and-forget)
            MediaGroupCountCache.loadFilmCounts(db, activeUserId, activePlaylistId)
                .subscribeOn(Schedulers.io())
                .subscribe()
            // Each reload runs on the Rx IO scheduler and is not awaited, so the broadcast below
            // can reach the UI before the new counts are loaded.
            MediaGroupCountCache.loadSerieCounts(db, activeUserId, activePlaylistId)
                .subscribeOn(Schedulers.io())
                .subscribe()
            GroupCountCache.loadCounts(db, activeUserId, activePlaylistId)
                .subscribeOn(Schedulers.io())
                .subscribe()
            // Notifier l'UI pour rafraîchir les compteurs
            val intentGroups = Intent("com.albevo.wave_iptv.ACTION_GROUPS_UPDATED")
            LocalBroadcastManager.getInstance(repository.context).sendBroadcast(intentGroups)
            Log.d("UpdateRepository", "Broadcast ACTION_GROUPS_UPDATED envoyé pour rafraîchir les compteurs")
        } catch (e: Exception) {
            Log.w("UpdateRepository", "Erreur lors de l'invalidation/rechargement des caches", e)
        }
        
        // The checks are case-sensitive and run in order, so the first match wins. For example,
        // "Erreur réseau et base de données" becomes NetworkError, and a message with none of the
        // three words becomes UnknownError.
        if (!success) {
            // Distinguer le type d'erreur selon le message
            val error = when {
                message.contains("réseau") -> UpdateError.NetworkError(message)
                message.contains("authentification") -> UpdateError.AuthenticationError(message)
                message.contains("base de données") -> UpdateError.DatabaseError(message)
                else -> UpdateError.UnknownError(message)
            }
            
            // copy keeps every field not named here, so progress and lastUpdateTime keep their
            // earlier values on failure.
            repository._updateState.update { currentState ->
                currentState.copy(
                    isRunning = false,
                    currentMessage = message,
                    currentStep = UpdateStep.ERROR,
                    error = error
                )
            }
            
            repository._updateEvents.send(UpdateEvent.ShowError(error))
            
            // Si c'est une erreur d'authentification, demander une nouvelle connexion
            if (error is UpdateError.AuthenticationError) {
                // An authentication failure sends two events in order: ShowError first, then
                // RequestAuthentication with the same message.
                repository._updateEvents.send(UpdateEvent.RequestAuthentication(message))
            }
        } else {
            // Progress is forced to 100 and lastUpdateTime is stamped only on success.
            repository._updateState.update { currentState ->
                currentState.copy(
                    isRunning = false,
                    progress = 100,
                    currentMessage = message,
                    currentStep = UpdateStep.COMPLETED,
                    lastUpdateTime = System.currentTimeMillis()
                )
            }
            
            // UpdateCompleted is always sent before ShowSuccess, so listeners see completion
            // first.
            repository._updateEvents.send(UpdateEvent.UpdateCompleted)
            repository._updateEvents.send(UpdateEvent.ShowSuccess(message))
        }
        
        Log.d("UpdateRepository", "Mise à jour terminée - Succès: $success, Message: $message")
    }
}
