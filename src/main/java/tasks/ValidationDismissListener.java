package tasks;

import android.content.DialogInterface;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/** Closing the validation error dialog of a QR-code link listens for the next QR link again. */
public final class ValidationDismissListener implements DialogInterface.OnDismissListener {
    public final AppIntroActivity activity;
    public final boolean fromQrCode;

    public ValidationDismissListener(AppIntroActivity activity, boolean fromQrCode) {
        this.activity = activity;
        this.fromQrCode = fromQrCode;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (fromQrCode) {
            activity.reactivateQrListener();
        }
    }
}
