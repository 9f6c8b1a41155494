/*
 * Acts as a one-argument callback whose branch, and the type p1 is cast to, are chosen by kind.
 * Kind 0 checks the select-all flag, the selected group and the active session, then launches
 * addEntryToGroup in the activity's lifecycle scope. That function toggles the entry on IO and
 * then updates the selection, the filter buttons and the group counts. Kind 1 diffs a new list
 * into the adapter, cross-fades between the grid and the empty view, and uses up a pending
 * selectedKey by posting a runnable to the recycler. The remaining kinds forward a picked item
 * with a content type string.
 */
package app.customgroups

import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.media3.exoplayer.audio.b_2
import androidx.recyclerview.widget.DiffUtil
import app.epg.ActionAdapter
import app.util.AppUtils
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A p1 that does not match the branch chosen by kind fails its cast with ClassCastException.
 */
class GroupActionHandler(
    private val activity: CustomGroupManagementActivity,
    private val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val entry = p1 as ChannelEntry
                // Clicks are dropped while selectAllRunning is set.
                if (activity.selectAllRunning) return
                val current = activity.selectedGroupId
                // With no group selected there is nothing to toggle into, so only the
                // type-specific toast is shown.
                if (current == null) {
                    activity.showNoGroupToast(entry.type)
                    return
                }
                val activeUserId = activity.sessionManager.getActiveUserId()
                val activePlaylistId = activity.sessionManager.getActivePlaylistId()
                // A -1 from either id counts as no active session, and the toggle needs both ids.
                if (activeUserId == -1L || activePlaylistId == -1L) {
                    val msg: Toast? = AppUtils.makeToast(
                        activity,
                        R.string.toast_aucune_session_utilisateur_playlist_active,
                        Toast.LENGTH_SHORT
                    )
                    // The !! throws if makeToast returned null.
                    msg!!.show()
                    return
                }
                val key = ContentKey(entry.type, entry.contentId, entry.playlistId)
                // The launch is tied to the activity's lifecycle, so it is cancelled when the
                // activity is destroyed; addEntryToGroup switches to IO itself.
                activity.lifecycleScope.launch { addEntryToGroup(activity, key, current, entry, activeUserId) }
            }
            1 -> {
                // A null list is treated as empty, which leads to the empty view being shown
                // below.
                val newList = (p1 as List<ChannelEntry>?) ?: emptyList<ChannelEntry>()
                val adapter: ActionAdapter = activity.contentAdapter
                // This is an identity check only: the very same list instance skips diffing, but
                // an equal yet distinct list still goes through DiffUtil.
                val changed = adapter.items !== newList
                if (changed) {
                    // The diff is computed against the old items before they are replaced in
                    // place, with move detection on. The casts require adapter.items to be an
                    // ArrayList.
                    val diff = DiffUtil.calculateDiff(ActionAdapter.ItemDiff(adapter.items, newList), true)
                    (adapter.items as ArrayList<ChannelEntry>).clear()
                    (adapter.items as ArrayList<ChannelEntry>).addAll(newList)
                    // Updates are dispatched only after the items are swapped, so the adapter
                    // already holds the new list when it is notified.
                    diff.dispatchUpdatesTo(adapter)
                }
                val isEmpty = newList.isEmpty()
                val shouldShowContent = !isEmpty
                val currentlyShowingContent = activity.contentVisible
                val recycler = activity.contentRecycler
                // Running fades are cancelled first, so an older animation cannot keep changing
                // alpha after the state is set here.
                recycler.animate().cancel()
                val emptyView = activity.emptyContentView
                emptyView.animate().cancel()
                // If it makes no difference which view should show, visibility is set without a
                // fade. For example, a grid that is already shown and a non-empty list keep the
                // grid visible.
                if (currentlyShowingContent == shouldShowContent) {
                    activity.contentRecycler.visibility = if (isEmpty) View.GONE else View.VISIBLE
                    activity.emptyContentView.visibility = if (isEmpty) View.VISIBLE else View.GONE
                } else {
                    // When the state flips, the view becoming visible starts at alpha 0 and fades
                    // to 1 over 180 ms, while the other view is hidden at once.
                    activity.contentVisible = shouldShowContent
                    if (isEmpty) {
                        activity.contentRecycler.visibility = View.GONE
                        activity.emptyContentView.alpha = 0.0f
                        activity.emptyContentView.visibility = View.VISIBLE
                        activity.emptyContentView.animate().alpha(1.0f).setDuration(180).start()
                    } else {
                        activity.emptyContentView.visibility = View.GONE
                        activity.contentRecycler.alpha = 0.0f
                        activity.contentRecycler.visibility = View.VISIBLE
                        activity.contentRecycler.animate().alpha(1.0f).setDuration(180).start()
                    }
                }
                // A pending selection is used only once: it is cleared before the search, so it
                // applies to this list alone.
                val selection = activity.selectedKey
                if (selection != null) {
                    activity.selectedKey = null
                    val type = selection.type
                    val id = selection.contentId
                    val playlist = selection.playlistId
                    val itemList = adapter.items as ArrayList<ChannelEntry>
                    val itemList2 = itemList
                    val iter: Iterator<*> = itemList2.iterator()
                    var index = 0
                    var targetIndex = -1
                    // The loop stops at the first entry whose contentId, type and playlistId all
                    // match; targetIndex stays -1 when nothing matches.
                    while (iter.hasNext()) {
                        val entry = iter.next() as ChannelEntry
                        val entry2 = entry
                        if (entry2!!.contentId == id && entry2.type == type && entry2.playlistId == playlist) {
                            targetIndex = index
                            break
                        }
                        index++
                    }
                    if (targetIndex >= 0) {
                        // A match posts a runnable built from the index to the recycler's queue,
                        // so it runs after this call returns.
                        val r = b_2(activity, targetIndex, 19)
                        activity.contentRecycler.post(r)
                        return
                    }
                    // With no match and a non-empty list, a different runnable is posted; an empty
                    // list posts nothing.
                    if (adapter.items.size > 0) {
                        val r2 = CustomGroupRunnable(activity, 1)
                        activity.contentRecycler.post(r2)
                    }
                }
            }
            // Kind 2 forwards LIVE, kind 3 forwards VOD, and every other kind forwards SERIE.
            2 -> activity.handleGroupPicked("LIVE", p1 as ContentItem)
            3 -> {
                val p = p1 as ContentItem
                activity.handleGroupPicked("VOD", p)
            }
            else -> activity.handleGroupPicked("SERIE", p1 as ContentItem)
        }
    }
}

/**
 * A card clicked in the grid: adds the content to the selected group, or takes it out when it is
 * in it already; the card's mark, the selection and the group counts follow.
 */
internal suspend fun addEntryToGroup(
    activity: CustomGroupManagementActivity,
    key: ContentKey,
    groupId: Long,
    entry: ChannelEntry,
    userId: Long,
) {
    // A missing group makes the IO block return null, and the function stops there with the
    // selection and counts unchanged.
    val toggle = withContext(Dispatchers.IO) {
        val group = activity.repository.groupDao.findById(groupId) ?: return@withContext null
        activity.repository.toggleExclusion(userId, key.playlistId, group, key.type, key.contentId)
    } ?: return
    // Any result other than Added counts as a removal. For example, Added puts the key into
    // selectedItems and marks the card as selected.
    val added = toggle is ExclusionToggle.Added
    // A new collection is assigned with + or - rather than the old one being changed.
    activity.selectedItems = if (added) activity.selectedItems + key else activity.selectedItems - key
    activity.updateItemSelection(key, added)
    activity.updateFilterButtons()
    // Listeners are notified for the entry's own type, not for the activity's current type.
    CustomGroupManagementActivity.notifyContentChanged(entry.type)
    // The group rows show how many items each group holds.
    activity.reloadData(resetScroll = false, showTutorial = false)
}
