package app.connection;

import android.view.View;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

/**
 * Deferred actions of the connection menu, picked by kind: 0 and 1 show the QR view once the URL or
 * Xtream view has faded out, 2 ends a QR session whose 15-minute wait ran out, 3 shows the Xtream
 * form and 4 the URL form once the QR view has faded out, 5 moves focus to the password toggle.
 */
public final class ConnectionMenuRunnable implements Runnable {
    public final ConnectionMenuSlideFragment fragment;
    public final int kind;

    public ConnectionMenuRunnable(ConnectionMenuSlideFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        ConnectionMenuSlideFragment f = fragment;
        switch (kind) {
            case 0:
            case 1:
                f.fadeInQrView();
                return;
            case 2:
                f.timeoutRunnable = null;
                f.stopQrListener();
                if (f.qrStatusText != null) f.qrStatusText.setText(R.string.qr_status_timeout);
                if (f.qrCodeImage != null) f.qrCodeImage.setVisibility(View.INVISIBLE);
                return;
            case 3:
                fadeIn(f.xtreamInputView);
                return;
            case 4:
                fadeIn(f.urlInputView);
                return;
            case 5:
                if (f.passwordEndIcon != null) f.passwordEndIcon.requestFocus();
                return;
            default:
                throw new IllegalStateException("Unknown kind " + kind);
        }
    }

    private static void fadeIn(View view) {
        if (view == null) return;
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(300).start();
    }
}
