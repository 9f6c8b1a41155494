/*
 * Handles the two buttons of a loading dialog in M3ULoadingActivity. Kind 0 marks the current load
 * task as cancelled, if one exists, and dismisses the dialog. Any other kind dismisses the dialog
 * and posts M3ULoadingTask kind 7 to the activity's uiHandler 300 ms later.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.M3ULoadingActivity;

import java.util.regex.Pattern;

public final class LoadingDialogClickListener implements View.OnClickListener {
    public final int kind;
    public final M3ULoadingActivity activity;
    public final androidx.appcompat.app.AppCompatDialog dialog;

    public LoadingDialogClickListener(M3ULoadingActivity activity, androidx.appcompat.app.AppCompatDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (this.kind != 0) {
            Pattern pattern = M3ULoadingActivity.HTTP_CODE_PATTERN;
            M3ULoadingActivity loadingActivity = this.activity;
            this.dialog.dismiss();
            loadingActivity.uiHandler.postDelayed(new M3ULoadingTask(loadingActivity, 7), 300L);
        } else {
            M3ULoadingActivity loadingActivity = this.activity;
            androidx.appcompat.app.AppCompatDialog loadingDialog = this.dialog;
            M3uLoadTask loadTask = loadingActivity.loadTask;
            if (loadTask != null) {
                // Only the flag is set; nothing here interrupts the task.
                loadTask.cancelled = true;
            }
            loadingDialog.dismiss();
        }
    }
}
