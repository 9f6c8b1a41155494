/*
 * Reports the result of a fire redeem (kind 0) or of a remote premium verification (any other
 * kind) back to SubscriptionManager. Successful rows go to applyRedeemResponse; for a redeem, the
 * failure counter is also reset and status 3 is posted. A failed redeem raises a failure count
 * capped at 6 and posts status 4 with the failure payload. A failed verification may clear remote
 * premium and post a user message, depending on the error.
 */
package app.session;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.leanback.widget.c0_2;

import com.albevo.wave_iptv.R;

import app.epg.AppPrefs;

import app.content.AccessCodeError;
import app.content.RowCallback;

import app.device.DeviceRegistration;

public final class SubscriptionCallback implements RowCallback {
    /**
     * 0 selects the redeem branch in both callbacks; every other value selects the verification
     * branch.
     */
    public final int kind;
    public final SubscriptionManager manager;
    public final DeviceRegistration product;
    public final String productId;

    public SubscriptionCallback(SubscriptionManager subscriptionManager, DeviceRegistration deviceRegistration, String productId, int kind) {
        this.kind = kind;
        this.manager = subscriptionManager;
        this.product = deviceRegistration;
        this.productId = productId;
    }

    @Override // app.content.RowCallback
    public final void onRowUpdated(c0_2 appRepository) {
        switch (this.kind) {
            case 0:
                SubscriptionManager subscriptionManager = this.manager;
                // The counter reset and attempt time are stored before the response is applied,
                // and status 3 is posted only after applyRedeemResponse returns.
                subscriptionManager.prefs.edit().putInt("fireRedeemFailureCount", 0).putLong("fireRedeemLastAttempt", System.currentTimeMillis()).apply();
                SubscriptionManager.applyRedeemResponse(subscriptionManager, appRepository, this.product, this.productId, true);
                subscriptionManager.redeemStatusLive.postValue(new RedeemStatus(3, null));
                return;
            default:
                // The final flag is false here and true for a redeem, so applyRedeemResponse can
                // tell a verification from a redeem.
                SubscriptionManager.applyRedeemResponse(this.manager, appRepository, this.product, this.productId, false);
                return;
        }
    }

    @Override // app.content.RowCallback
    public final void onDataLoaded(AppPrefs appPrefs) {
        switch (this.kind) {
            case 0:
                SubscriptionManager subscriptionManager = this.manager;
                long currentTimeMillis = System.currentTimeMillis();
                SharedPreferences sharedPreferences = subscriptionManager.prefs;
                // One more failure, capped at 6: a stored 5 becomes 6, and 6 stays 6.
                int min = Math.min(6, sharedPreferences.getInt("fireRedeemFailureCount", 0) + 1);
                sharedPreferences.edit().putInt("fireRedeemFailureCount", min).putLong("fireRedeemLastAttempt", currentTimeMillis).apply();
                AccessCodeError accessCodeError = (AccessCodeError) appPrefs.error;
                Log.w("SubscriptionManager", "Redeem failed: " + accessCodeError);
                // The payload goes out with status 4 so observers can read the error behind the
                // failure.
                subscriptionManager.redeemStatusLive.postValue(new RedeemStatus(4, appPrefs));
                return;
            default:
                AccessCodeError verificationError = (AccessCodeError) appPrefs.error;
                Log.w("SubscriptionManager", "Remote premium verification failed: " + verificationError);
                int ordinal = verificationError.ordinal();
                SubscriptionManager premiumManager = this.manager;
                // Ordinals 0 to 4 clear remote premium; ordinal 5 only posts the cooldown message;
                // any other ordinal is logged and ignored.
                if (ordinal != 0 && ordinal != 1 && ordinal != 2 && ordinal != 3 && ordinal != 4) {
                    if (ordinal == 5) {
                        premiumManager.messageLive.postValue(premiumManager.context.getString(R.string.fire_redeem_status_error_cooldown));
                        return;
                    }
                    return;
                }
                premiumManager.clearRemotePremium(true);
                // Among the errors that clear premium, only these three also post the revoked
                // message.
                if (verificationError == AccessCodeError.PERMISSION_DENIED || verificationError == AccessCodeError.NOT_FOUND || verificationError == AccessCodeError.EXPIRED) {
                    premiumManager.messageLive.postValue(premiumManager.context.getString(R.string.fire_redeem_status_error_revoked));
                    return;
                }
                return;
        }
    }
}
