/*
 * Drives the PIN dialog for one profile on the profile selection screen. onPinSubmitted snapshots
 * the adapter's profiles and passes them, with the entered PIN, to userStore.resolveUsers. That
 * call gets a PinUsersResolvedCallback carrying the button, user, cancel task and completion task.
 * onPinResult turns a check result into UI feedback. onButtonClick unlocks the profile for the
 * session and finally runs onComplete. All three share the same activity, user and onComplete.
 */
package app.epg;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.session.PinCheckResult;
import app.util.AppUtils;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.R;
import com.albevo.wave_iptv.entity.UserEntity;
import obrafen.ui.ButtonClickListener;
import obrafen.ui.PinCancelListener;
import obrafen.ui.PinSubmitCallback;

import java.util.ArrayList;

public final class PinProfileCallback implements ButtonClickListener, PinCancelListener, PinSubmitCallback {

    public final ProfileSelectionActivity activity;
    /** Utilisateur concerné par l'opération. */
    public final UserEntity user;
    /** Tâche à exécuter après validation. */
    public final Runnable onComplete;

    public PinProfileCallback(ProfileSelectionActivity activity, UserEntity user, Runnable onComplete) {
        this.activity = activity;
        this.user = user;
        this.onComplete = onComplete;
    }

    @Override public void onPinResult(PinCheckResult result, BackgroundTask cancel,
                             Button verifyPin, EditText pinInput) {
        ProfileSelectionActivity activity = this.activity;
        // Branches depend on the ordinal, so reordering PinCheckResult constants changes the
        // behavior. Ordinal 0 and any value above 3 fall to the generic error. Every branch except
        // 1 re-enables verifyPin so the user can retry.
        switch (result.ordinal()) {
            case 1:
                // Only this branch runs cancel, and it does so before opening the create-PIN
                // dialog for the same user and completion task.
                cancel.run();
                activity.showCreatePinDialog(user, onComplete);
                break;
            case 2:
                AppUtils.makeCustomToast(activity,
                        activity.getString(R.string.error_pin_inactive), Toast.LENGTH_LONG).show();
                verifyPin.setEnabled(true);
                break;
            case 3:
                pinInput.setError(activity.getString(R.string.error_pin_incorrect));
                AppUtils.makeCustomToast(activity,
                        activity.getString(R.string.error_pin_incorrect), Toast.LENGTH_SHORT).show();
                verifyPin.setEnabled(true);
                break;
            default:
                AppUtils.makeCustomToast(activity,
                        activity.getString(R.string.error_pin_generic), Toast.LENGTH_LONG).show();
                verifyPin.setEnabled(true);
                break;
        }
    }

    @Override public void onPinSubmitted(BackgroundTask cancel, Button verifyPin,
                                String enteredPin) {
        ProfileSelectionActivity activity = this.activity;
        ArrayList<UserEntity> users;
        // A copy is passed, so resolveUsers works on a snapshot of the adapter's profiles. With no
        // adapter, resolution still runs, on an empty list.
        if (activity.profileAdapter != null) {
            users = new ArrayList<>(activity.profileAdapter.profiles);
        } else {
            users = new ArrayList<>();
        }
        activity.userStore.resolveUsers(users, enteredPin,
                new PinUsersResolvedCallback(activity,
                        verifyPin, user, cancel, onComplete));
    }

    @Override public void onButtonClick(TaskRunnable dismissPinVisibility, Button pinActionButton) {
        ProfileSelectionActivity activity = this.activity;
        // The unlock is recorded by user id and the selection state is refreshed before the toast
        // appears.
        activity.userStore.addUnlockedProfile(user.getUserId());
        activity.refreshSelectionState();
        AppUtils.makeCustomToast(activity, activity.getString(R.string.toast_profile_unlocked_session),
                Toast.LENGTH_SHORT).show();
        dismissPinVisibility.run();
        activity.isPinDialogShowing = false;
        // onComplete runs last, after the PIN visibility is dismissed and isPinDialogShowing is
        // cleared.
        onComplete.run();
    }
}
