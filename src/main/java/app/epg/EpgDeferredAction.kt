/*
 * Runnable that does one of two deferred UI jobs, chosen by kind. Kind 0, built from an
 * EpgFragment, restores focus in the guide's RecyclerView and then posts a DeferredUiUpdate on
 * that view after 200 ms. Kind 1, built from the TV player activity, jumps to a reminder's
 * channel. It sets the activity's group, favorites and visible-channel state, writes the choice to
 * ChannelCache and SessionManager, reloads groups when allowed, then plays the channel and
 * dismisses after one second. Both constructors pack their typed arguments into the same untyped
 * fields, which run casts back.
 */
package app.epg

import android.graphics.Rect
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.session.SessionManager
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.ReminderEntity
import kotlin.jvm.internal.Ref

/**
 * kind selects the branch in run, and the meaning of target, item, reminder, group and extra
 * depends on it, so the casts in run must match the constructor that filled them.
 */
internal class EpgDeferredAction private constructor(
    private val kind: Int,
    private val fromNavigation: Boolean,
    private val target: Any,
    private val item: Any?,
    private val reminder: Any?,
    private val group: Any?,
    private val extra: Any?
) : Runnable {
    /**
     * Kind 0 stores its arguments in different fields: the RecyclerView goes to item, the channel
     * id ref to reminder, the position ref to group and the Rect to extra. run reads them back in
     * that arrangement.
     */
    constructor(
        extra: Rect,
        item: RecyclerView,
        target: EpgFragment,
        focusedPosition: Ref.IntRef,
        focusedChannelId: Ref.ObjectRef<String>,
        fromNavigation: Boolean
    ) : this(0, fromNavigation, target, item, focusedChannelId, focusedPosition, extra)

    /**
     * Kind 1 keeps each argument in the field of the same name; extra holds the channel keys shown
     * when filtering by group.
     */
    constructor(
        target: VideoPlayerActivity_TV,
        item: ChaineTVEntity?,
        reminder: ReminderEntity,
        group: GroupEntity?,
        fromNavigation: Boolean,
        extra: ArrayList<String>
    ) : this(1, fromNavigation, target, item, reminder, group, extra)

    override fun run() {
        val currentGroup = group
        val urls = extra
        val reminder = reminder
        val item = item
        val epgFragment = target
        if (kind != 0) {
            val activity = epgFragment as VideoPlayerActivity_TV
            // All work is skipped if the activity is finishing or destroyed by the time this runs.
            if (activity.isFinishing || activity.isDestroyed) {
                return
            }
            // Without a channel nothing can be played, so the user gets a toast and the view is
            // dismissed after one second.
            val item = item as ChaineTVEntity? ?: run {
                val message = activity.getString(R.string.toast_no_channel_found_for_program)
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                activity.dismissAfterDelay(1_000L)
                return
            }

            val remindTarget = reminder as ReminderEntity
            // The reminder's playlist id wins, and -1 falls back to the channel's position; e.g.
            // playlistId -1 with position 3 gives 3.
            val currentSessionId =
                if (remindTarget.playlistId != -1L) remindTarget.playlistId else item.position
            val targetGroupId = remindTarget.groupId
            val isFavoritesTarget =
                targetGroupId == -999L || targetGroupId == -1L
            // Checked in order: favorites, then a positive reminder group, then a positive channel
            // dbId, else the raw id. For example, groupId 0 with dbId 42 resolves to 42, and
            // groupId 0 with a null dbId stays 0.
            val resolvedGroupId = when {
                isFavoritesTarget -> -999L
                targetGroupId > 0L -> targetGroupId
                item.dbId != null && item.dbId!! > 0L -> item.dbId!!
                else -> targetGroupId
            }
            // The activity's list is reused when it is mutable; otherwise a new one is installed,
            // so the clear and add calls below change the list the activity reads.
            val resumeList = activity.visibleChannelKeys as? MutableList<String>
                ?: ArrayList<String>().also { activity.visibleChannelKeys = it }
            if (isFavoritesTarget) {
                activity.favoritesMode = true
                activity.favoritesSelected = true
                activity.currentGroupId = -999L
                activity.filterByGroup = false
                resumeList.clear()
                resumeList.add(VideoPlayerActivity_TV.channelKey(item))
            } else {
                activity.favoritesMode = false
                activity.favoritesSelected = false
                activity.currentGroupId = if (resolvedGroupId > 0L) resolvedGroupId else -1L
                // Group filtering is on only when the action came from navigation and a positive
                // group was resolved.
                activity.filterByGroup = fromNavigation && resolvedGroupId > 0L
                resumeList.clear()
                if (activity.filterByGroup) {
                    // The supplied keys replace the list, and an empty list falls back to just
                    // this channel's key.
                    val providedUrls = urls as ArrayList<*>
                    if (providedUrls.isNotEmpty()) {
                        resumeList.addAll(providedUrls as Collection<String>)
                    } else {
                        resumeList.add(VideoPlayerActivity_TV.channelKey(item))
                    }
                } else {
                    resumeList.add(VideoPlayerActivity_TV.channelKey(item))
                }
            }
            activity.selectedGroupId =
                if (isFavoritesTarget) -999L else if (resolvedGroupId > 0L) resolvedGroupId else -1L
            activity.selectedChannelId = item.channelId
            if (isFavoritesTarget) {
                activity.selectedGroupName = activity.getString(R.string.favoris)
            } else {
                val resolvedGroup = currentGroup as GroupEntity?
                activity.selectedGroupName = resolvedGroup?.let { it.customName ?: it.originalName }
            }

            // The cache session switch needs both an active user and a known playlist; an
            // exception from the cache is dropped so playback still proceeds.
            val activeSessionId = SessionManager.getInstance(activity).getActiveUserId()
            if (activeSessionId != -1L && currentSessionId != -1L) {
                try {
                    ChannelCache.setActiveSession(activeSessionId, currentSessionId)
                } catch (e: Exception) {
                }
            }
            val groupIdToUse = if (isFavoritesTarget) -999L else resolvedGroupId
            try {
                // Only a positive group or favorites (-999) is written as the last selected group;
                // 0 and -1 are not written.
                if (groupIdToUse > 0L || isFavoritesTarget) {
                    ChannelCache.setLastSelectedGroupId(groupIdToUse)
                }
                ChannelCache.setLastSelectedChannelId(item.channelId.toString())
                if (!isFavoritesTarget) ChannelCache.exitFavoritesMode()
            } catch (e: Exception) {
            }
            // The same rule applies to the session's saved live group, which also needs a known
            // playlist id.
            if (currentSessionId != -1L && (isFavoritesTarget || groupIdToUse > 0L)) {
                SessionManager.getInstance(activity).saveLastLiveGroupId(currentSessionId, groupIdToUse)
            }

            // Groups are reloaded and the target group selected only when they were loaded before,
            // no reload is already running and the playlist id is known.
            if (activity.groupsLoaded == true &&
                !activity.isReloadingGroups &&
                currentSessionId != -1L
            ) {
                activity.reloadGroups(
                    currentSessionId,
                    true,
                    false,
                    true
                )
                activity.selectGroupById(groupIdToUse)
            }

            // Playback starts only after all selection state above has been written.
            activity.playChannel(item)
            activity.dismissAfterDelay(1_000L)
            return
        }

        // Focus is restored at once from the refs' current values. The DeferredUiUpdate receives
        // the refs themselves, so it sees any change made to them during the 200 ms delay.
        val currentEpgFragment = epgFragment as EpgFragment
        EpgFragment.restoreFocus(
            currentEpgFragment,
            item as RecyclerView,
            (reminder as Ref.ObjectRef<String?>).element,
            (currentGroup as Ref.IntRef).element
        )
        item.postDelayed(
            DeferredUiUpdate(
                extra as Rect,
                item,
                currentEpgFragment,
                currentGroup,
                reminder,
                fromNavigation
            ),
            200L
        )
    }
}
