package app.reminder;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.ReminderEntity;

/**
 * UI step of the live player's reminder dialog, run on the UI thread; kind picks the work. Kind 11:
 * the channel looked up for a reminder that lacked its channel name or logo fills them in, while
 * the dialog still shows. The reminder keeps the values, so a later dialog has them at once.
 */
public final class ReminderUiTask implements Runnable {

    public final VideoPlayerActivity_TV activity;
    public final ReminderEntity reminder;
    public final ChaineTVEntity channel;
    public final TextView channelNameView;
    public final ImageView channelLogoView;
    public final int kind;

    public ReminderUiTask(VideoPlayerActivity_TV activity, ReminderEntity reminder, ChaineTVEntity channel,
            TextView channelNameView, ImageView channelLogoView, int kind) {
        this.activity = activity;
        this.reminder = reminder;
        this.channel = channel;
        this.channelNameView = channelNameView;
        this.channelLogoView = channelLogoView;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 11) {
            throw new UnsupportedOperationException("ReminderUiTask kind " + kind + " is not written");
        }
        if (channel == null || activity.isFinishing() || activity.isDestroyed()
                || activity.reminderDialog == null || !activity.reminderDialog.isShowing()) {
            return;
        }
        if (TextUtils.isEmpty(reminder.channelName) && !TextUtils.isEmpty(channel.name)) {
            reminder.channelName = channel.name;
            if (channelNameView != null) {
                channelNameView.setText(channel.name);
            }
        }
        if (TextUtils.isEmpty(reminder.channelLogoUrl) && !TextUtils.isEmpty(channel.logoUrl)) {
            reminder.channelLogoUrl = channel.logoUrl;
            if (channelLogoView != null) {
                com.bumptech.glide.Glide.with(channelLogoView).load(channel.logoUrl)
                        .error(R.drawable.ic_channels).into(channelLogoView);
            }
        }
    }
}
