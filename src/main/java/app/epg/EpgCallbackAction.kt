/*
 * Runs one of two deferred EPG actions as a no-argument function: selecting a channel group or
 * scheduling a program reminder. Each secondary constructor fixes the kind code and payload type,
 * and invoke casts the payload back according to that code. Group selection either reuses what the
 * fragment already shows or resets selection state and starts a silent EPG load. Reminder creation
 * checks the program's start time, channel and active playlist, and stops with a toast on any
 * failed check. Otherwise it builds a ReminderEntity and hands it to ReminderCheckTask on the IO
 * dispatcher.
 */
package app.epg

import android.content.Context
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.util.AppUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.ReminderEntity
import org.threeten.bp.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * kind picks the branch in invoke; payload must be a GroupEntity when kind is 0, and a
 * ProgramGuideSchedule or null otherwise, or the cast in invoke fails.
 */
internal class EpgCallbackAction(
    private val kind: Int,
    private val fragment: EpgFragment,
    private val timeMillis: Long,
    private val payload: Any?,
) : () -> Unit {
    constructor(
        timeMillis: Long,
        fragment: EpgFragment,
        entity: GroupEntity,
    ) : this(0, fragment, timeMillis, entity)

    /**
     * Kind 1; a null schedule still reaches addReminder, which then only dismisses popups.
     */
    constructor(
        timeMillis: Long,
        fragment: EpgFragment,
        schedule: ProgramGuideSchedule?,
    ) : this(1, fragment, timeMillis, schedule)

    override fun invoke() {
        // Only 0 selects a group; every other kind, including codes the secondary constructors
        // never set, is treated as a reminder.
        when (kind) {
            0 -> selectGroup(payload as GroupEntity)
            else -> addReminder(payload as ProgramGuideSchedule?)
        }
    }

    private fun selectGroup(entity: GroupEntity) {
        val l = timeMillis
        // Stops with no state change when the fragment reports that this group and timeMillis do
        // not match the current entry.
        if (fragment.isDifferentEntry(entity.id, l)) return
        // True only when the pending channel equals the group's resolved id, no EPG refresh is
        // waiting, the default layout is active and favorite entries exist.
        val sameDisplayedContent =
            fragment.pendingChannelId == fragment.resolveGroupId(entity.id) &&
                !fragment.epgRefreshPending &&
                fragment.layoutSpec == DefaultLayoutSpec.INSTANCE &&
                fragment.hasFavoriteEntries()
        val alreadyRendered =
            fragment.shouldReuseEpgData(entity.id, fragment.guideDate)
        // Either condition skips the reload: the group is reselected in the adapter, the timeline
        // may jump to now, and the loading UI is cleared if content is already there.
        if (sameDisplayedContent || alreadyRendered) {
            fragment.logSecondVisit(
                "integratedMenu:skipReload",
                "group=${entity.id} alreadyRendered=$alreadyRendered displayed=$sameDisplayedContent"
            )
            fragment.channelGroupAdapter?.selectGroupById(entity.id)
            // The timeline is moved to now only when the guide shows the date from LocalDate.now().
            if (fragment.guideDate == LocalDate.now()) {
                val nowMillis = System.currentTimeMillis()
                fragment.timeline?.shiftTime(nowMillis)
            }
            fragment.setSelectedChannelId(entity.id)
            fragment.clearLoadingUiIfContentPresent("integratedMenu:skipReload")
            return
        }

        // The full reload path starts here, so a pending refresh flag is reset first.
        if (fragment.epgRefreshPending) {
            fragment.epgRefreshPending = false
        }
        fragment.setSelectedGroupId(entity.id)
        // A custom name wins over the original name when one is set.
        fragment.currentGroupName = entity.customName ?: entity.originalName
        fragment.updateCustomGroupFlag(entity.id, entity)
        fragment.saveFavoritesFlag(false)
        val sourceId = fragment.sessionManager.getActivePlaylistId()
        fragment.channelGroupAdapter?.selectGroupById(entity.id)
        fragment.isChannelListDirty = true
        // A playlist id of -1 means there is no active playlist; the group loading step is then
        // skipped, but loadEpgDataSilently still runs.
        if (sourceId != -1L) {
            fragment.ensureGroupLoaded(sourceId, entity.id, fragment.guideDate)
        }
        // timeMillis is forwarded here, the same value that isDifferentEntry checked above.
        fragment.loadEpgDataSilently(
            entity.id,
            fragment.guideDate,
            "integratedMenuFocus",
            l
        )
    }

    /**
     * Each rejection shows a toast only while the fragment is added; on every path, popups are
     * dismissed at the end.
     */
    private fun addReminder(z: ProgramGuideSchedule?) {
        if (z != null) {
            val ctx = fragment.context
            if (ctx != null) {
                // Provider UTC times are preferred, and the schedule's own start and end are the
                // fallback.
                val startUtc = z.providerStartUtcMillis ?: z.startsAtMillis
                val endUtc = z.providerEndUtcMillis ?: z.endsAtMillis
                val nowMillis = System.currentTimeMillis()
                // A program that has already started, or starts at this exact millisecond, cannot
                // get a reminder.
                if (startUtc <= nowMillis) {
                    if (fragment.isAdded) {
                        AppUtils.makeToast(ctx, R.string.error_reminder_past_program, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    val simpleProgram = z.program as? SimpleProgram
                    val guideChannel = simpleProgram?.channel
                    // The guide channel's text id is used when it parses as a Long; otherwise the
                    // fragment's lookup supplies it, and null, zero or negative results are
                    // rejected.
                    val channelId =
                        guideChannel?.channelId?.toLongOrNull()
                            ?: fragment.findChannelIdFor(z)?.toLong()
                    if (channelId == null || channelId <= 0L) {
                        if (fragment.isAdded) {
                            AppUtils.makeToast(ctx, R.string.toast_no_channel_found_for_program, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        val sourceId = fragment.sessionManager.getActivePlaylistId()
                        if (sourceId == -1L) {
                            if (fragment.isAdded) {
                                AppUtils.makeToast(ctx, R.string.error_reminder_action, Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            val reminderTitle =
                                z.displayTitle?.takeIf { it.isNotBlank() }
                                    ?: ctx.getString(R.string.reminder_program_fallback)
                            // The channel name stays null when both the guide channel and the
                            // program have a blank or missing name.
                            val channelName =
                                guideChannel?.name?.toString()?.takeIf { it.isNotBlank() }
                                    ?: simpleProgram?.channelName?.takeIf { it.isNotBlank() }
                            val channelLogoUrl =
                                guideChannel?.logoUrl?.takeIf { it.isNotBlank() }
                                    ?: z.channelLogoUrl

                            // Lead time defaults to 5 minutes, and negative stored values are
                            // clamped to 0.
                            val leadTimeMinutes =
                                ctx.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                                    .getInt("reminder_lead_time_minutes", 5)
                                    .coerceAtLeast(0)

                            // Example: a 10:00:00 start with a 5-minute lead gives 9:55:00; if now
                            // is already 9:58, the reminder time becomes now instead of a moment
                            // in the past.
                            val reminderTimeMillis = maxOf(nowMillis, startUtc - leadTimeMinutes.toLong() * 60_000L)
                            // -1 means no group is selected and is stored as -999;
                            // isCustomGroupContext needs both a custom group and a positive id.
                            val activeGroupId = fragment.selectedGroupId.takeIf { it != -1L } ?: -999L
                            val isCustomGroupContext = fragment.customGroup && activeGroupId > 0L

                            val reminderEntity = ReminderEntity()
                            reminderEntity.userId = timeMillis
                            reminderEntity.contentType = "LIVE"
                            reminderEntity.contentId = channelId.toString()
                            reminderEntity.playlistId = sourceId
                            reminderEntity.channelId = channelId.toInt()
                            reminderEntity.groupId = activeGroupId
                            reminderEntity.isCustomGroupContext = isCustomGroupContext
                            reminderEntity.title = reminderTitle
                            reminderEntity.programStartUtcMillis = startUtc
                            reminderEntity.programEndUtcMillis = endUtc
                            reminderEntity.channelName = channelName
                            reminderEntity.channelLogoUrl = channelLogoUrl
                            // scheduled time is stored as a UTC date-time
                            reminderEntity.scheduledAt = org.threeten.bp.ZonedDateTime.ofInstant(org.threeten.bp.Instant.ofEpochMilli(reminderTimeMillis), org.threeten.bp.ZoneOffset.UTC).toLocalDateTime()
                            reminderEntity.isActive = true
                            reminderEntity.isRecurring = false
                            reminderEntity.note = null

                            // The check runs on the IO dispatcher in the view lifecycle scope, so
                            // it is cancelled when the fragment's view is destroyed.
                            fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                                ReminderCheckTask(
                                    fragment,
                                    timeMillis,
                                    startUtc,
                                    reminderEntity,
                                    z,
                                    ctx,
                                    reminderTitle,
                                ).run()
                            }
                        }
                    }
                }
            }
        }
        // Reached on every path, including a null schedule and each rejection.
        fragment.dismissPopups()
    }
}
