/*
 * Handles events from the preview player: it hides the loading view once playback starts, resets
 * retry state and saves the timeshift pattern when the player is ready, and recovers from playback
 * errors. Errors on timeshift URLs first get a status-code check that may retry another URL, try a
 * fallback stream or show a fixed message. Errors left unhandled take a generic path that retries
 * after 1.5 s, up to a limit. fragment.currentGroupIndex is the attempt counter: each error raises
 * it and STATE_READY sets it back to 0.
 */
package app.epg

import android.net.Uri
import android.util.Log
import android.view.View
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.UnrecognizedInputFormatException
import app.util.CatchupUtils
import app.common.ViewPostAction
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import java.net.SocketException

// From EpgFragment — Player.Listener of the preview player
class PlayerEventListener(private val fragment: EpgFragment) : Player.Listener {

    /**
     * Only the change into playing matters; when displayFlag is false, any pending runnable is
     * cancelled and the loading view fades out.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (!isPlaying) return
        if (!fragment.displayFlag) {
            fragment.cancelPendingRunnable2()
            fragment.fadeOutLoadingView()
        }
    }

    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            Player.STATE_READY -> {
                fragment.displayFlag = false
                fragment.currentGroupIndex = 0
                fragment.cancelPendingRunnable2()
                fragment.fadeOutLoadingView()
                fragment.cancelPendingUpdates()
                val emptyMsg = fragment.emptyMessageView
                if (emptyMsg != null) {
                    // The running animation is cancelled before hiding, and alpha is set back to 1
                    // so the next time the message shows it is fully visible.
                    emptyMsg.animate().cancel()
                    emptyMsg.visibility = View.GONE
                    emptyMsg.alpha = 1f
                    emptyMsg.text = ""
                }
                // The timeshift pattern is saved for lastGroupId only when a session exists, that
                // id is not -1 and the fragment still has a context.
                val confirmedSession = fragment.activeSession
                if (confirmedSession != null) {
                    val catchupPlaylistId = fragment.lastGroupId
                    if (catchupPlaylistId != -1L) {
                        val appCtx = fragment.context
                        if (appCtx != null) {
                            CatchupUtils.saveCatchupPattern(appCtx, catchupPlaylistId, confirmedSession)
                            Log.d("com.albevo.wave_iptv.EpgFragment", "Preview timeshift pattern saved playlistId=$catchupPlaylistId pattern=$confirmedSession")
                        }
                    }
                }
            }
            Player.STATE_BUFFERING -> {
                fragment.showPreviewLoading()
            }
            Player.STATE_IDLE -> {
                if (!fragment.displayFlag) {
                    fragment.fadeOutLoadingView()
                }
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        val ctx = fragment.context
        if (ctx == null) {
            Log.w("com.albevo.wave_iptv.EpgFragment", "handlePreviewError ignored: fragment not attached", error)
            return
        }

        val failedUrl = fragment.currentChannelId2
        val activePlayer = fragment.player

        if (failedUrl != null && EpgFragment.isTimeshiftUrl(failedUrl) && activePlayer != null) {
            // Solo aplicar la logica especifica de Timeshift si la URL es de Timeshift.
            // Si tuvimos exito con esta logica, salimos.
            if (handleTimeshiftError(activePlayer, failedUrl, error)) return
        }

        // Si no es Timeshift o si no manejamos el error de Timeshift, procedemos con el Fallback generico.

        val focusedView = fragment.activity?.currentFocus
        fragment.cancelPendingRunnable2()
        // Starting from 0, errors one to four schedule a retry; the fifth error leaves the counter
        // at 5, so the else branch shows the final failure message.
        fragment.currentGroupIndex++
        if (fragment.currentGroupIndex < 5) {
            fragment.showPreviewLoading()
            fragment.showStatusMessage(ctx.getString(R.string.toast_tentative_de_connexion_format, fragment.currentGroupIndex), false)
            
            // Reintentar la conexion si hay un elemento o una URL que reproducir
            val retryPlayer = fragment.player
            val currentMediaItem = if (fragment.hasRecordingSource) retryPlayer?.currentMediaItem else null
            val lastGroup = fragment.currentChannelId2

            // A retry needs a player, hasRecordingSource set, and either a current media item or a
            // non-empty currentChannelId2. Otherwise the counter jumps to 5, so the failure
            // message shows now and any later error goes straight to it.
            if (!(retryPlayer == null || !fragment.hasRecordingSource || (currentMediaItem == null && (lastGroup == null || lastGroup.isEmpty())))) {
                val attemptPrepTask = DispatchTask(fragment, currentMediaItem, lastGroup, 0)
                fragment.channelListAdapter = attemptPrepTask
                fragment.focusHandler2.postDelayed(attemptPrepTask, 1500L)
            } else {
                fragment.currentGroupIndex = 5
                val msg = ctx.getString(R.string.toast_echec_de_la_connexion_apres_5_tentatives)
                fragment.showPreviewInfo(msg, EpgFragment.describePlaybackError(error))
            }
        } else {
            // 5 tentatives fallidas — mostrar dialogo con detalle
            val msg = ctx.getString(R.string.toast_echec_de_la_connexion_apres_5_tentatives)
            fragment.showPreviewInfo(msg, EpgFragment.describePlaybackError(error))
        }

        // Runs on every outcome of the generic path, passing the view that had focus before this
        // error to ViewPostAction after the current UI pass.
        fragment.view?.post(ViewPostAction(fragment, focusedView, false, 7))
    }

    // Returns true when the timeshift error has been handled
    private fun handleTimeshiftError(player: ExoPlayer, url: String, error: PlaybackException): Boolean {
        // Walks the cause chain until an HTTP status code is found, starting at the error itself
        // when it has no cause. If no status code is found, responseCode stays null and the error
        // goes to handleGeneric.
        var cause: Throwable? = error.cause ?: error
        var responseCode: Int? = null
        while (cause != null) {
            if (cause is HttpDataSource.InvalidResponseCodeException) {
                responseCode = cause.responseCode
                break
            }
            // For other HTTP data source failures, a distinct nested cause is followed; a cause
            // that points to itself falls through to the plain step below.
            if (cause is HttpDataSource.HttpDataSourceException) {
                val nested = cause.cause
                if (nested != null && nested != cause) {
                    cause = nested
                    continue
                }
            }
            cause = cause.cause
        }

        return when (responseCode) {
            404 -> {
                // A 404 first tries the next fallback stream; if that returns false,
                // handleNotAvailable may retry a path-style URL or show the not-available message.
                if (fragment.tryNextFallbackStream("404")) true
                else handleNotAvailable(player, url)
            }
            // 403 and 429 end the handling: the flag is set and a message is shown, with 20 passed
            // into the rate-limit text.
            403 -> { 
                fragment.timeshiftErrorHandled = true 
                fragment.showPreviewInfoWithFocus(fragment.getString(R.string.toast_timeshift_forbidden), null)
                true
            }
            429 -> { 
                fragment.timeshiftErrorHandled = true 
                fragment.showPreviewInfoWithFocus(fragment.getString(R.string.toast_timeshift_rate_limited, 20), null)
                true
            }
            else -> handleGeneric(player, url, error)
        }
    }

    private fun handleGeneric(player: ExoPlayer, url: String, error: PlaybackException): Boolean {
        // The failure counts as a network error when a SocketException appears anywhere in the
        // chain, or when an HTTP data source exception has no cause or a socket cause.
        var cause: Throwable? = error.cause ?: error
        var isNet = false
        while (cause != null) {
            if (cause is HttpDataSource.HttpDataSourceException) {
                val n = cause.cause
                if (n == null || n is SocketException) { isNet = true; break }
            }
            if (cause is SocketException) { isNet = true; break }
            cause = cause.cause
        }

        var cause2: Throwable? = error.cause ?: error
        var isFmt = false
        while (cause2 != null) {
            if (cause2 is UnrecognizedInputFormatException) { isFmt = true; break }
            cause2 = cause2.cause
        }

        // Any other error returns false, so onPlayerError applies its generic counted retry.
        if (!isNet && !isFmt) return false

        // The first network or format failure retries the same URL and sets the flag; once the
        // flag is set, later failures move to the next fallback stream.
        if (!fragment.timeshiftErrorHandled) { 
            fragment.timeshiftErrorHandled = true
            return fragment.retryPreviewWithUrl(player, url, true) 
        }
        
        return fragment.tryNextFallbackStream("format")
    }

    private fun handleNotAvailable(player: ExoPlayer, url: String): Boolean {
        // A path-style rebuild is tried only when channelList is empty and the URL is not already
        // a /timeshift/ path; a timeshift.php URL counts as query style.
        if (fragment.channelList.isEmpty() && (!url.contains("/timeshift/") || url.contains("timeshift.php"))) {
            val fallback = buildTimeshiftPathFallback(url)
            if (fallback != null && fallback != url) return fragment.retryPreviewWithUrl(player, fallback, false)
        }
        fragment.timeshiftErrorHandled = true
        fragment.showPreviewInfoWithFocus(fragment.getString(R.string.dialog_timeshift_non_disponible), null)
        return true
    }

    private fun buildTimeshiftPathFallback(url: String): String? {
        return try {
            val u = Uri.parse(url)
            val s = u.scheme; val h = u.authority
            val un = u.getQueryParameter("username"); val pw = u.getQueryParameter("password")
            val st = u.getQueryParameter("stream"); val sr = u.getQueryParameter("start")
            val dur = u.getQueryParameter("duration")
            if (s == null || h == null || un == null || pw == null || st == null || sr == null || dur == null) null
            else Uri.Builder().scheme(s).encodedAuthority(h).appendPath("timeshift")
                .appendPath(un).appendPath(pw).appendPath(st).appendPath(sr)
                .appendPath(dur).build().toString()
                .let { (if (it.endsWith("/")) it else "$it/") + "?output=m3u8" }
        } catch (t: Throwable) {
            // The URL carries the account credentials, so it is not logged
            Log.w("com.albevo.wave_iptv.EpgFragment", "buildTimeshiftPathFallback: unable to build fallback", t)
            // A parse or build failure also gives null, so handleNotAvailable shows its message
            // instead of retrying.
            null
        }
    }
}
