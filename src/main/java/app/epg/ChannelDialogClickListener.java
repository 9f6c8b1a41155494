/*
 * Dialog button handler that starts live playback of one channel through the search adapter, with
 * null where a programme would go. The index of the clicked button is not read.
 */
package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ChaineTVEntity;

/**
 * Every mode opens the channel live (no programme); mode only tells the
 * instances apart.
 */
public final class ChannelDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ChaineTVEntity channel;
    public final SearchResultAdapter adapter;

    public ChannelDialogClickListener(final SearchResultAdapter adapter, final ChaineTVEntity channel, final int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.channel = channel;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // Any mode value, including ones outside 0 to 2, reaches the same startVideoPlayer call,
        // so changing one case changes behaviour for that mode only.
        switch (this.mode) {
            case 0:
                this.adapter.startVideoPlayer(this.channel, null);
                return;
            case 1:
                this.adapter.startVideoPlayer(this.channel, null);
                return;
            case 2:
                this.adapter.startVideoPlayer(this.channel, null);
                return;
            default:
                this.adapter.startVideoPlayer(this.channel, null);
                return;
        }
    }
}
