/*
 * Reacts to a dialog closing in one of three ways chosen by mode. 0 restarts the QR listener, 1
 * clears the activity's reference to the first-setup dialog, and any other value makes the content
 * view tree focusable again.
 */
package app.onboarding.tasks;

import android.content.DialogInterface;
import android.view.View;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final AppIntroActivity activity;
    public DismissListener(AppIntroActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;

    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {

                int mode = this.mode;
                AppIntroActivity activity = this.activity;
                switch (mode) {
                    case 0:
                        activity.reactivateQrListener();
                        break;
                    case 1:
                        // Drops the activity's reference, so the dismissed dialog is no longer
                        // held there.
                        activity.firstSetupDialog = null;
                        break;
                    default:

                        View content = activity.findViewById(android.R.id.content);
                        if (content != null) {
                            AppIntroActivity.setFocusableRecursive(content, true);

                        }
                        break;



        }
    }
}
