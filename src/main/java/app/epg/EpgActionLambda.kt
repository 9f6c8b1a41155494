package app.epg

import androidx.lifecycle.lifecycleScope
import app.zalvolin.EpgEntryType
import app.zalvolin.ZalvoLinItem
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The actions of a My Wave card's menu (built by ItemMenuHandler), run on [fragment] for [item]:
 * 0 and 9 external player, 1 delete the recording, 2 recording editor, 3, 6 and 10 full-screen
 * player, 4 record the reminded programme, 5 cancel the reminder, 7 edit the recording,
 * 8 (the two-argument form) stop a running recording or cancel a planned one, 11 preview.
 */
class EpgActionLambda(
    private val fragment: EpgFragment,
    private val item: ZalvoLinItem,
    private val kind: Int,
) : () -> Unit {

    constructor(item: ZalvoLinItem, fragment: EpgFragment) : this(fragment, item, 8)

    override fun invoke() {
        when (kind) {
            0, 9 -> fragment.openInExternalPlayer(item.resolvePlaybackUri())
            1 -> fragment.viewLifecycleOwner.lifecycleScope.launch {
                fragment.runRecordingDeleteJob(fragment.requireContext().applicationContext, item.recordingId)
                fragment.notifyZalvoLinIfVisible()
            }
            2, 4, 7 -> fragment.handleRecordingAction(item)
            // Reminders and recordings not yet finished play their channel live.
            3, 6 -> fragment.playZalvoLinItem(item, item.liveStreamUrl, true)
            5 -> fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                CancelReminderCoroutine(fragment, item.channelId.toLong(), item.reminderId).run()
            }
            8 -> {
                val context = fragment.requireContext().applicationContext
                fragment.viewLifecycleOwner.lifecycleScope.launch {
                    if (item.kind == EpgEntryType.RECORDING_ACTIVE) {
                        RecordingStopTask(fragment, context, item.recordingId).run()
                    } else {
                        RecordingCancelLambda(fragment, context, item.recordingId).invoke()
                    }
                }
            }
            10 -> fragment.playZalvoLinItem(item, item.resolvePlaybackUri(), true)
            else -> fragment.playZalvoLinItem(item, item.resolvePlaybackUri(), false)
        }
    }
}
