package errors;

import android.view.View;

import app.dialog.AppDialog;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/** OK of the onboarding's validation error dialog: closes it (its dismiss listener re-arms the QR code). */
public final class ErrorOkListener implements View.OnClickListener {
    public final AppIntroActivity activity;
    public final AppDialog dialog;
    public final boolean fromQrCode;

    public ErrorOkListener(AppIntroActivity activity, AppDialog dialog, boolean fromQrCode) {
        this.activity = activity;
        this.dialog = dialog;
        this.fromQrCode = fromQrCode;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
