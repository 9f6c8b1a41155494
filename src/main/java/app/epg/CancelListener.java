/*
 * Handles a dialog cancel by choosing a reaction from a mode number on an untyped target. Modes 0
 * and 1 treat the target as the profile selection activity and post null to its view model's
 * messages and errors LiveData. Any other mode treats the target as an intro task and runs it.
 */
package app.epg;

import android.content.DialogInterface;

import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

import app.onboarding.tasks.AppIntroTask;

import java.util.regex.Pattern;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final Object target;

    public CancelListener(Object obj, int i) {
        this.mode = i;
        this.target = obj;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Object obj = this.target;
        // The target's runtime type must match the mode, or the cast throws ClassCastException
        // when the dialog is cancelled.
        switch (this.mode) {
            case 0:
                ProfileSelectionViewModel profileSelectionViewModel = ((ProfileSelectionActivity) obj).viewModel;
                profileSelectionViewModel.messages.postValue(null);
                profileSelectionViewModel.errors.postValue(null);
                return;
            case 1:
                ProfileSelectionViewModel profileSelectionViewModel2 = ((ProfileSelectionActivity) obj).viewModel;
                profileSelectionViewModel2.messages.postValue(null);
                profileSelectionViewModel2.errors.postValue(null);
                return;
            default:
                Pattern pattern = AppIntroActivity.threeDigitCodePattern;
                ((AppIntroTask) obj).run();
                return;
        }
    }
}
