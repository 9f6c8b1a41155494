/*
 * Routes dismiss events from several unrelated screens through one listener class. Each kind runs
 * its own cleanup against state owned by the target: it clears a dialog field, hides a keyboard,
 * resets a flag or cancels a job. Kind 7 also forwards the event to a wrapped listener.
 */
package app.epg

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Handler
import android.view.View
import app.dialog.AppDialog
import app.dispatch2.DispatchRunnable
import com.google.android.material.textfield.TextInputEditText
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.ZalriRixFragment
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import obrafen.ui.DialogStyler
import kotlin.jvm.internal.Ref

/**
 * Dispatches on kind, and target and argument are cast to the types that kind expects. Any kind
 * other than 0–5 and 7 takes the last branch, and a mismatched pair throws ClassCastException.
 */
class DismissCallback(
    val target: Any?,
    val argument: Any?,
    val kind: Int,
) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> {
                val activity = target as BaseActivity
                // This is an identity check, so the field is cleared only if it still holds the
                // dialog being dismissed. A newer dialog stored there in the meantime is left
                // alone.
                if (activity.exitDialog === argument as AppDialog?) {
                    activity.exitDialog = null
                }
            }
            1 -> {
                val fragment = target as ChannelVisibilityListFragment
                fragment.hideKeyboard(argument as TextInputEditText)
                fragment.clearHelpHighlight()
            }
            2 -> {
                val fragment = target as EpgFragment
                // This uses the same identity rule as kind 0. A replacement error dialog that is
                // already assigned survives the old one's dismissal.
                if (fragment.errorDialog === argument as AlertDialog?) {
                    fragment.errorDialog = null
                }
            }
            3 -> {
                val fragment = target as GroupListFragment
                fragment.hideKeyboard(argument as TextInputEditText)
            }
            4 -> {
                val fragment = target as ZalriRixFragment
                // This runs on every dismiss, before the flag check.
                fragment.applyPendingUpdate()
                // The BooleanArray is a one-element mutable holder shared with whoever built this
                // listener. When its first slot is true, only the pending update above runs.
                val searchDialogDismissed = (argument as BooleanArray)
                if (!searchDialogDismissed[0] && fragment.isAdded) {
                    fragment.isDialogShowing = false
                    // The fragment must still be added before the flag is reset and UiTask kind 25
                    // is posted to its handler.
                    fragment.handler.post(UiTask(fragment, null, 25))
                }
            }
            5 -> {
                (target as Handler).removeCallbacks(argument as BackgroundTask)
            }
            7 -> {
                // The dialog leaves the registry before the wrapped listener runs. The wrapped
                // listener still receives the original dialog argument, which may be null.
                val entry = DialogStyler.registry.remove(target as Dialog)
                (argument as DialogInterface.OnDismissListener?)?.onDismiss(dialog)
                if (entry != null) {
                    // The root view is reached through a reference held by the entry. The
                    // follow-up DispatchRunnable kind 13 is posted only while that view is still
                    // held and visible.
                    val root = entry.viewRef?.get() as View?
                    if (root != null && DialogStyler.isVisibleView(root)) {
                        root.post(DispatchRunnable(entry, 13))
                    }
                }
            }
            else -> {
                // This branch covers kind 6 and any other unlisted value.
                val isDialogActive = target as Ref.BooleanRef
                val fragment = argument as NameRulesEditorFragment
                isDialogActive.element = false
                fragment.loadRulesJob?.cancel()
                // The job is cancelled and then nulled, so a later dismiss sees no job and skips
                // the cancel.
                fragment.loadRulesJob = null
            }
        }
    }
}
