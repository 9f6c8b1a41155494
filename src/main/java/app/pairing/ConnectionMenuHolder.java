package app.pairing;

import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.R;
import app.connection.ConnectionRetryRunnable;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

/**
 * Watches the QR pairing node of the connection menu: when a phone writes a playlist link (a plain
 * string, or a map with "url"/"m3u" and an optional "epg"), hands it to the onboarding activity and
 * ends the session. A cancelled listener is retried (ConnectionRetryRunnable) up to three times.
 */
public final class ConnectionMenuHolder implements ValueEventListener {
    public final ConnectionMenuSlideFragment fragment;

    public ConnectionMenuHolder(ConnectionMenuSlideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot == null || !snapshot.exists()) return;
        String url = null;
        String epg = null;
        Object value = snapshot.getValue();
        if (value instanceof String) {
            url = (String) value;
        } else if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            Object u = map.get("url") != null ? map.get("url") : map.get("m3u");
            if (u instanceof String) url = (String) u;
            Object e = map.get("epg");
            if (e instanceof String) epg = (String) e;
            if (url == null) {
                for (Object v : map.values()) {
                    if (v instanceof String && ((String) v).startsWith("http")) {
                        url = (String) v;
                        break;
                    }
                }
            }
        }
        ConnectionMenuSlideFragment f = fragment;
        if (url == null || url.trim().isEmpty()) {
            Log.w("ConnectionMenuSlideFragment", "QR data received without a URL");
            if (f.qrStatusText != null) f.qrStatusText.setText(R.string.qr_status_error);
            return;
        }
        if (f.qrStatusText != null) f.qrStatusText.setText(R.string.qr_status_waiting);
        AppIntroActivity activity = f.introActivity != null ? f.introActivity
                : (f.getActivity() instanceof AppIntroActivity ? (AppIntroActivity) f.getActivity() : null);
        f.deleteQrSession();
        if (activity != null) activity.onQrCodeReceived(url, epg);
    }

    @Override
    public void onCancelled(DatabaseError error) {
        Log.e("ConnectionMenuSlideFragment", "QR listener cancelled: " + error);
        ConnectionMenuSlideFragment f = fragment;
        f.listenerAttached = false;
        // Up to three retries, each a little later than the last, before the error is shown.
        if (f.qrRetryCount < MAX_RETRIES && f.isAdded()) {
            f.qrRetryCount++;
            new ConnectionRetryRunnable(this, 1).run();
            f.mainHandler.postDelayed(new ConnectionRetryRunnable(this, 0), 2000L * f.qrRetryCount);
            return;
        }
        if (f.qrStatusText != null) f.qrStatusText.setText(R.string.qr_status_error);
        if (f.qrCodeImage != null) f.qrCodeImage.setVisibility(View.INVISIBLE);
    }

    private static final int MAX_RETRIES = 3;
}
