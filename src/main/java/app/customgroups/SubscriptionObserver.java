/*
 * Reacts to the subscription screen's observed values by the kind fixed at construction. Each kind
 * casts the untyped value to what it carries: a Boolean flag, a premium Boolean, a message String
 * or a RedeemStatus. Each branch writes state onto the activity, and most end with
 * updateButtonStates so the buttons match the new state. Updates that arrive after the activity is
 * no longer alive are dropped.
 */
package app.customgroups;

import android.text.TextUtils;

import androidx.lifecycle.Observer;

import app.content.AccessCodeError;
import app.epg.AppPrefs;
import app.session.RedeemStatus;
import app.util.AppUtils;

import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

/**
 * Observers of the subscription screen, picked by kind: 0 free-access flag (set while a device
 * revoke is running), 1 premium state, 2 messages, 3 access-code redeem state.
 */
public final class SubscriptionObserver implements Observer<Object> {
    public final SubscriptionActivity activity;
    public final int kind;

    public SubscriptionObserver(SubscriptionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        SubscriptionActivity screen = activity;
        if (!SubscriptionActivity.isActivityAlive(screen)) {
            return;
        }
        switch (kind) {
            case 0:
                // Boolean.TRUE.equals treats a null value as false, so a cleared flag counts as no
                // action in progress.
                screen.actionInProgress = Boolean.TRUE.equals(value);
                screen.updateButtonStates();
                break;
            case 1:
                screen.updateRedeemSection((Boolean) value);
                screen.updateButtonStates();
                break;
            case 2: {
                String message = (String) value;
                // A null or empty message does nothing. A real message is shown as a toast and
                // ends the restore, and then the subscription state is reloaded.
                if (!TextUtils.isEmpty(message)) {
                    AppUtils.makeCustomToast(screen, message, 1).show();
                    screen.onRestoreComplete();
                    screen.refreshSubscriptionState();
                }
                break;
            }
            default: {
                RedeemStatus status = (RedeemStatus) value;
                if (status == null) {
                    return;
                }
                // processing is true only while the status is 2, and every other status clears it.
                // Status 3 is success and 4 is failure; any other value changes only processing
                // and the buttons.
                screen.processing = status.status == 2;
                if (status.status == 3) {
                    if (screen.fireCodeInput != null) {
                        screen.fireCodeInput.setText("");
                    }
                    screen.showRedeemStatus(R.color.white, screen.getString(R.string.fire_redeem_status_success));
                    screen.refreshSubscriptionState();
                } else if (status.status == 4) {
                    // For example, a payload whose error is EXPIRED shows the revoked text in the
                    // error color.
                    screen.showRedeemStatus(R.color.error_color, screen.getString(messageFor(status.payload)));
                }
                screen.updateButtonStates();
                break;
            }
        }
    }

    /** The status text for a failed redeem, from the error category of its payload. */
    public static int messageFor(AppPrefs failure) {
        // A null payload, or an error outside the listed categories, falls through to the generic
        // text.
        Object error = failure == null ? null : failure.error;
        if (error == AccessCodeError.TOO_MANY_ATTEMPTS) {
            return R.string.fire_redeem_status_error_cooldown;
        }
        if (error == AccessCodeError.INVALID_FORMAT || error == AccessCodeError.NOT_FOUND) {
            return R.string.fire_redeem_status_error_invalid;
        }
        if (error == AccessCodeError.PERMISSION_DENIED || error == AccessCodeError.EXPIRED) {
            return R.string.fire_redeem_status_error_revoked;
        }
        return R.string.fire_redeem_status_error_generic;
    }
}
