/*
 * The repository reports a result per user id, and only this profile's entry is read. On a valid
 * PIN the steps run in a fixed order: record the unlock, refresh the screen, toast, run the cancel
 * task, clear the dialog flag and finally run onComplete. Every other result maps to an error
 * string and re-enables the verify button.
 */
package app.epg;

import android.widget.Button;
import android.widget.Toast;

import java.util.Map;

import app.session.ContentRepository;
import app.session.PinCheckResult;
import app.util.AppUtils;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.UserEntity;

/**
 * Result of the PIN typed to unlock a profile on the profile screen: a valid PIN unlocks the
 * profile for the session, closes the dialog and runs the pending task; any other result shows
 * its error and lets the user retry.
 */
public final class PinUsersResolvedCallback implements ContentRepository.PinResolveListener {
    public final ProfileSelectionActivity activity;
    public final Button verifyPin;
    public final UserEntity user;
    public final BackgroundTask cancel;
    public final Runnable onComplete;

    public PinUsersResolvedCallback(ProfileSelectionActivity activity, Button verifyPin, UserEntity user,
                                    BackgroundTask cancel, Runnable onComplete) {
        this.activity = activity;
        this.verifyPin = verifyPin;
        this.user = user;
        this.cancel = cancel;
        this.onComplete = onComplete;
    }

    @Override
    public void onResolved(Map<Long, ? extends PinCheckResult> results) {
        // A missing entry gives null, which matches no named result and ends in the generic error.
        PinCheckResult result = results.get(user.getUserId());
        if (result == PinCheckResult.VALID) {
            activity.userStore.addUnlockedProfile(user.getUserId());
            activity.refreshSelectionState();
            AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_profile_unlocked_session),
                    Toast.LENGTH_SHORT).show();
            cancel.run();
            activity.isPinDialogShowing = false;
            onComplete.run();
            // The success path leaves verifyPin as it is; only a failed check enables it again.
            return;
        }
        int message;
        if (result == PinCheckResult.NOT_CONFIGURED) {
            message = R.string.error_pin_not_configured;
        } else if (result == PinCheckResult.INACTIVE) {
            message = R.string.error_pin_inactive;
        } else if (result == PinCheckResult.INCORRECT) {
            message = R.string.error_pin_incorrect;
        } else {
            message = R.string.error_pin_generic;
        }
        AppUtils.makeCustomToast(activity, activity.getString(message), Toast.LENGTH_SHORT).show();
        // Enabling the button again lets the user type and submit another PIN.
        verifyPin.setEnabled(true);
    }
}
