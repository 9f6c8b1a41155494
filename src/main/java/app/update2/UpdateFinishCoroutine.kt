/*
 * Finishes an update run from a message and a success flag, working on the owning repository's
 * state. A known cancel message, or a failure while a stop or finalization is pending, takes the
 * cancel path: it shows a cleanup state, may post one popup, records a dedupe signature and hands
 * off to finalizeAsync. Any other completion is first checked for duplicates, then clears and
 * recomputes the group-count caches and broadcasts a refresh. It then publishes an error state
 * with error events, or a completed state with done and success events. Both paths share
 * startNanos, lastStartNanos, cancelTag and cancelTime with the owner to drop repeated
 * completions.
 */
package app.update2

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.R
import app.epg.GroupCountCache
import app.epg.GroupCountTask
import app.epg.MediaGroupCountCache
import java.util.Locale
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import app.session.SessionManager
import sync.state.AuthenticationError
import sync.state.DatabaseError
import sync.state.NetworkError
import sync.state.RequestAuthentication
import sync.state.ShowDone
import sync.state.ShowError
import sync.state.ShowSuccess
import sync.state.UnknownError
import sync.state.SyncStep

internal class UpdateFinishCoroutine(
    private val owner: UpdateRepository,
    private val message: String,
    private val success: Boolean
) {
    suspend fun run() {
        // Snapshot taken before either path zeroes startNanos; zero means no run is tracked and
        // switches the duplicate check to the message signature.
        val currentRunId = owner.startNanos
        // Both flags are read once here for the cancel decision; the popup check further down
        // reads stopRequested again.
        val stopWasRequested = owner.stopRequested.get()
        val finalizeInProgress = owner.finalizing.get()
        val appContext = owner.context

        // Un message d'annulation connu est toujours finalisé comme une annulation
        val isStopMessage = message.isNotBlank() && run {
            val normalizedMsg = message.trim().lowercase(Locale.getDefault())
            val stopKey = appContext.getString(R.string.update_cancelled_by_user)
            val stopTrimmed = stopKey.trim().lowercase(Locale.getDefault())
            val cancelledKey = appContext.getString(R.string.update_cancelled)
            val cancelledNorm = cancelledKey.trim().lowercase(Locale.getDefault())
            val cleanedNorm = cancelledNorm.replace("❌", "").trim()
            normalizedMsg == stopTrimmed ||
                normalizedMsg == cancelledNorm ||
                normalizedMsg == cleanedNorm ||
                normalizedMsg.contains(stopTrimmed) ||
                normalizedMsg.contains(cleanedNorm)
        }

        // A cancel message wins even when success is true; otherwise a failure counts as cancel
        // only if stopRequested or finalizing was set. E.g. success=false with stopRequested=true
        // cancels, while success=true with a plain message takes the normal path.
        val shouldFinalizeAsCancel = isStopMessage || (!success && (stopWasRequested || finalizeInProgress))

        if (shouldFinalizeAsCancel) {
            // A blank message falls back to the user-cancel string, so the popup and the signature
            // never carry an empty message.
            val cancelMessage = if (message.isBlank()) {
                appContext.getString(R.string.update_cancelled_by_user)
            } else {
                message
            }

            // Paired with finalizeAsync at the end of this branch, both called with the same
            // "completion" reason.
            owner.beginFinalize("completion")
            // isRunning stays true with progress 0, so the state shows cleanup under way rather
            // than a finished run.
            owner._updateState.update { current ->
                current.copy(
                    isRunning = true,
                    progress = 0,
                    status = appContext.getString(R.string.update_state_cleaned),
                    currentStep = SyncStep.CLEANING_UP,
                    error = null
                )
            }

            // Reads the live flag, not the snapshot: if a stop was requested, no second popup is
            // posted.
            if (!owner.stopRequested.get()) {
                owner._events.send(ShowSuccess(cancelMessage))
            } else {
                Log.d("UpdateRepository", "Annulation déjà notifiée via stopUpdate(), aucun popup supplémentaire")
            }

            // Recording this run id makes a later completion carrying the same id count as a
            // duplicate.
            if (currentRunId != 0L) owner.lastStartNanos = currentRunId
            val signature = "cancel_$cancelMessage"
            owner.cancelTag = signature
            owner.cancelTime = SystemClock.elapsedRealtime()
            owner.startNanos = 0L
            // Returns right after starting the async finalization, so the cache refresh,
            // resetFinalizeState and the stopRequested reset below are skipped on cancel.
            owner.finalizeAsync("completion")
            return
        }

        // Ignore une completion déjà traitée (même run ou même signature récente)
        if (currentRunId != 0L) {
            // With a run id, a completion is dropped only when that run was already finished.
            if (currentRunId == owner.lastStartNanos) {
                Log.d("UpdateRepository", "Duplication de completion ignorée (runId=$currentRunId)")
                return
            }
        } else {
            // Without a run id, the same success and message within 1.5 s is dropped; e.g.
            // cancelTime=10_000 and now=11_200 gives 1_200 < 1_500, so it is ignored, while
            // now=11_600 proceeds.
            val sig = "${success}_${message}"
            val now = SystemClock.elapsedRealtime()
            if (sig == owner.cancelTag && now - owner.cancelTime < 1_500L) {
                Log.d("UpdateRepository", "Duplication de completion ignorée (signature=$sig)")
                return
            }
            // Stored before any work, so a repeat arriving during the refresh below already falls
            // inside the window.
            owner.cancelTag = sig
            owner.cancelTime = now
        }

        Log.d("UpdateRepository", "Mise à jour terminée - Succès: $success, Message: $message")

        // Any exception here is logged and swallowed, so the final state and events below are
        // still published.
        try {
            MediaGroupCountCache.markStale()

            GroupCountCache.clear()

            withContext(Dispatchers.IO) {
                UpdatePlaylistCache.prefetch()
            }

            val db = AppDatabase.getInstance(appContext)
            val userId = SessionManager.getInstance(appContext).getActiveUserId()
            val playlistId = SessionManager.getInstance(appContext).getActivePlaylistId()

            // Types 3 and 4 are recomputed fire-and-forget on the Rx IO scheduler; their errors
            // are only logged and nothing here waits for them.
            Completable.fromCallable(GroupCountTask(3, userId, playlistId, db))
                .subscribeOn(Schedulers.io())
                .subscribe({}, { e -> Log.w("UpdateRepository", "Erreur lors du recalcul des compteurs (type 3)", e) })

            Completable.fromCallable(GroupCountTask(4, userId, playlistId, db))
                .subscribeOn(Schedulers.io())
                .subscribe({}, { e -> Log.w("UpdateRepository", "Erreur lors du recalcul des compteurs (type 4)", e) })

            // The live group counts (favourites under -999) go back into GroupCountCache, which the guide's
            // drawer reads when ACTION_GROUPS_UPDATED below refreshes it.
            withContext(Dispatchers.IO) { GroupCountTask(userId, playlistId, db!!).call() }

            // Sent only after the live count task has returned; if db is null, the !! throws into
            // the catch and no broadcast goes out.
            val intent = Intent("com.albevo.wave_iptv.ACTION_GROUPS_UPDATED")
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
            Log.d("UpdateRepository", "Broadcast ACTION_GROUPS_UPDATED envoyé pour rafraîchir les compteurs")
        } catch (e: Exception) {
            Log.w("UpdateRepository", "Erreur lors de l'invalidation/rechargement des caches", e)
        }

        if (!success) {
            // Checked in this order and case-sensitively; a message containing both "réseau" and
            // "authentification" becomes NetworkError, so no authentication request follows.
            val errorType = when {
                message.contains("réseau") -> NetworkError(message)
                message.contains("authentification") -> AuthenticationError(message)
                message.contains("base de données") -> DatabaseError(message)
                else -> UnknownError(message)
            }

            // Overall progress keeps its last value on failure.
            owner._updateState.update { current ->
                current.copy(
                    isRunning = false,
                    status = message,
                    currentStep = SyncStep.ERROR,
                    error = errorType
                )
            }

            owner._events.send(ShowError(errorType))

            if (errorType is AuthenticationError) {
                owner._events.send(RequestAuthentication(message))
            }
        } else {
            // Only content types whose flag is true are forced to completed, 100 and the final
            // message; e.g. {A=true, B=false} updates A and leaves B as it was.
            owner._updateState.update { current ->
                val enabledKeys = current.contentTypeEnabled.filterValues { it }.keys

                val finalCompleted = current.contentTypeCompleted.toMutableMap()
                for (key in enabledKeys) finalCompleted[key] = true

                val finalProgress = current.contentTypeProgress.toMutableMap()
                for (key in enabledKeys) finalProgress[key] = 100

                val finalStatus = current.contentTypeStatus.toMutableMap()
                for (key in enabledKeys) finalStatus[key] = message

                current.copy(
                    isRunning = false,
                    progress = 100,
                    status = message,
                    currentStep = SyncStep.COMPLETED,
                    lastUpdateTime = System.currentTimeMillis(),
                    contentTypeProgress = finalProgress,
                    contentTypeCompleted = finalCompleted,
                    contentTypeStatus = finalStatus
                )
            }

            // ShowDone is sent before ShowSuccess.
            owner._events.send(ShowDone)
            owner._events.send(ShowSuccess(message))
        }

        Log.d("UpdateRepository", "Mise à jour terminée - Succès: $success, Message: $message")

        // Same bookkeeping as the cancel path, using the success_message signature, so a repeat of
        // this completion is dropped by the checks above.
        if (currentRunId != 0L) owner.lastStartNanos = currentRunId
        owner.cancelTag = "${success}_${message}"
        owner.cancelTime = SystemClock.elapsedRealtime()

        owner.startNanos = 0L
        // Only this path resets the finalize state and clears stopRequested; the cancel path
        // returns before reaching it.
        owner.resetFinalizeState()
        owner.stopRequested.set(false)
    }
}
