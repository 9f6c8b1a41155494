/*
 * A Runnable that carries a target object and an integer code. When it runs, it casts the target
 * to the type that code expects and performs one short step on it. Most codes move focus, change
 * visibility, animate a view or refresh an adapter. Code 4 checks the session, the playlist
 * mapping and the subscription state before starting a cloud push. The cast happens only at run
 * time, so a target of the wrong type throws ClassCastException then. There is no branch for 6, so
 * it does nothing, like any other unlisted code.
 */
package app.dispatch2

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.zalririx.ZalriRixSectionHolder
import app.remotesync.SyncManager
import app.epg.BooleanCallback as ResultCallback
import app.session.SessionManager
import app.ui.adapter.MoreInfoAdapter
import app.util.AppUtils
import com.google.firebase.firestore.remote.g_2
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao
import com.albevo.wave_iptv.onboarding.slides.WelcomeSlideFragment
import com.albevo.wave_iptv.theme.ThemeStudioFragment
import com.albevo.wave_iptv.zalvolin.ZalvoLinFragment
import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity
import com.albevo.wave_iptv.ui.dialogs.EditEpgSourceDialogFragment
import com.albevo.wave_iptv.ui.dialogs.EpgSourceQrDialogFragment
import com.albevo.wave_iptv.ui.fragments.NameRulesPreviewFragment
import obrafen.ui.DialogStyler
import obrafen.ui.FocusRequest

/**
 * Runs one of several small posted actions; [action] selects which one is applied to [target]
 * (kinds 4 to 19; any other value does nothing).
 */
class DispatchRunnable(
    @JvmField val target: Any?,
    @JvmField val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            // Pushes the active playlist to the cloud when the session allows it.
            4 -> {
                val o = target as SyncManager
                // Queued push state is cleared under o.lock before any eligibility check, so a
                // push that is then skipped still discards its pending changes.
                synchronized(o.lock) { o.pendingPush = null; o.pendingChanges.clear() }
                try {
                    val userId     = o.session.getUserId()
                    val playlistId = o.session.getPlaylistId()
                    // -1 marks a missing user or playlist.
                    if (userId == -1L || playlistId == -1L) {
                        Log.d("CloudSyncAutoPush", "pushIfEligible() skipped: invalid session"); return
                    }
                    val sessionId = o.session.getSessionId()
                    // A session id that is blank after trimming counts as having no session.
                    val hasSession = sessionId != null && sessionId.trim { it <= ' ' }.isNotEmpty()
                    val mapping = (o.daoHolder.dao as PlaylistSyncMappingDao).findByPlaylist(playlistId)
                    // A mapping counts only if its remotePlaylistUuid is non-empty.
                    val hasMapping = mapping != null && !mapping.remotePlaylistUuid.isNullOrEmpty()
                    val premium = o.subscriptionManager?.isSubscriptionAvailable() ?: false
                    if (!premium && !hasSession && !hasMapping) {
                        Log.d("CloudSyncAutoPush", "pushIfEligible() skipped: non premium and no session/mapping"); return
                    }
                    // Even a premium user or an open session cannot push without a mapping; the
                    // earlier check only changes which skip message is logged.
                    if (!hasMapping) {
                        Log.d("CloudSyncAutoPush", "pushIfEligible() skipped: no mapping for active playlistId=$playlistId"); return
                    }
                    // The session id is masked in the log line.
                    Log.d("CloudSyncAutoPush", "pushIfEligible() start userId=$userId playlistId=$playlistId sessionId=${if (sessionId != null) "***" else null}")
                    // The session id is passed only when non-blank. Failures of the returned task
                    // go to the attached listener, while exceptions thrown synchronously land in
                    // the catch below.
                    o.cloudSync.X(if (hasSession) sessionId else null, userId, playlistId, false)
                        .addOnFailureListener(g_2(20))
                } catch (e: Exception) {
                    Log.w("CloudSyncAutoPush", "pushIfEligible() failed", e)
                }
            }

            5 -> {
                val o = target as ThemeStudioFragment
                // requireContext() and getString() would throw on a detached fragment, so nothing
                // happens unless isAdded is true.
                if (o.isAdded) AppUtils.makeCustomToast(o.requireContext(), o.getString(R.string.theme_studio_import_failed), 1).show()
            }

            7 -> {
                val o = target as ResultCallback
                o.onResult(false)
            }

            8 -> {
                val o = target as SessionManager
                o.clearActiveSession()
            }

            9 -> {
                val o = target as ZalvoLinFragment
                o.restorePendingSelection()
            }

            10 -> {
                val o = target as MoreInfoAdapter
                o.notifyDataSetChanged()
            }

            11 -> (target as PremiumTrialPresentationActivity).nextButton.requestFocus()

            // Focuses the first item of the section list.
            12 -> {
                val rv = (target as ZalriRixSectionHolder).itemsList
                // Does nothing if there is no layout manager or if item 0 is not laid out.
                rv.layoutManager?.findViewByPosition(0)?.requestFocus()
            }

            13 -> {
                val ref = (target as FocusRequest).viewRef.get()
                // The !! relies on canFocus accepting only a non-null view.
                if (DialogStyler.canFocus(ref)) ref!!.requestFocus()
            }

            14 -> {
                val act = target as EditEpgSourceDialogFragment
                val ef = act.pendingFocusField
                // Acts only while the field is attached; focus is requested only if it is missing,
                // and the cursor is hidden in either case.
                if (ef != null && ef.isAttachedToWindow)
                    { if (!ef.isFocused) ef.requestFocus(); ef.isCursorVisible = false }
            }

            15 -> {
                val act = target as EpgSourceQrDialogFragment
                act.stopListening(); act.setStatus(R.string.qr_status_timeout)
            }

            // Swaps the single loading indicator for the parallel progress section.
            16 -> {
                val frame = target as FrameLayout
                val bar1  = frame.findViewById<ProgressBar>(R.id.progressBar)
                val txt   = frame.findViewById<TextView>(R.id.loadingMessage)
                val sect  = frame.findViewById<View>(R.id.parallelProgressSection)
                bar1?.visibility = View.GONE; txt?.visibility = View.GONE; sect?.visibility = View.VISIBLE
            }

            17 -> {
                val frag = target as NameRulesPreviewFragment
                val rv   = frag.previewRecyclerView
                // Right after scrollToPosition the holder may not exist until the next layout, in
                // which case no focus is requested.
                rv.scrollToPosition(0); rv.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
            }

            // Restores the view's scale to 1 over 200 ms.
            18 -> (target as ImageView).animate().scaleX(1f).scaleY(1f).setDuration(200).start()

            19 -> {
                val frag = target as WelcomeSlideFragment
                // Does nothing when the fragment has no host activity or the activity lacks the
                // next view.
                frag.activity?.findViewById<View>(com.github.appintro.R.id.next)?.requestFocus()
            }

        }
    }
}
