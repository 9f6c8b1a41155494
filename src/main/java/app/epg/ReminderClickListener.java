/*
 * Click listener for the reminder overlay buttons in the TV player. Every action first dismisses
 * the overlay and then queues background work for the same reminder. Action 0 runs TaskRunnable
 * action 4, action 1 snoozes, and any other value records the reminder through BackgroundTask
 * action 6 tagged ignored.
 */
package app.epg;

import android.view.View;

import app.async.callbacks.EpgApplyTask;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.ReminderEntity;

public final class ReminderClickListener implements View.OnClickListener {
    public final int action;
    public final VideoPlayerActivity_TV activity;
    public final ReminderEntity reminder;

    public ReminderClickListener(VideoPlayerActivity_TV activity, ReminderEntity reminderEntity, int i) {
        this.action = i;
        this.activity = activity;
        this.reminder = reminderEntity;
    }

    @Override
    public final void onClick(View view) {
        ReminderEntity reminderEntity = this.reminder;
        VideoPlayerActivity_TV activity = this.activity;
        switch (this.action) {
            case 0:
                int[] intTable = VideoPlayerActivity_TV.INT_TABLE;
                activity.dismissReminderOverlay();
                activity.runInBackground(new TaskRunnable(activity, reminderEntity, 4));
                return;
            case 1:
                int[] intTableSnooze = VideoPlayerActivity_TV.INT_TABLE;

                VideoPlayerActivity_TV currentActivity = this.activity;
                currentActivity.dismissReminderOverlay();


                ReminderEntity reminder = this.reminder;

                // A time in the future schedules EpgApplyTask with reason manual_snooze. A time
                // already past or not positive falls back to BackgroundTask tagged
                // snooze_start_elapsed.
                long lastAiredMs = VideoPlayerActivity_TV.computeSnoozeTime(reminder);
                if (lastAiredMs > System.currentTimeMillis() && lastAiredMs > 0) {

                    currentActivity.runInBackground(new EpgApplyTask(currentActivity, reminder, lastAiredMs, "manual_snooze", 8));
                } else {

                    currentActivity.runInBackground(new BackgroundTask(6, currentActivity, reminder, "snooze_start_elapsed"));
                }
                return;
            default:
                int[] intTableIgnore = VideoPlayerActivity_TV.INT_TABLE;
                activity.dismissReminderOverlay();
                // Uses the same BackgroundTask action as the snooze fallback, with the ignored
                // tag.
                activity.runInBackground(new BackgroundTask(6, activity, reminderEntity, "ignored"));
                return;
        }
    }
}
