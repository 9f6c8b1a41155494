/*
 * Routes a two-argument menu callback according to kind. In the EPG branch the fragment's parent
 * listener must be an EpgFragment. Create-recording items go to the fragment's recording handler,
 * and channel items open a tooltip. Other items collect label and action pairs by entry type, and
 * the labels become the dialog rows. The same pair list is given to DialogActionClickListener.
 */
package app.customgroups

import android.app.AlertDialog
import android.view.View
import app.epg.DialogActionClickListener
import app.epg.EpgActionLambda
import app.zalvolin.EpgEntryType
import app.zalvolin.ZalvoLinFragmentListener
import app.zalvolin.ZalvoLinItem
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.zalvolin.ZalvoLinFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * kind 0 to 2 opens group options for LIVE, VOD or SERIE and needs an activity target; any other
 * kind needs a ZalvoLinFragment and takes (View, ZalvoLinItem).
 */
class ItemMenuHandler(
    private val target: Any,
    private val kind: Int,
) : (Any?, Any?) -> Unit {

    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                val ci = p1 as ContentItem
                val view = p2 as View
                val contentId = ci.id
                (target as CustomGroupManagementActivity).showGroupActionsMenu("LIVE", contentId)
            }
            1 -> {
                val ci = p1 as ContentItem
                val view = p2 as View
                val contentId = ci.id
                (target as CustomGroupManagementActivity).showGroupActionsMenu("VOD", contentId)
            }
            2 -> {
                val ci = p1 as ContentItem
                val view = p2 as View
                val contentId = ci.id
                (target as CustomGroupManagementActivity).showGroupActionsMenu("SERIE", contentId)
            }
            else -> {
                // Here p1 is the anchor view and p2 the item, which is the reverse of the order
                // used by kinds 0 to 2.
                val anchor = p1 as View
                val item = p2 as ZalvoLinItem
                val listener: ZalvoLinFragmentListener? = (target as ZalvoLinFragment).parentListener
                // With no parent listener nothing happens; a listener that is not an EpgFragment
                // throws ClassCastException.
                val fragment = (listener ?: return) as EpgFragment
                val type = item.kind
                // Create-recording items are handed off whole and never reach the dialog.
                if (type == EpgEntryType.ACTION_CREATE_RECORDING) {
                    fragment.handleRecordingAction(item)
                    return
                }
                // For channels, the tooltip is anchored to the clicked view and keyed by the
                // channel id as a string, with a program built from the item.
                if (type == EpgEntryType.CHANNEL) {
                    val resumeCount = EpgFragment.appResumeCount
                    val playlistId = item.channelId
                    val program = fragment.buildProgram(item, false)
                    fragment.showOptionsTooltip(anchor, playlistId.toString(), program)
                    return
                }
                // The dialog below calls requireContext, which throws when the fragment has no
                // context, so a fragment that is not added stops here.
                if (!fragment.isAdded) {
                    return
                }
                val actions = ArrayList<Pair<String, EpgActionLambda>>()
                if (type == EpgEntryType.ACTION_CREATE_RECORDING) {
                    val label = fragment.getString(R.string.tv_my_wave_action_create_recording)
                    actions.add(label to EpgActionLambda(fragment, item, 2))
                }
                // One watch action instance is shared by every case that offers a preview row.
                val watchAction = EpgActionLambda(fragment, item, 11)
                // Cases are matched on the enum ordinal, so reordering the EpgEntryType constants
                // changes which menu each type gets. Ordinals not listed add nothing, which leaves
                // the list empty and opens no dialog.
                when (type.ordinal) {
                    2 -> {
                        val previewLabel = fragment.getString(R.string.tv_my_wave_action_watch_preview)
                        actions.add(previewLabel to watchAction)
                        val fsLabel = fragment.getString(R.string.tv_my_wave_action_watch_fullscreen)
                        actions.add(fsLabel to EpgActionLambda(fragment, item, 3))
                        val recLabel = fragment.getString(R.string.tooltip_record_program)
                        actions.add(recLabel to EpgActionLambda(fragment, item, 4))
                        val removeLabel = fragment.getString(R.string.tv_my_wave_action_cancel_reminder)
                        actions.add(removeLabel to EpgActionLambda(fragment, item, 5))
                    }
                    3, 4 -> {
                        val previewLabel = fragment.getString(R.string.tv_my_wave_action_watch_preview)
                        actions.add(previewLabel to watchAction)
                        val fsLabel = fragment.getString(R.string.tv_my_wave_action_watch_fullscreen)
                        actions.add(fsLabel to EpgActionLambda(fragment, item, 6))
                        val editLabel = fragment.getString(R.string.tv_my_wave_action_edit_recording)
                        actions.add(editLabel to EpgActionLambda(fragment, item, 7))
                        // Only RECORDING_ACTIVE gets the stop label, and any other type here gets
                        // the cancel label. Both labels share one action built with the
                        // two-argument constructor.
                        val removeRecLabel = when (type) {
                            EpgEntryType.RECORDING_ACTIVE -> {
                                fragment.getString(R.string.tv_my_wave_action_stop_recording)
                            }
                            else -> {
                                fragment.getString(R.string.tv_my_wave_action_cancel_recording)
                            }
                        }
                        actions.add(removeRecLabel to EpgActionLambda(item, fragment))
                    }
                    5 -> {
                        // A null or blank URI skips the playback rows, but delete is still added,
                        // so this case never leaves the list empty.
                        val uriString = item.resolvePlaybackUri()
                        if (!uriString.isNullOrBlank()) {
                            // SMB URIs offer only the external player; other URIs get preview,
                            // fullscreen and the external player.
                            val isSmb = EpgFragment.isSmbUri(uriString)
                            if (isSmb) {
                                val externalLabel = fragment.getString(R.string.tv_my_wave_action_open_external_player)
                                actions.add(externalLabel to EpgActionLambda(fragment, item, 9))
                            } else {
                                val previewLabel = fragment.getString(R.string.tv_my_wave_action_watch_preview)
                                actions.add(previewLabel to watchAction)
                                val fsLabel = fragment.getString(R.string.tv_my_wave_action_watch_fullscreen)
                                actions.add(fsLabel to EpgActionLambda(fragment, item, 10))
                                val externalLabel = fragment.getString(R.string.tv_my_wave_action_open_external_player)
                                actions.add(externalLabel to EpgActionLambda(fragment, item, 0))
                            }
                        }
                        val deleteLabel = fragment.getString(R.string.tv_my_wave_action_delete_recording)
                        actions.add(deleteLabel to EpgActionLambda(fragment, item, 1))
                    }
                }
                if (actions.isEmpty()) {
                    return
                }
                val builder = AlertDialog.Builder(fragment.requireContext(), R.style.AlertDialogTheme)
                builder.setTitle(item.cardTitle)
                // Labels are copied in list order, so dialog row n matches element n of the pair
                // list given to the listener.
                val labels = ArrayList<String>(actions.size)
                for (pair in actions) {
                    labels.add(pair.first)
                }
                builder.setItems(labels.toTypedArray(), DialogActionClickListener(0, actions)).show()
            }
        }
    }
}
