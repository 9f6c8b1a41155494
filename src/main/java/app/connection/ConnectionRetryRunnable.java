/*
 * Runs two steps of the QR listener retry on the connection menu, reaching the fragment through
 * the holder's fragment field. Mode 0 restarts the QR listener by stopping and then starting it.
 * Any other mode shows a reconnect status with the current retry count out of 3.
 */
package app.connection;

import android.util.Log;

import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

import app.pairing.ConnectionMenuHolder;

public final class ConnectionRetryRunnable implements java.lang.Runnable {
    public final int mode;

    public ConnectionRetryRunnable(ConnectionMenuHolder connectionMenuHolder, int i) {
        this.mode = i;
        this.host = connectionMenuHolder;
    }

    public final ConnectionMenuHolder host;

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Log.d("ConnectionMenuSlideFragment", "[QR CODE] Executing Firebase retry...");
                ((ConnectionMenuSlideFragment) this.host.fragment).stopQrListener();
                ((ConnectionMenuSlideFragment) this.host.fragment).startQrListener();
                return;
            default:
                ConnectionMenuSlideFragment connectionMenuSlideFragment = (com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment) this.host.fragment;
                android.widget.TextView textView = connectionMenuSlideFragment.qrStatusText;
                // With no status view the update is skipped. When qrRetryCount is 2 the text reads
                // "Reconnexion... (2/3)", with 3 fixed in the message.
                if (textView != null) {
                    textView.setText("Reconnexion... (" + connectionMenuSlideFragment.qrRetryCount + "/3)");
                    return;
                }
                return;
        }
    }
}
