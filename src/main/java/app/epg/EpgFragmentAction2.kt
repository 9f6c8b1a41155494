/*
 * Runs an EPG menu action chosen by its integer code. Code 0 saves a recording and code 2 reorders
 * channels. Each takes a grid snapshot and the current time, then starts a coroutine on the
 * fragment's view-lifecycle scope. Code 1 and any other code first close popups and open channel
 * management, passing a copy of this action set to 0 or 2 as the follow-up step.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import kotlinx.coroutines.launch

class EpgFragmentAction2(
    val fragment: EpgFragment,
    val label: String,
    val target: ProgramGuideSchedule,
    val action: Int
) : () -> Unit {
    override fun invoke() { when (action) {
            // If reading the fragment clock throws, this uses the system time. The snapshot is
            // built before launch, so the coroutine gets grid state as it was at the click.
            0 -> { val nowMs = runCatching { fragment.clock.nowMillis }.getOrDefault(System.currentTimeMillis())
                val snapshot = fragment.buildGridData()
                AppHelpers.lifecycleScopeOf(fragment, "getViewLifecycleOwner(...)")
                    .launch { SaveRecordingLambda(fragment, snapshot, nowMs, label, target).run() }
            }
            1 -> { fragment.dismissPopups()
                EpgFragment.showChannelManagement(fragment, EpgFragmentAction2(fragment, label, target, 0)) }
            // Does nothing while a tooltip controller is active or outside EPG view mode.
            2 -> { if (fragment.activeTooltipController == null && fragment.viewMode == ViewMode.EPG) {
                    fragment.clearPendingScroll()
                    // Pending scroll and data source are cleared before the snapshot is built.
                    fragment.dataSource.clear()
                    val nowMs = runCatching { fragment.clock.nowMillis }.getOrDefault(System.currentTimeMillis())
                    val snapshot = fragment.buildGridData()
                    // Reordering needs at least two channels
                    if (snapshot.channels.size <= 1) {
                        AppHelpers.showLongToast(fragment, R.string.toast_channel_reorder_unavailable, 0)
                    } else {
                        AppHelpers.lifecycleScopeOf(fragment, "getViewLifecycleOwner(...)")
                            .launch { ChannelReorderCoroutine(fragment, snapshot, nowMs, label, target).execute() }
                    }
                } }
            else -> { fragment.dismissPopups()
                EpgFragment.showChannelManagement(fragment, EpgFragmentAction2(fragment, label, target, 2)) }
        }
    }
}
