/*
 * Shows a single-choice dialog of alternative channels in the TV player and switches playback to
 * the row the user taps. run builds the names and preselects the channel now playing; onClick, the
 * dialog's item listener, dismisses the dialog and hands the chosen channel to the activity.
 */
package app.epg;

import android.content.DialogInterface;

import app.dialog.AlertBuilder;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import obrafen.ui.DialogStyler;

import java.util.List;

/**
 * Kind 29 (PlayerActionTask kind 3): lists the channels of the playlist that share the current
 * channel's tvg-id, the current one marked; the picked one is played.
 */
public final class ChannelResultRunnable implements Runnable, DialogInterface.OnClickListener {
    public final VideoPlayerActivity_TV activity;
    public final List<ChaineTVEntity> channels;
    public final int kind;

    public ChannelResultRunnable(VideoPlayerActivity_TV activity, List<ChaineTVEntity> channels, int kind) {
        this.activity = activity;
        this.channels = channels;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The runnable may run after the activity has started closing. Showing a dialog then would
        // fail, so nothing is shown.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        CharSequence[] names = new CharSequence[channels.size()];
        // Stays -1 when there is no current channel or it is not in the list. With -1,
        // setSingleChoiceItems checks no row.
        int current = -1;
        for (int i = 0; i < channels.size(); i++) {
            ChaineTVEntity channel = channels.get(i);
            names[i] = channel.name;
            if (activity.currentChannel != null && channel.channelId == activity.currentChannel.channelId) current = i;
        }
        new AlertBuilder(DialogStyler.wrapContext(activity))
                .setTitle(R.string.player_other_sources_title)
                .setSingleChoiceItems(names, current, this)
                .setNegativeButton(R.string.text_annuler, null)
                .create()
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed before switching, so it never stays open over the new channel.
        dialog.dismiss();
        // which is the tapped row index. The range check guards against any other value.
        if (which >= 0 && which < channels.size()) {
            activity.switchToChannel(channels.get(which));
        }
    }
}
