/*
 * On dialog dismissal, clears the activity's field error states and, only when built with
 * shouldRefresh and a connection menu exists, restarts the QR listener.
 */
package app.onboarding.tasks;

import android.content.DialogInterface;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

public final class IntroDismissListener implements DialogInterface.OnDismissListener {

    public final AppIntroActivity activity;
    public final boolean shouldRefresh;
    public IntroDismissListener(AppIntroActivity activity, boolean shouldRefresh) {
        this.activity = activity;
        this.shouldRefresh = shouldRefresh;

    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        AppIntroActivity activity = this.activity;
        activity.resetFieldErrorStates();
        // With shouldRefresh false, or with no menu fragment, only the error states are reset.
        if (this.shouldRefresh && activity.connectionMenuFragment != null) {
            activity.reactivateQrListener();
        }
    }
}
