/*
 * Runs a parental PIN check before a protected films action. onPinVerified receives the profile's
 * PIN and opens the PIN dialog. A fresh instance of this class serves as that dialog's confirm
 * listener. onButtonClick then closes the dialog and runs the stored follow-up task. isFirstLoad
 * is cleared on each path shown here.
 */
package app.epg;

import android.widget.Button;

import app.session.PlaylistChangeListener;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.R;
import obrafen.ui.ButtonClickListener;
import app.dialog.GroupEntityCreator;

public final class PinVerifyCallback implements PlaylistChangeListener, ButtonClickListener {
    public final FilmsActivity activity;
    public final FilmsFocusTask2 onVerified;

    public PinVerifyCallback(FilmsActivity activity, FilmsFocusTask2 onVerified) {
        this.activity = activity;
        this.onVerified = onVerified;
    }

    @Override
    public void onButtonClick(TaskRunnable dismiss, Button button) {
        FilmsActivity act = activity;
        // The dialog is dismissed before the follow-up runs, so the next screen does not open
        // underneath it.
        dismiss.run();
        act.isFirstLoad = false;
        onVerified.run();
    }

    @Override
    public void onPinVerified(long profilePin) {
        FilmsActivity act = activity;
        // No dialog is shown for an activity that is closing, because its window is going away.
        if (act.isFinishing()) {
            act.isFirstLoad = false;
            return;
        }
        // A PIN of 0 or below is treated as not configured, so the user gets a toast and the
        // action is dropped.
        if (profilePin <= 0L) {
            AppHelpers.INSTANCE.showActivityToast(act, R.string.error_pin_not_configured, act, 1);
            act.isFirstLoad = false;
            return;
        }
        GroupEntityCreator.showPinDialog(
                act,
                profilePin,
                act.getString(R.string.dialog_parental_verify_title),
                act.getString(R.string.dialog_profile_pin_settings_message),
                act.getString(R.string.dialog_parental_verify_button),
                new PinVerifyCallback(act, onVerified),
                new FilmsCallback(act, 11),
                new FilmsCallback(act, 12));
    }
}
