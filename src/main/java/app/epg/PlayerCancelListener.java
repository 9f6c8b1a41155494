/*
 * Cancel listener for dialogs of the TV player activity. All four kind branches call
 * onDialogCancelled, so the kind passed in does not change what a cancel does.
 */
package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class PlayerCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Any int is accepted; values other than 0 to 2 reach the default branch, which does the same
     * thing.
     */
    public final int kind;
    public final VideoPlayerActivity_TV activity;

    public PlayerCancelListener(VideoPlayerActivity_TV videoPlayerActivity_TV, int kind) {
        this.kind = kind;
        this.activity = videoPlayerActivity_TV;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        switch (this.kind) {
            case 0:
                int[] ids = VideoPlayerActivity_TV.ID_TABLE;
                videoPlayerActivity_TV.onDialogCancelled();
                return;
            case 1:
                int[] ids2 = VideoPlayerActivity_TV.ID_TABLE;
                videoPlayerActivity_TV.onDialogCancelled();
                return;
            case 2:
                int[] ids3 = VideoPlayerActivity_TV.ID_TABLE;
                videoPlayerActivity_TV.onDialogCancelled();
                return;
            default:
                int[] ids4 = VideoPlayerActivity_TV.ID_TABLE;
                videoPlayerActivity_TV.onDialogCancelled();
                return;
        }
    }
}
