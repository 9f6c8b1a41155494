/*
 * Lets the Back key close the reminder dialog shown over the TV player, and runs a background task
 * that records the reminder with the status "ignored".
 */
package app.epg;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.ReminderEntity;

/** Implements key event callbacks. */
public final class ReminderKeyListener implements DialogInterface.OnKeyListener {

    public final VideoPlayerActivity_TV activity;
    public final ReminderEntity reminder;

    public ReminderKeyListener(VideoPlayerActivity_TV activity, ReminderEntity reminder) {
        this.activity = activity;
        this.reminder = reminder;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting only on release handles each press once. The down event and all other keys return
        // false and fall through to the dialog's default handling.
        VideoPlayerActivity_TV activity = this.activity;
        // Back key released: dismiss and mark the reminder as ignored
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            activity.dismissReminderDialog();
            activity.runInBackground(new BackgroundTask(6, activity, reminder, "ignored"));
            return true;
        }
        return false;
    }

}
