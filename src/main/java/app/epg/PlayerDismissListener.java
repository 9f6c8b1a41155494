package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

/**
 * Dismiss listener of the TV player's dialogs; kind 7 is the reminder popup (ReminderTask): once
 * it closes, the activity no longer holds it or its reminder, so the next check can show another.
 */
public final class PlayerDismissListener implements DialogInterface.OnDismissListener {
    public final VideoPlayerActivity_TV activity;
    public final int kind;

    public PlayerDismissListener(VideoPlayerActivity_TV activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (activity.reminderDialog == dialog) {
            activity.reminderDialog = null;
            activity.currentReminder = null;
        }
    }
}
