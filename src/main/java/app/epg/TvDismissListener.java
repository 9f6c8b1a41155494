/*
 * Reopens the TV player's settings dialog when another dialog is dismissed, unless handled[0] is
 * set. The type value changes nothing, since all three branches run the same check.
 */
package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class TvDismissListener implements DialogInterface.OnDismissListener {
    public final int type;
    public final VideoPlayerActivity_TV activity;
    /**
     * A one-element array shared by reference, so code holding the same array can set handled[0]
     * before dismissal and stop the settings dialog from reopening.
     */
    public final boolean[] handled;

    public TvDismissListener(VideoPlayerActivity_TV videoPlayerActivity_TV, boolean[] handled, int type) {
        this.type = type;
        this.activity = videoPlayerActivity_TV;
        this.handled = handled;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        boolean[] handled = this.handled;
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        switch (this.type) {
            case 0:
                if (!handled[0]) {
                    videoPlayerActivity_TV.showSettingsDialog();
                    break;
                }
                break;
            case 1:
                if (!handled[0]) {
                    videoPlayerActivity_TV.showSettingsDialog();
                    break;
                }
                break;
            default:
                if (!handled[0]) {
                    videoPlayerActivity_TV.showSettingsDialog();
                    break;
                }
                break;
        }
    }
}
