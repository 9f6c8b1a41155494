/*
 * Shows a conflict dialog for a reminder, but only while the fragment is attached: the message
 * combines the reminder title, its start time formatted with the user's time pattern and the
 * default locale, and the schedule text. The positive button is given a DialogClickListener
 * holding the reminder and the conflicting entry, and the negative button a DialogClickHandler.
 * The second overload reorders its arguments and uses the reminder's channel name, or title when
 * that is null, as the schedule text.
 */
package app.epg

import android.app.AlertDialog
import android.content.Context
import app.dialog.DialogClickHandler
import app.util.AppUtils
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.R
import com.albevo.wave_iptv.entity.ReminderEntity
import java.util.Locale

internal suspend fun ReminderConflictDialogAction(
    fragment: EpgFragment,
    context: Context,
    reminderStart: Long,
    reminder: ReminderEntity,
    schedule: String,
    conflicts: ReminderEntity
) {
    if (!fragment.isAdded) return
    val pattern = AppUtils.getTimeFormat(context)
    val locale = Locale.getDefault()
    val format = AppUtils.createTimeFormat(pattern, locale)
    val startTime = (AppUtils.formatTime(context, reminderStart, format))
    // A null or blank title falls back to the localized program placeholder.
    val title = reminder.title?.takeIf { t -> t.isNotBlank() } ?: context.getString(R.string.reminder_program_fallback)
    val message = context.getString(R.string.reminder_conflict_message, title, startTime, schedule)
    AlertDialog.Builder(context, R.style.AlertDialogTheme).setTitle(R.string.reminder_conflict_title).setMessage(message)
            .setPositiveButton(R.string.reminder_conflict_replace,
                DialogClickListener(fragment, reminder, conflicts, context, 0))
            .setNegativeButton(R.string.reminder_conflict_keep,
                DialogClickHandler(fragment, context, 6))
            .show()
}

/**
 * The reminder check's conflict step (ReminderCheckTask): the dialog names the new programme and
 * its channel, and Replace swaps the existing reminder for the new one.
 */
internal suspend fun ReminderConflictDialogAction(
    owner: EpgFragment,
    context: Context,
    startTime: Long,
    existing: ReminderEntity,
    reminder: ReminderEntity,
    title: String,
) = ReminderConflictDialogAction(owner, context, startTime, reminder, reminder.channelName ?: title, existing)
