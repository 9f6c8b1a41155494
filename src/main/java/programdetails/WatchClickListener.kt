/*
 * Holds the program fields shown in the details dialog. On click, it passes them unchanged and in
 * the same order to the dialog's parent fragment, then closes the dialog.
 */
package programdetails

import android.view.View
import androidx.fragment.app.DialogFragment

/** The details dialog's watch button: hands the program to the dialog's parent and closes it. */
class WatchClickListener(
    private val dialog: DialogFragment,
    private val title: String?,
    private val description: String?,
    private val startTime: Long,
    private val endTime: Long,
    private val channelLogoUrl: String?,
    private val videoUrl: String?,
    private val streamId: String?,
    private val channelName: String?,
    private val forceLive: Boolean,
    private val isLive: Boolean,
    private val hasTimeshift: Boolean,
    private val isPausable: Boolean
) : View.OnClickListener {
    /**
     * If there is no parent fragment, or it does not implement WatchProgramListener, the as? cast
     * yields null and no playback call is made.
     */
    override fun onClick(v: View?) {
        (dialog.parentFragment as? WatchProgramListener)?.onWatchProgram(
            title, description, startTime, endTime, channelLogoUrl, videoUrl, streamId, channelName,
            forceLive, isLive, hasTimeshift, isPausable
        )
        // The dialog is dismissed in either case, even when no listener received the program.
        dialog.dismiss()
    }
}
