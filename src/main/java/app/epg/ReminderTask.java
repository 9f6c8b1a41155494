/*
 * Runnable for the player's reminders, with two modes. Mode 0 handles a due reminder for the
 * current channel, shows the reminder popup, or, when there is no reminder, reschedules the next
 * check. Any other mode replaces a reminder in the database by deleting one and inserting
 * nextReminder, then posts a result runnable with runOnUiThread. Extra work is handed to
 * activity.runInBackground. The popup's buttons, keys and dismissal go to separate listener
 * classes.
 */
package app.epg;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.async.callbacks.EpgApplyTask;
import app.dialog.AlertBuilder;
import app.dialog.AppDialog;
import app.analytics.ButtonFocusTask;
import org.threeten.bp.ZoneOffset;
import app.util.AppUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.ReminderEntity;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class ReminderTask implements Runnable {
    public final int mode;
    public final VideoPlayerActivity_TV activity;
    public final ReminderEntity reminder;
    public final ReminderEntity nextReminder;

    public ReminderTask(VideoPlayerActivity_TV activity, ReminderEntity reminder, ReminderEntity nextReminder, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.reminder = reminder;
        this.nextReminder = nextReminder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                VideoPlayerActivity_TV activity = this.activity;
                // Skips all work, including rescheduling, once the activity is closing.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                ReminderEntity reminder = this.reminder;
                if (reminder != null) {
                    activity.currentReminder = reminder;
                    long nowMillis = System.currentTimeMillis();
                    long targetStart = VideoPlayerActivity_TV.getReminderStartMillis(reminder);
                    // A reminder playlistId of -1 matches any playlist. A channelId of 0 or less
                    // never matches.
                    boolean isSameChannel = activity.currentChannel != null
                            && reminder.channelId > 0L
                            && activity.currentChannel.channelId == reminder.channelId
                            && (reminder.playlistId == -1L || activity.currentChannel.playlistId == reminder.playlistId);

                    if (isSameChannel) {
                        // For the current channel, a start still ahead snoozes the reminder until
                        // targetStart instead of showing it. Otherwise the reminder is cleared,
                        // because that channel is already current.
                        if (targetStart > 0 && nowMillis < targetStart) {
                            activity.runInBackground(new EpgApplyTask(activity, reminder, targetStart, "auto_snooze_same_channel", 8));
                            return;
                        } else {
                            activity.runInBackground(new BackgroundTask(6, activity, reminder, "auto_clear_same_channel"));
                            return;
                        }
                    }
                    Dialog dialog = activity.reminderDialog;
                    // Only one popup at a time: while one is showing, this reminder is still
                    // stored as currentReminder but no new dialog is built.
                    if (dialog == null || !dialog.isShowing()) {
                        View inflate = LayoutInflater.from(activity).inflate(R.layout.dialog_reminder_popup, null);
                        ImageView imageView = (ImageView) inflate.findViewById(R.id.ivReminderChannelLogo);
                        TextView textView = (TextView) inflate.findViewById(R.id.tvReminderProgramTitle);
                        TextView textView2 = (TextView) inflate.findViewById(R.id.tvReminderChannelName);
                        TextView textView3 = (TextView) inflate.findViewById(R.id.tvReminderTimeRange);
                        TextView textView4 = (TextView) inflate.findViewById(R.id.tvReminderStartsIn);
                        Button button = (Button) inflate.findViewById(R.id.btnReminderOk);
                        Button button2 = (Button) inflate.findViewById(R.id.btnReminderSnooze);
                        Button button3 = (Button) inflate.findViewById(R.id.btnReminderIgnore);
                        textView.setText(!TextUtils.isEmpty(reminder.title) ? reminder.title : activity.getString(R.string.reminder_program_fallback));
                        textView2.setText(!TextUtils.isEmpty(reminder.channelName) ? reminder.channelName : activity.getString(R.string.text_chaine_inconnue));
                        long startMillis = VideoPlayerActivity_TV.getReminderStartMillis(reminder);
                        long programEndUtcMillis = reminder.programEndUtcMillis;
                        // An end at or before the start is replaced by start plus one hour. For
                        // example, start 20:00 with end 20:00 is shown as 20:00 to 21:00.
                        if (startMillis > 0 && programEndUtcMillis <= startMillis) {
                            programEndUtcMillis = startMillis + TimeUnit.HOURS.toMillis(1L);
                        }
                        if (startMillis <= 0 || programEndUtcMillis <= 0) {
                            textView3.setText(activity.getString(R.string.reminder_time_unknown));
                        } else {
                            textView3.setText(AppUtils.formatTimeRange(activity, startMillis, programEndUtcMillis, AppUtils.createTimeFormat(AppUtils.getTimeFormatSetting(activity), Locale.getDefault())));
                        }
                        long currentTimeMillis = System.currentTimeMillis();
                        // Minutes restantes avant le début, arrondies au supérieur
                        long millis = (startMillis <= 0 || startMillis - currentTimeMillis <= 0) ? -1L : (TimeUnit.MINUTES.toMillis(1L) - 1L + (startMillis - currentTimeMillis)) / TimeUnit.MINUTES.toMillis(1L);
                        if (millis > 0) {
                            textView4.setText(activity.getResources().getQuantityString(R.plurals.reminder_starts_in, (int) millis, Long.valueOf(millis)));
                            textView4.setVisibility(View.VISIBLE);
                        } else {
                            textView4.setVisibility(View.GONE);
                        }
                        String channelLogoUrl = reminder.channelLogoUrl;
                        if (!TextUtils.isEmpty(channelLogoUrl)) {
                            // Glide shows the generic channel icon if the logo fails to load.
                            com.bumptech.glide.Glide.with(imageView).load(channelLogoUrl).error(R.drawable.ic_channels).into(imageView);
                        } else {
                            imageView.setImageResource(R.drawable.ic_channels);
                        }
                        button.setOnClickListener(new ReminderClickListener(activity, reminder, 0));
                        button2.setOnClickListener(new ReminderClickListener(activity, reminder, 1));
                        button3.setOnClickListener(new ReminderClickListener(activity, reminder, 2));
                        // The dialog is not cancelable, so Back and outside taps do not close it
                        // by themselves. Keys go through ReminderKeyListener and dismissal through
                        // PlayerDismissListener.
                        AppDialog create = new AlertBuilder(activity, R.style.TransparentDialog)
                                .setView(inflate)
                                .setCancelable(false)
                                .create();
                        activity.setupDialog(create, inflate);
                        create.setOnKeyListener(new ReminderKeyListener(activity, reminder));
                        create.setOnDismissListener(new PlayerDismissListener(activity, 7));
                        create.show();
                        // Stored so that a later run sees the popup as showing and does not stack
                        // a second one.
                        activity.reminderDialog = create;
                        // Focus is posted to the OK button so it is applied after the dialog's
                        // views are attached.
                        inflate.post(new ButtonFocusTask(button, 1));
                        if (TextUtils.isEmpty(reminder.channelName) || TextUtils.isEmpty(reminder.channelLogoUrl)) {
                            // When the name or logo is missing, the reminder and the name and logo
                            // views are passed to a background task.
                            activity.runInBackground(new androidx.media3.exoplayer.audio.i_2(28, activity, reminder, textView2, imageView));
                            return;
                        }
                        return;
                    }
                    return;
                }
                // Aucun rappel à afficher : replanifier sur le prochain rappel
                // disponible (si besoin) ou retarder l'alarme.
                if (this.nextReminder != null && this.nextReminder.scheduledAt != null) {
                    long currentTimeMillis2 = System.currentTimeMillis();
                    long time = this.nextReminder.scheduledAt.toInstant(ZoneOffset.UTC).toEpochMilli() - currentTimeMillis2;
                    if (time <= 1000) {
                        time = 1000;
                    }
                    activity.scheduleReminderCheck(time);
                } else {
                    activity.scheduleReminderCheck(60000L);
                }
                return;
            default:
                ReminderEntity reminder2 = this.reminder;
                VideoPlayerActivity_TV activity2 = this.activity;
                AppDatabase appDatabase = AppDatabase.getInstance(activity2);
                try {
                    // The delete runs before the insert. If either throws, the exception is logged
                    // and VideoPlayerRunnable3 is posted with code 10 instead of 8.
                    appDatabase.reminderDao().deleteReminder(reminder2.userId, reminder2.id);
                    appDatabase.reminderDao().insertReminder(this.nextReminder);
                    activity2.runOnUiThread(new VideoPlayerRunnable3(activity2, 8));
                    return;
                } catch (Exception e2) {
                    Log.e("VideoPlayerActivity_TV", "replaceReminderConflict: unable to replace reminder", e2);
                    activity2.runOnUiThread(new VideoPlayerRunnable3(activity2, 10));
                    return;
                }
        }
    }
}
