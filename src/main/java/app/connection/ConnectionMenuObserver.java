/*
 * Maps each PairingState from the fragment's live data onto the connection menu's sync widgets.
 * Loading shows the progress bar, disables the validate button and sets the loading text. Success
 * and error re-enable the button and pass a message to showSyncStatus, and any other state hides
 * the progress bar and re-enables the button. The kind changes only the success text, and
 * errorText turns failure kinds into strings.
 */
package app.connection;

import android.view.View;

import app.content.CloudSyncFailure;
import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

import app.async.callbacks.PairingState;

/**
 * Shows the cloud-sync states on the connection menu: kind 0 the import, kind 1 the pairing-code
 * confirmation. States: 1 idle, 2 loading, 3 success, 4 error.
 */
public final class ConnectionMenuObserver implements Observer<Object> {
    public final ConnectionMenuSlideFragment fragment;
    public final int kind;

    public ConnectionMenuObserver(ConnectionMenuSlideFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        // An unknown kind throws before the value is looked at, so a wrongly built observer fails
        // on its first emission.
        if (kind != 0 && kind != 1) throw new IllegalStateException("Unknown kind " + kind);
        // Values of another type are ignored, as are emissions after the fragment has lost its
        // context, which getString needs.
        if (!(value instanceof PairingState) || fragment.getContext() == null) return;
        PairingState state = (PairingState) value;
        ConnectionMenuSlideFragment f = fragment;
        switch (state.kind) {
            case 2:
                if (f.cloudSyncProgress != null) f.cloudSyncProgress.setVisibility(View.VISIBLE);
                if (f.cloudValidateButton != null) f.cloudValidateButton.setEnabled(false);
                if (f.cloudSyncStatusText != null) f.cloudSyncStatusText.setText(R.string.cloud_sync_loading);
                return;
            case 3:
                if (f.cloudValidateButton != null) f.cloudValidateButton.setEnabled(true);
                // The import (kind 0) passes no text; the pairing confirmation passes the
                // pull-success string.
                f.showSyncStatus(kind == 0 ? null : f.getString(R.string.cloud_sync_pull_success), true);
                return;
            case 4:
                if (f.cloudValidateButton != null) f.cloudValidateButton.setEnabled(true);
                f.showSyncStatus(errorText(f, state.error), false);
                return;
            // State 1 and any unlisted state land here.
            default:
                if (f.cloudSyncProgress != null) f.cloudSyncProgress.setVisibility(View.GONE);
                if (f.cloudValidateButton != null) f.cloudValidateButton.setEnabled(true);
        }
    }

    private static String errorText(ConnectionMenuSlideFragment f, CloudSyncFailure error) {
        // Known failure kinds get their own string; UNKNOWN and any other kind fall back to the
        // failure's message, which may be null.
        if (error == null) return null;
        switch (error.kind) {
            case CloudSyncFailure.INVALID_CODE: return f.getString(R.string.cloud_sync_error_invalid_code);
            case CloudSyncFailure.EXPIRED: return f.getString(R.string.cloud_sync_error_expired);
            case CloudSyncFailure.RATE_LIMITED: return f.getString(R.string.cloud_sync_error_rate_limited);
            case CloudSyncFailure.PERMISSION: return f.getString(R.string.cloud_sync_error_permission);
            case CloudSyncFailure.NOT_PREMIUM: return f.getString(R.string.cloud_sync_error_not_premium);
            case CloudSyncFailure.NETWORK: return f.getString(R.string.cloud_sync_error_network);
            default: return error.message;
        }
    }
}
