/*
 * Handles button clicks for several onboarding dialogs through one class, with the constructor's
 * mode choosing the action. Every branch dismisses the dialog. Depending on mode it also restarts
 * the QR listener, makes the content view tree focusable again, cancels a running M3U load, or
 * moves on to the next screen.
 */
package app.onboarding.tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import androidx.appcompat.app.AppCompatDialog;

public final class DialogClickListener implements View.OnClickListener {
    /**
     * Modes 0 and 1 behave the same, modes 2 and 3 restore focus, and any other value navigates
     * onward.
     */
    public final int mode;
    public final AppIntroActivity activity;

    public final AppCompatDialog dialog;

    public DialogClickListener(AppIntroActivity activity, AppCompatDialog appDialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = appDialog;

    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        switch (mode) {
            case 0:

                AppIntroActivity activity = this.activity;
                this.dialog.dismiss();
                activity.reactivateQrListener();
                break;

            case 1:
                AppIntroActivity activity2 = this.activity;

                this.dialog.dismiss();
                activity2.reactivateQrListener();


                break;
            case 2:

                // Focus is restored on the whole content tree before the dialog closes; a missing
                // content view is skipped.
                View content = this.activity.findViewById(android.R.id.content);
                if (content != null) {
                    AppIntroActivity.setFocusableRecursive(content, true);
                }
                this.dialog.dismiss();

                break;
            case 3:
                AppIntroActivity activity3 = this.activity;
                AppCompatDialog dialog = this.dialog;
                AsyncTask task = activity3.m3uLoadTask;
                // Only a task that exists and is not yet cancelled is stopped; cancel(true) may
                // interrupt its running thread, and the task's own cancelled flag is also set.
                if (task != null && !task.isCancelled()) {
                    Log.d("AppIntroActivity", "Stopping LoadM3UTask - user confirmed");
                    activity3.m3uLoadTask.cancel(true);
                    activity3.m3uLoadTask.cancelled = true;
                }
                View content3 = activity3.findViewById(android.R.id.content);
                if (content3 != null) {
                    AppIntroActivity.setFocusableRecursive(content3, true);
                }
                dialog.dismiss();
                break;
            default:
                AppIntroActivity activity4 = this.activity;
                Log.d("AppIntroActivity", "Dialog OK button clicked - dismissing and navigating");
                this.dialog.dismiss();
                // Called only after dismiss, so the dialog is already closing when navigation
                // starts.
                activity4.navigateToNextScreen();
                break;
        }
    }
}
