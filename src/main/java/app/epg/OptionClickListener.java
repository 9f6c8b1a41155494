/*
 * Dialog click handler whose mode is set by the constructor used, with data, callback and index
 * holding different things per mode. Mode 0 cancels the pending logo sync task, saves index as the
 * navigator alpha and restyles the navigator and overlay. Mode 1 maps the clicked position to a
 * size, stores it under the channel, group or programme title key chosen by index, restyles the
 * navigator, then dismisses this dialog and runs the refresh callback to reopen the previous menu.
 */
package app.epg;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.logging.DebugLogger;
import app.util.AppUtils;

public final class OptionClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final VideoPlayerActivity_TV activity;
    public final Object data;
    public final Runnable callback;
    public final int index;

    public OptionClickListener(VideoPlayerActivity_TV activity, int[] sizes, int titleType, VideoPlayerRunnable3 dialogRefresh) {
        this.mode = 1;
        this.activity = activity;
        this.data = sizes;
        this.index = titleType;
        this.callback = dialogRefresh;
    }

    public OptionClickListener(VideoPlayerActivity_TV activity, Handler handler, BackgroundTask navLogoSync, int logoMode) {
        this.mode = 0;
        this.activity = activity;
        this.data = handler;
        this.callback = navLogoSync;
        this.index = logoMode;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                Handler h = (Handler) this.data;
                // Removes any pending post of this task from the handler before the new alpha is
                // applied.
                h.removeCallbacks((BackgroundTask) this.callback);
                AppUtils.saveNavigatorAlpha(this.index, this.activity);
                this.activity.applyNavigatorStyle();
                this.activity.refreshOverlay();
                return;
            default:
                // Negative values, such as the dialog button constants, and positions past the
                // array save nothing, but the dialog is still dismissed and the previous menu
                // reopened.
                if (i >= 0) {
                    int[] sizes = (int[]) this.data;
                    if (i < sizes.length) {
                        // Example: with sizes {12, 14, 16} and i = 1, the value saved is
                        // DebugLogger.cardSizeKey(14).
                        int size = sizes[i]; // On récupère la taille choisie
                        int titleType = this.index; // On récupère le type de titre (0, 1 ou 2)

                        // Selon le titre, on sauvegarde dans la bonne préférence
                        if (titleType == 0) {
                            // apply() writes the preference asynchronously, while the in-memory
                            // value is already visible to the restyle call below.
                            activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("navigator_channel_title_size", DebugLogger.cardSizeKey(size)).apply();
                        } else if (titleType == 1) {
                            activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("navigator_group_title_size", DebugLogger.cardSizeKey(size)).apply();
                        } else {
                            activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit().putString("navigator_program_title_size", DebugLogger.cardSizeKey(size)).apply();
                        }
                        
                        // On applique la modification au style du navigateur
                        activity.applyNavigatorStyle();
                    }
                }
                // On ferme le sous-menu
                dialogInterface.dismiss();
                // On rouvre le menu précédent
                ((VideoPlayerRunnable3) this.callback).run();
                return;
        }
    }
}
